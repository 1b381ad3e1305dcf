/*
 * Holds fixed sizes, spacing, font-scale and blur constants for CameraModeBar and builds its color
 * set. cameraModeBarColors is composable so that the returned CameraModeBarColors can be kept
 * across recompositions.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * [CameraModeBar] 默认规格。
 */
public object CameraModeBarDefaults {
    /** 模式栏总高度。 */
    public val height: Dp = 40.dp

    /** 胶囊高度。 */
    public val capsuleHeight: Dp = 34.dp

    /** 胶囊在首末文本外的水平内边距。 */
    public val capsulePadding: Dp = 16.dp

    /** 胶囊最大宽度。 */
    public val capsuleMaxWidth: Dp = 198.dp

    /** 各模式项之间的间距。 */
    public val itemGap: Dp = 32.dp

    /** 文本大小。 */
    public val textSize: Dp = 13.dp

    /** 文本的最大字体缩放。 */
    public val maxFontScale: Float = 1.35f

    /** 文本描边宽度。 */
    public val textStrokeWidth: Dp = 0.33f.dp

    /** 边缘渐隐区域宽度。 */
    public val edgeFadeWidth: Dp = 72.dp

    /** 高亮开始距离。 */
    public val highlightStartDistance: Dp = 40.dp

    /** 高亮结束距离。 */
    public val highlightEndDistance: Dp = 15.dp

    /** 在文本上下方允许的透明点击扩展。 */
    public val touchExtension: Dp = 8.dp

    /** 背景模糊半径。 */
    public val blurRadius: Dp = 80.dp

    /**
     * Must be called during composition. All six colors are remember keys, so callers that pass
     * the same colors on each recomposition get the same CameraModeBarColors instance, and
     * changing any single argument builds a new one.
     */
    @Composable
    public fun cameraModeBarColors(
        textColor: Color = Color.White,
        selectedTextColor: Color = Color(0xFFFB822A),
        textStrokeColor: Color = Color(0x66000000),
        capsuleColor: Color = Color(0x1EFFFFFF),
        blurMixColor: Color = Color(0.302f, 0.302f, 0.302f, 0.6f),
        blurBlendColor: Color = Color(0.15f, 0.15f, 0.15f, 0.15f),
    ): CameraModeBarColors = remember(
        textColor,
        selectedTextColor,
        textStrokeColor,
        capsuleColor,
        blurMixColor,
        blurBlendColor,
    ) {
        // Each argument is passed through unchanged by name, so the defaults apply only to the
        // arguments the caller leaves out.
        CameraModeBarColors(
            textColor = textColor,
            selectedTextColor = selectedTextColor,
            textStrokeColor = textStrokeColor,
            capsuleColor = capsuleColor,
            blurMixColor = blurMixColor,
            blurBlendColor = blurBlendColor,
        )
    }
}
