/*
 * Chooses a tab's label colour. It follows a pager's live scroll position when that position is
 * known and otherwise follows an animated progress value between the previous and target tabs. All
 * index and position state is read through shared Compose state holders, so each call reflects the
 * current frame.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.ranges.coerceIn

internal class TabRowLabelColorProvider(
    private val enabled: Boolean,
    private val items: List<TabRowItem>,
    private val disabledColor: Color,
    private val selectedColor: Color,
    private val normalColor: Color,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val pagerPositionDelegate: State<Float>,
    private val pagerColorIndexDelegate: MutableIntState,
    private val targetIndexDelegate: MutableIntState,
    private val previousIndexDelegate: MutableIntState,
) : (Int, Boolean) -> Color {
    override fun invoke(index: Int, selected: Boolean): Color {
        val pagerPosition = pagerPositionDelegate.value
        // Disabled wins over everything, then selection, so the selected tab never blends.
        if (!enabled || items.getOrNull(index)?.enabled == false) return disabledColor
        if (selected) return selectedColor
        // NaN marks "no pager position"; the colour then comes from the animation below.
        if (!pagerPosition.isNaN()) {
            val resolvedPagerColorIndex = pagerColorIndexDelegate.intValue
            val baseIndex = pagerPosition.roundToInt()
            // The colour only shifts over the second half of a swipe. With the resolved index at 1
            // and the position at 1.7, baseIndex is 2 and the progress is 0.7·2−1 = 0.4. Tab 2 is
            // then 40% toward selected and tab 1 is 40% toward normal.
            val rawProgress = (abs(pagerPosition - resolvedPagerColorIndex) * 2f - 1f)
                .coerceIn(0f, 1f)
            return when (baseIndex) {
                // Still nearer the resolved tab (for example at position 1.3), so there is no
                // blending yet.
                resolvedPagerColorIndex -> {
                    if (index == resolvedPagerColorIndex) selectedColor else normalColor
                }
                else -> when (index) {
                    baseIndex -> lerp(normalColor, selectedColor, rawProgress)
                    resolvedPagerColorIndex -> lerp(selectedColor, normalColor, rawProgress)
                    else -> normalColor
                }
            }
        }
        val currentProgress = progress.value
        return when (index) {
            // The target tab fades in as progress runs from 0 to 1, while the previous tab fades
            // out over the same range.
            targetIndexDelegate.intValue -> if (currentProgress < 1f) {
                lerp(normalColor, selectedColor, currentProgress)
            } else {
                selectedColor
            }
            previousIndexDelegate.intValue -> lerp(selectedColor, normalColor, currentProgress)
            else -> normalColor
        }
    }
}
