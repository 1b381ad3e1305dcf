package io.github.dortalor.coui.kmp.preference

import androidx.compose.ui.graphics.Color

/** 卡片按钮的颜色配置。 */
data class CardButtonPreferenceColors(
    /** 卡片容器颜色。 */
    val containerColor: Color,

    /** 启用状态下的标题颜色。 */
    val titleColor: Color,

    /** 禁用状态下的标题颜色。 */
    val disabledTitleColor: Color,
) {
    /** 根据启用状态选择标题颜色。 */
    internal fun titleColor(enabled: Boolean): Color = if (enabled) titleColor else disabledTitleColor
}
