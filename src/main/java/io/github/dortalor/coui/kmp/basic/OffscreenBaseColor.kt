/*
 * Returns the offscreen base color only while the search-bar action content is blurred or not
 * fully opaque, and Color.Unspecified otherwise. The frame values come from progress when there is
 * no expand motion, or from the motion's own progress when there is one.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.ui.graphics.Color

internal class OffscreenBaseColor(
    private val expandMotion: SearchBarIconExpand?,
    private val progress: Animatable<Float, AnimationVector1D>,
    private val capsuleInfo: SearchBarCapsuleInfo,
    private val offscreenBaseColor: Color,
) : () -> Color {
    override fun invoke(): Color {
        val m = expandMotion
        val animating: Boolean
        if (m == null) {
            val t = searchBarActionFrame(progress.value, capsuleInfo.material)
            animating = t.blurPx > 0f || t.alpha < 1f
        } else {
            val sp = m.progress().toFloat()
            // Because && binds tighter than ||, blur counts only for a material capsule, but
            // reduced alpha counts either way.
            animating = capsuleInfo.material && iconExpandActionBlurPx(sp) > 0f ||
                iconExpandActionAlpha(sp) < 1f
        }
        return if (!animating) Color.Unspecified else offscreenBaseColor
    }
}
