/*
 * Lays out a single child as a bottom toolbar. The child is measured to the available width minus
 * side padding on both sides and centered horizontally. It is centered vertically in a band at
 * least MinHeight tall, and bottom inset space is reserved below that band when enabled. The
 * hidden animatable is read only inside the layer block, so it moves the placed child as a
 * translation while the measured size stays the same.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import kotlin.math.max

internal class FloatingEditToolbarMeasurePolicy(
    private val sidePadding: Dp,
    private val defaultWindowInsetsPadding: Boolean,
    private val navigationBars: WindowInsets,
    private val captionBar: WindowInsets,
    private val hidden: Animatable<Float, AnimationVector1D>,
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val maxWidth = constraints.maxWidth
        val sidePaddingPx = sidePadding.roundToPx()
        val bottomInset = if (defaultWindowInsetsPadding) {
            // Navigation and caption bar bottoms are added together, for example 24 + 0 gives
            // 24px.
            navigationBars.getBottom(this) + captionBar.getBottom(this)
        } else {
            0
        }
        // Only the first child is measured; it gets no minimum width and an unbounded height.
        val placeable = measurables.first().measure(
            Constraints(
                maxWidth = (maxWidth - sidePaddingPx * 2).coerceAtLeast(0),
            ),
        )
        val contentHeight = max(
            placeable.height,
            FloatingEditToolbarDefaults.MinHeight.roundToPx(),
        )
        // Example: a child 40px tall with MinHeight 56px gives contentHeight 56; with a 24px
        // inset, y is 80 and centeredY is 8.
        val y = bottomInset + contentHeight
        val centeredY = (contentHeight - placeable.height) / 2
        // Distance that moves the toolbar fully below the layout when hidden is 1
        val hiddenOffset = (y - centeredY).toFloat()

        return layout(maxWidth, y) {
            placeable.placeRelativeWithLayer(
                x = sidePaddingPx +
                    (maxWidth - sidePaddingPx * 2 - placeable.width) / 2,
                y = centeredY,
            ) {
                translationY = hidden.value * hiddenOffset
            }
        }
    }
}
