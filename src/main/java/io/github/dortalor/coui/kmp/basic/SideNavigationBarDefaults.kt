/*
 * Holds size, timing, easing and colour defaults for the side navigation bar, and picks its mode
 * and drawer width from the screen tier that COUILayoutGrid assigns to a size.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Easing
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.COUILayoutGrid
import kotlin.math.PI
import kotlin.math.cos

object SideNavigationBarDefaults {
    val OverlayDrawerWidth: Dp = 300.dp
    val DockedDrawerMaxWidth: Dp = 280.dp
    val DockedDrawerWidthFraction: Float = 0.382f
    val DividerThickness: Dp = 0.33.dp
    const val EDIT_MASK_DURATION_MILLIS = 300
    /**
     * Cosine ease-in-out: t=0 gives cos(PI)/2+0.5=0, t=0.5 gives 0.5, and t=1 gives
     * cos(2PI)/2+0.5=1.
     */
    val EditMaskEasing = Easing { t ->
        ((cos((t + 1f) * PI) / 2.0) + 0.5).toFloat()
    }

    val SettleEasing = Easing { t ->
        val oneMinusT = t - 1f
        // Quintic ease-out 1+(t-1)^5: t=0 gives 0 and t=0.5 gives 1-1/32, about 0.97, so most of
        // the motion happens early.
        1f + oneMinusT * oneMinusT * oneMinusT * oneMinusT * oneMinusT
    }

    val maskColor: Color
        @Composable get() = COUITheme.colorScheme.mask

    fun drawerMode(
        width: Dp,
        height: Dp,
        parentChildHierarchy: Boolean = false,
    ): SideNavigationBarMode {
        val tier = when (COUILayoutGrid.screenTier(width, height)) {
            COUILayoutGrid.ScreenTier.Small -> 1
            COUILayoutGrid.ScreenTier.Medium -> 2
            COUILayoutGrid.ScreenTier.Large -> 3
        }
        // The tier must exceed 1 to dock, which means Medium or Large. With parentChildHierarchy
        // it must exceed 2, so only Large docks.
        return if (tier - (if (parentChildHierarchy) 2 else 1) > 0) {
            SideNavigationBarMode.Docked
        } else {
            SideNavigationBarMode.Overlay
        }
    }

    fun drawerWidth(
        width: Dp,
        height: Dp,
        mode: SideNavigationBarMode,
    ): Dp = when {
        mode == SideNavigationBarMode.Overlay -> OverlayDrawerWidth
        // Small screens keep the overlay width even in docked mode. Otherwise, for example,
        // 600dp*0.382 gives 229.2dp, and from about 733dp upward the 280dp cap wins.
        COUILayoutGrid.screenTier(width, height) ==
            COUILayoutGrid.ScreenTier.Small -> OverlayDrawerWidth
        else -> min(DockedDrawerMaxWidth, width * DockedDrawerWidthFraction)
    }
}
