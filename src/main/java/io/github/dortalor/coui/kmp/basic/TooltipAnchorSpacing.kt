/*
 * Holds pixel adjustments for tooltip placement: an optional overflow and a gap below. Normal
 * makes no change, and the toolbar and navigation factories scale fixed factors by the display
 * density and round them to whole pixels.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import kotlin.math.roundToInt

/**
 * Tooltip 在不同锚点场景下的内部间距辅助配置。
 *
 * 负责 Navigation、Toolbar 等场景对底层间距的微调。
 */
@Immutable
internal data class TooltipAnchorSpacing(
    public val overflow: Int? = null,
    public val spaceBelowSpacing: Int = 0,
) {
    public companion object {
        /** 普通锚点不额外调整。 */
        public val Normal: TooltipAnchorSpacing = TooltipAnchorSpacing()

        /** Toolbar 按钮统一使用的溢出和间距参数。 */
        public fun toolbar(density: Float): TooltipAnchorSpacing {
            // At density 2.75, -10.1 × 2.75 = -27.775 rounds to -28, which is used for both
            // fields.
            val spacing = (-10.1f * density).roundToInt()
            return TooltipAnchorSpacing(overflow = spacing, spaceBelowSpacing = spacing)
        }

        /** Navigation 栏按钮使用的底部留白参数。 */
        public fun navigation(
            density: Float,
            containerTop: Int,
            anchorTop: Int,
        ): TooltipAnchorSpacing {
            // At density 3, -3.3 × 3 = -9.9 rounds to -10. With containerTop 100 and anchorTop
            // 160, overflow is 100 − 160 − 10 = -70.
            val spacing = (-3.3f * density).roundToInt()
            return TooltipAnchorSpacing(
                overflow = containerTop - anchorTop + spacing,
                spaceBelowSpacing = spacing,
            )
        }
    }
}
