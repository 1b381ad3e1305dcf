package io.github.dortalor.coui.kmp.preference

import androidx.compose.ui.graphics.Color

/** [CardInstructionPreference] 的颜色配置。 */
public data class CardInstructionPreferenceColors(
    /** 卡片容器颜色。 */
    val containerColor: Color,

    /** 页面标题颜色。 */
    val titleColor: Color,

    /** 页面说明与插图标题颜色。 */
    val summaryColor: Color,

    /** 页面指示器未选中圆点颜色。 */
    val dotColor: Color,

    /** 页面指示器当前页圆点颜色。 */
    val selectedDotColor: Color,
)
