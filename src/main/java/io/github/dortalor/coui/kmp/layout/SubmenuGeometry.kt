package io.github.dortalor.coui.kmp.layout

import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.IntRect
import kotlin.ranges.coerceIn

/**
 * Layout and transform-origin values for a submenu morph.
 */
public data class SubmenuGeometry(
    val compact: Boolean,
    /** The submenu's bounds. */
    val subRect: IntRect,
    val mainPivot: TransformOrigin,
    val mainScale: Float,
    val mainTranslationY: Float,
    val mainContentAlpha: Float,
    val subStartTranslationY: Float,
    /** Start values of the clip-reveal rectangle. */
    val clipTopStart: Float,
    val clipHeightStart: Float,
    val subPivot: TransformOrigin,
    /** Depth that shifts the start translation as the main menu scales. */
    val anchorDepth: Float = 0f,
) {
    /** Start translation for a collapse beginning at [progress], clamped to 0..1. */
    public fun collapseStartTranslationY(progress: Float): Float {
        val p = progress.coerceIn(0f, 1f)
        // Scale runs linearly from 1 at p=0 to mainScale at p=1; e.g. mainScale 0.9, p 0.5 gives
        // 0.95.
        val currentMainScale = 1f + (mainScale - 1f) * p
        // The shift grows with the shrink; e.g. 0.05 × anchorDepth 200 = 10. With anchorDepth 0
        // the start translation is unchanged.
        return subStartTranslationY - (1f - currentMainScale) * anchorDepth
    }
}
