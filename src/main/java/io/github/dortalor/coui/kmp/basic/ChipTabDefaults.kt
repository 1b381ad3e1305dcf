/*
 * Supplies default dimensions, text style, colors and backdrop materials for chip tabs. The
 * composable helpers read COUITheme values as parameter defaults, so any argument can be
 * overridden. backdropSpec is a plain function: it chooses an unselected and a selected material
 * from the material type and dark flag. It then blends between them by selection progress, which
 * lets an animated fraction move smoothly from one material to the other.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.effect.MaterialBackdropSpec
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlin.ranges.coerceIn

/** Chip 切换组件的默认规格。 */
object ChipTabDefaults {
    val MinWidth: Dp = 52.dp
    val MinHeight: Dp = 32.dp
    val MaxWidth: Dp = 300.dp
    val TextMaxWidth: Dp = 200.dp
    val CornerRadius: Dp = 16.dp
    val IconSize: Dp = 16.dp
    val IconSpacing: Dp = 4.dp
    val InsideMargin: PaddingValues = PaddingValues(horizontal = 12.dp)
    val IconOnlySize: Dp = 32.dp

    /** 前置图标的尺寸。 */
    val LeadingIconSize: Dp = 20.dp

    /** 轨道项目之间的间距。 */
    val ItemSpacing: Dp = 8.dp

    /** 轨道的垂直内边距。 */
    val RowVerticalPadding: Dp = 8.dp

    /** 轨道的水平内边距。 */
    val RowHorizontalPadding: Dp = 16.dp

    /** 带有前置图标时轨道的水平内边距。 */
    val RowHorizontalPaddingWithLeadingIcon: Dp = 8.dp
    val FadingEdgeLength: Dp = 12.dp

    /** 标签文本样式默认为 COUI 按钮中等样式。 */
    @Composable
    fun textStyle(): TextStyle = COUITheme.textStyles.buttonM

    /**
     * 创建 Chip 切换组件的颜色配置。
     */
    @Composable
    fun chipTabColors(
        containerColor: Color = COUITheme.colorScheme.container4,
        selectedContainerColor: Color = COUITheme.colorScheme.surfaceContainerHighest,
        selectedHighlightColor: Color = Color(0x40FFFFFF),
        selectedStrokeColor: Color = Color(if (isDarkScheme()) 0x0AFFFFFF else 0x0A000000),
        contentColor: Color = COUITheme.colorScheme.labelPrimary,
        disabledContentColor: Color = COUITheme.colorScheme.labelTertiary,
    ): ChipTabColors = remember(
        containerColor,
        selectedContainerColor,
        selectedHighlightColor,
        selectedStrokeColor,
        contentColor,
        disabledContentColor,
    ) {
        // remember is keyed on all six colors, so a new ChipTabColors is created only when one of
        // them changes.
        ChipTabColors(
            containerColor = containerColor,
            selectedContainerColor = selectedContainerColor,
            selectedHighlightColor = selectedHighlightColor,
            selectedStrokeColor = selectedStrokeColor,
            contentColor = contentColor,
            disabledContentColor = disabledContentColor,
        )
    }

    /**
     * 按选中进度在未选中与选中材质之间插值，返回对应的背景材质规格。
     */
    fun backdropSpec(
        isDark: Boolean,
        materialType: ChipTabMaterialType,
        selectedFraction: Float,
    ): MaterialBackdropSpec {
        // Default selects the blur materials and NoBlur the non-blur ones, each with a light or
        // dark variant.
        val unselected = when (materialType) {
            ChipTabMaterialType.Default -> if (isDark) ChipTabBlurDark else ChipTabBlurLight
            ChipTabMaterialType.NoBlur -> if (isDark) ChipTabNoBlurDark else ChipTabNoBlurLight
        }
        val selected = when (materialType) {
            ChipTabMaterialType.Default -> if (isDark) ChipTabSelectedBlurDark else ChipTabSelectedBlurLight
            ChipTabMaterialType.NoBlur -> if (isDark) ChipTabSelectedNoBlurDark else ChipTabSelectedNoBlurLight
        }
        // Out-of-range fractions are clamped first. For example, 1.4 becomes 1 and returns the
        // selected spec as is.
        val progress = selectedFraction.coerceIn(0f, 1f)
        if (progress == 0f) return unselected
        if (progress == 1f) return selected
        // Blur radius is linear: with an unselected radius of 10, a selected radius of 30 and
        // progress 0.25, the result is 15. Both layer colors are blended by argbEvaluate at the
        // same progress. The blend modes come from the selected spec whenever progress lies
        // strictly between 0 and 1.
        return MaterialBackdropSpec(
            blurRadiusPx = unselected.blurRadiusPx + (selected.blurRadiusPx - unselected.blurRadiusPx) * progress,
            layer1 = argbEvaluate(progress, unselected.layer1, selected.layer1),
            mode1 = selected.mode1,
            layer2 = argbEvaluate(progress, unselected.layer2, selected.layer2),
            mode2 = selected.mode2,
        )
    }
}
