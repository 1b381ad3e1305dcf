/*
 * Holds a radio button's ring and center colors for enabled and disabled states, plus a center
 * color used while animating. Callers pass their state flags to the accessors, which pick the
 * matching color.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/**
 * 单选按钮的颜色配置，包含动画播放期间的中间态颜色。
 */
data class RadioButtonColors(
    private val selectedColor: Color,
    private val disabledSelectedColor: Color,
    private val unselectedColor: Color,
    private val disabledUnselectedColor: Color,
    /**
     * 选中状态下中心的颜色
     */
    private val centerColor: Color,
    /**
     * 禁用状态下中心的颜色
     */
    private val disabledCenterColor: Color,
    /**
     * 动画播放期间的中间态颜色
     */
    private val animatingCenterColor: Color = DefaultAnimatingCenterColor
) {
    /**
     * 获取选中状态的颜色
     */
    internal fun color(enabled: Boolean): Color {
        // Ring color for the selected state, switched only by the enabled flag.
        return if (enabled) selectedColor else disabledSelectedColor
    }

    /**
     * 获取未选中状态的颜色
     */
    internal fun unselectedColor(enabled: Boolean): Color {
        return if (enabled) unselectedColor else disabledUnselectedColor
    }

    /**
     * 获取中心的颜色
     */
    internal fun centerColor(enabled: Boolean, animating: Boolean = false): Color {
        // Disabled takes priority over animating, so centerColor(false, true) returns
        // disabledCenterColor. animatingCenterColor is returned only when enabled and animating,
        // and the default flag value gives the plain centerColor.
        return if (!enabled) disabledCenterColor else if (animating) animatingCenterColor else centerColor
    }
}
