/*
 * Lays out a row with the field on the left and a square button on the right, both as tall as
 * LockScreenPasswordInputDefaults.height. It expects the field as the first measurable and the
 * button as the second.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints

internal object LockScreenPasswordInputMeasurePolicy : MeasurePolicy {
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints,
    ): MeasureResult {
        val buttonSize = LockScreenPasswordInputDefaults.height.roundToPx()
        val buttonMargin = LockScreenPasswordInputDefaults.buttonMargin.roundToPx()
        // A bounded parent sets the full width; otherwise the row falls back to the default field
        // plus margin plus button.
        val containerWidth = if (constraints.hasBoundedWidth) {
            constraints.maxWidth
        } else {
            (
                LockScreenPasswordInputDefaults.FieldWidth +
                    LockScreenPasswordInputDefaults.buttonMargin +
                    LockScreenPasswordInputDefaults.height
                ).roundToPx()
        }
        // For example, 300px with 48px buttons and a 12px margin leaves the field 240px;
        // containers narrower than 60px give it zero width, not a negative one.
        val fieldWidth = (containerWidth - buttonSize - buttonMargin).coerceAtLeast(0)
        val fieldPlaceable = measurables[0].measure(
            Constraints.fixed(width = fieldWidth, height = buttonSize),
        )
        val buttonPlaceable = measurables[1].measure(
            Constraints.fixed(width = buttonSize, height = buttonSize),
        )
        val layoutHeight = buttonSize
        return layout(containerWidth, layoutHeight) {
            fieldPlaceable.placeRelative(0, 0)
            // The button sits flush with the far edge; placeRelative mirrors both children in
            // right-to-left layouts.
            buttonPlaceable.placeRelative(containerWidth - buttonSize, 0)
        }
    }
}
