/*
 * Fixed sizes and theme colours that RecommendedPreference falls back on. The colour factory has
 * to run in composition, because its default arguments read COUITheme.colorScheme, and it
 * remembers its result keyed on the three colours it resolves.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

/** [RecommendedPreference] 的默认值。 */
object RecommendedPreferenceDefaults {
    /** 容器圆角。 */
    val cornerRadius: Dp = 16.dp

    /** 标题与各推荐项的水平内边距。 */
    val insideMargin = PaddingValues(horizontal = 16.dp)

    /** 标题上方的间距。 */
    val headerTopPadding: Dp = 12.dp

    /** 标题与第一项之间的间距。 */
    val headerBottomSpacing: Dp = 4.dp

    /** 标题区域的最小高度。 */
    val headerMinHeight: Dp = 24.dp

    /** 每个推荐项上下的内边距。 */
    val itemVerticalPadding: Dp = 10.dp

    /** 最后一项下方额外的底部间距。 */
    val bottomPadding: Dp = 6.dp

    /** 从当前 COUI 主题解析推荐组件颜色。 */
    @Composable
    fun recommendedPreferenceColors(
        containerColor: Color = COUITheme.colorScheme.cardBackground,
        titleColor: Color = COUITheme.colorScheme.labelSecondary,
        itemColor: Color = COUITheme.colorScheme.primary,
    ): RecommendedPreferenceColors = remember(containerColor, titleColor, itemColor) {
        // A new instance is built only when one of the three colours changes; otherwise the one
        // from the previous composition is returned.
        RecommendedPreferenceColors(
            containerColor = containerColor,
            titleColor = titleColor,
            itemColor = itemColor,
        )
    }
}
