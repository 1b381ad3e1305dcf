/*
 * Maps a top-bar button material level to stroke-edge presets and to the fill color of the parent
 * window the buttons share. Callers pick a level, then ask it for the button's own stroke, the
 * stroke used inside that window, and the window's fill. Each lookup is a stateless switch on the
 * level plus the shape and dark-mode flags. Default and DefaultBlur get identical results from all
 * three methods, so any difference between them lies with callers.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.ui.graphics.Color

/**
 * 顶层按钮的材质档位。
 *
 * - [Default]：默认档，描边按形状与深浅取 ShadowEdgePresets 中的通用参数
 * - [DefaultBlur]：描边与父窗底板色同 [Default]
 * - [Immersive]：描边改用 capsule7 / circle3（父窗内 capsule9 / circle5），父窗底板色不区分深浅
 */
internal enum class TopBarMaterialLevel {
    Default,
    Immersive,
    DefaultBlur;

    /**
     * 按钮自身的 inner stroke edge 参数。
     * Default / DefaultBlur 按形状与深浅取通用参数；Immersive 改用 capsule7/circle3。
     */
    fun stroke(isCapsule: Boolean, isDark: Boolean): StrokeEffectParams =
        when (this) {
            Default, DefaultBlur -> when {
                isCapsule && isDark  -> ShadowEdgePresets.capsuleDark
                isCapsule && !isDark -> ShadowEdgePresets.capsuleLight
                !isCapsule && isDark -> ShadowEdgePresets.circleDark
                else                 -> ShadowEdgePresets.circleLight
            }
            // Immersive ignores isDark here and in strokeInWindow, so one preset per shape serves
            // both themes; windowFill likewise ignores isDark for this level.
            Immersive -> if (isCapsule) {
                ShadowEdgePresets.capsule7
            } else {
                ShadowEdgePresets.circle3
            }
        }

    /**
     * 父窗（顶层按钮共享的窗体底板）内的 stroke edge 参数。
     * Default / DefaultBlur 按形状与深浅取 capsule8 / circle4 系列；Immersive 走 capsule9/circle5。
     */
    fun strokeInWindow(isCapsule: Boolean, isDark: Boolean): StrokeEffectParams =
        when (this) {
            Default, DefaultBlur -> when {
                isCapsule && isDark  -> ShadowEdgePresets.capsule8Dark
                isCapsule && !isDark -> ShadowEdgePresets.capsule8Light
                !isCapsule && isDark -> ShadowEdgePresets.circle4Dark
                else                 -> ShadowEdgePresets.circle4Light
            }
            Immersive -> if (isCapsule) {
                ShadowEdgePresets.capsule9
            } else {
                ShadowEdgePresets.circle5
            }
        }

    /**
     * 父窗窗体底板色：Immersive 为半透明白，不区分深浅；其余档位按 isDark 取深 / 浅色。
     */
    fun windowFill(isDark: Boolean): Color =
        when (this) {
            Immersive -> WindowFillImmersive
            Default, DefaultBlur -> if (isDark) WindowFillDark else WindowFillLight
        }

    /**
     * The colors sit in a private companion, so they are built once and are not part of the enum's
     * public members.
     */
    private companion object {
        val WindowFillLight = Color(0xFFF0F0F0)
        val WindowFillDark = Color(0xFF333333)
        val WindowFillImmersive = Color(0x26FFFFFF)
    }
}
