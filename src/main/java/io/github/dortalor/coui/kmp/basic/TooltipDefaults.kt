/*
 * Holds the fixed sizes and spacing for a tooltip bubble, and derives its width limits, window
 * inset and colors from a TooltipStyle and TooltipMode pair. The Default style in Info mode gets a
 * wider horizontal inset and a minimum width. The Image style gets a narrower maximum width.
 * Colors come from the theme through the same style and mode checks, and the result is cached
 * across recompositions.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

object TooltipDefaults {

    /** 气泡的圆角大小。 */
    val cornerRadius: Dp = 17.dp

    val cornerWeight: Float = 3f

    /** 文字气泡的最大宽度。 */
    val maxWidth: Dp = 328.dp

    /** 图说气泡的最大宽度。 */
    val imageMaxWidth: Dp = 260.dp

    /** 说明气泡的最小宽度。 */
    val infoMinWidth: Dp = 80.dp

    internal val contentMargin: Dp = 12.dp
    internal val closeIconContentMarginEnd: Dp = 42.dp
    internal val closeIconSize: Dp = 18.dp
    internal val closeIconTouchTarget: DpSize = DpSize(58.dp, 58.dp)
    internal val iconSize: Dp = 40.dp

    internal val mediaCornerRadius: Dp = 8.dp

    internal val imageWithEdgesSize: DpSize = DpSize(228.dp, 116.dp)

    internal val imageNoEdgesHeight: Dp = 132.dp

    internal val fadingEdgeLength: Dp = 24.dp

    internal val dismissButtonPadding: PaddingValues = PaddingValues(horizontal = 12.dp, vertical = 4.dp)

    /**
     * The horizontal inset is 16.dp only for Default style in Info mode and 13.dp otherwise, while
     * the vertical inset is always 13.dp; for example, (Default, Info) gives DpSize(16.dp, 13.dp).
     */
    fun windowInset(style: TooltipStyle, mode: TooltipMode = TooltipMode.Tooltips): DpSize {
        val horizontal = when {
            style == TooltipStyle.Default && mode == TooltipMode.Info -> 16.dp
            else -> 13.dp
        }
        return DpSize(horizontal, 13.dp)
    }

    /**
     * Only Image style gets imageMaxWidth (260.dp); every other style falls back to maxWidth
     * (328.dp).
     */
    fun maxWidth(style: TooltipStyle): Dp {
        return when (style) {
            TooltipStyle.Image -> imageMaxWidth
            else -> maxWidth
        }
    }

    /**
     * Returns 0.dp, so no lower bound, in every case except Default style in Info mode, which gets
     * infoMinWidth (80.dp).
     */
    fun minWidth(style: TooltipStyle, mode: TooltipMode = TooltipMode.Tooltips): Dp {
        return when {
            style == TooltipStyle.Default && mode == TooltipMode.Info -> infoMinWidth
            else -> 0.dp
        }
    }

    /**
     * Only Default style in Tooltips mode defaults to primary and onPrimary; any other pair
     * defaults to backgroundTop and labelSecondary, while title and action defaults ignore style
     * and mode.
     */
    @Composable
    fun tooltipColors(
        style: TooltipStyle = TooltipStyle.Default,
        mode: TooltipMode = TooltipMode.Tooltips,
        containerColor: Color = if (style == TooltipStyle.Default && mode == TooltipMode.Tooltips) {
            COUITheme.colorScheme.primary
        } else {
            COUITheme.colorScheme.backgroundTop
        },
        contentColor: Color = if (style == TooltipStyle.Default && mode == TooltipMode.Tooltips) {
            COUITheme.colorScheme.onPrimary
        } else {
            COUITheme.colorScheme.labelSecondary
        },
        titleColor: Color = COUITheme.colorScheme.labelPrimary,
        actionColor: Color = COUITheme.colorScheme.primary,
    ): TooltipColors {
        // Keyed only on the four resolved colors, so a new TooltipColors is built only when one of
        // them changes.
        return remember(
            containerColor,
            contentColor,
            titleColor,
            actionColor,
        ) {
            TooltipColors(
                containerColor = containerColor,
                contentColor = contentColor,
                titleColor = titleColor,
                actionColor = actionColor,
            )
        }
    }
}
