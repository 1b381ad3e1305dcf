/*
 * Holds an accessory's measured size and a scale that animates between 0.5 when inactive and 1
 * when active.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.Stable
import androidx.compose.ui.geometry.Size
import io.github.dortalor.coui.kmp.effect.TouchMotion

// 浮动按钮侧旁件的尺寸与缩放；settledHidden 在收起动画落定后才为真。
@Stable
class FloatingAccessorySide {
    /**
     * The scale starts at the inactive value of 0.5, and 0.001 is its visibility threshold, the
     * same as the spring's.
     */
    val scale = Animatable(0.5f, 0.001f)
    var size = Size.Zero

    private var started = false

    // 首次调用直接跳到目标值，之后以弹簧动画过渡。
    suspend fun settleScale(active: Boolean) {
        val target = if (active) 1f else 0.5f
        if (!started) {
            started = true
            scale.snapTo(target)
            return
        }
        scale.animateTo(target, TouchMotion.spring(0.55f, 0.35f, 0.001f))
    }

    /**
     * The 0.501 bound allows for that threshold, so a spring that stopped at 0.5004 still counts
     * as hidden.
     */
    fun settledHidden(active: Boolean) = !active && !scale.isRunning && scale.value <= 0.501f
}
