/*
 * Holds an entrance card's colors and picks the title and summary colors from its enabled and
 * statusOn flags, with the disabled state taking precedence.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.ui.graphics.Color

/** 入口卡片的颜色配置。 */
data class CardEntrancePreferenceColors(
    /** 卡片容器颜色。 */
    val containerColor: Color,

    /** 启用状态下的标题颜色。 */
    val titleColor: Color,

    /** 未开启或未高亮状态下的说明颜色。 */
    val summaryColor: Color,

    /** `statusOn` 为 true 时说明文字使用的颜色。 */
    val statusOnSummaryColor: Color,

    /** 禁用状态下的前景颜色。 */
    val disabledColor: Color
) {
    /** 根据启用状态选择标题颜色。 */
    internal fun titleColor(enabled: Boolean): Color = if (enabled) titleColor else disabledColor

    /** 根据启用状态和开启状态选择说明颜色。 */
    internal fun summaryColor(enabled: Boolean, statusOn: Boolean): Color = when {
        // Checked first, so with enabled false and statusOn true the summary still gets
        // disabledColor, not statusOnSummaryColor.
        !enabled -> disabledColor
        statusOn -> statusOnSummaryColor
        else -> summaryColor
    }
}
