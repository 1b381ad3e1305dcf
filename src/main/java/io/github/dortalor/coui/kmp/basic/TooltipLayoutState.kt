/*
 * Holds the values a tooltip's layout reads. The anchor bounds, viewport size and chosen placement
 * are Compose snapshot state, so readers observe their changes, while the other fields are plain
 * variables. anchorSpacing turns the anchor container's type into spacing and passes density along
 * for the toolbar and navigation cases.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/** Mutable layout state of a tooltip. */
internal class TooltipLayoutState(
    private val density: Float,
) {
    var anchorBounds: IntRect? by mutableStateOf(null)
    var viewport: IntSize by mutableStateOf(IntSize.Zero)
    var placement: TooltipPlacement? by mutableStateOf(null)
    var position: TooltipAnchorPosition = TooltipAnchorPosition.Above
    var showArrow: Boolean = true
    var offset: IntOffset = IntOffset.Zero
    var metrics: TooltipMetrics = TooltipMetrics.of(density, 13f, 13f, 13f, 13f)

    /**
     * Container the anchor belongs to; used by [anchorSpacing] to choose the spacing.
     */
    var anchorContainer: TooltipAnchorContainer? = null

    var arrowFollowsOffset: Boolean = false

    var fallbackSide: TooltipSide? = null

    /**
     * Returns a layout parameter of how the popup is anchored to the container component.
     */
    fun anchorSpacing(anchor: IntRect): TooltipAnchorSpacing {
        // With no container the Normal spacing is returned, the same result as a container of
        // Normal type.
        val anchorContainer = this.anchorContainer ?: return TooltipAnchorSpacing.Normal
        return when (anchorContainer.type) {
            TooltipAnchorType.Toolbar -> TooltipAnchorSpacing.toolbar(density)
            TooltipAnchorType.Navigation -> {
                // Takes the container's window y, rounded to whole pixels, only while its
                // coordinates are attached; otherwise the anchor's own top is used, so anchor.top
                // 400 gives containerTop 400 and anchorTop 400.
                val yInWindow = anchorContainer.coordinates
                    ?.takeIf { it.isAttached }
                    ?.positionInWindow()
                    ?.y
                    ?.roundToInt()
                TooltipAnchorSpacing.navigation(
                    density = density,
                    containerTop = yInWindow ?: anchor.top,
                    anchorTop = anchor.top,
                )
            }
            TooltipAnchorType.Normal -> TooltipAnchorSpacing.Normal
        }
    }
}
