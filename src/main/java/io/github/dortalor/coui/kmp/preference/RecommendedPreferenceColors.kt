package io.github.dortalor.coui.kmp.preference

import androidx.compose.ui.graphics.Color

/** [RecommendedPreference] 的颜色配置。 */
data class RecommendedPreferenceColors(
    /** 容器背景颜色。 */
    val containerColor: Color,

    /** 标题颜色。 */
    val titleColor: Color,

    /** 推荐项文字颜色。 */
    val itemColor: Color,
)
