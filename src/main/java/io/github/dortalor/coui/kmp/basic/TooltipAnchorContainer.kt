package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced

/**
 * A bar (toolbar, navigation bar) whose items anchor tooltips. [coordinates] are the bar's own,
 * kept by [tooltipAnchorContainer], so a tooltip can measure its spacing from the bar's top.
 */
@Stable
class TooltipAnchorContainer(val type: TooltipAnchorType) {
    var coordinates: LayoutCoordinates? = null
        internal set
}

/** The container the current items sit in; null outside any bar. */
val LocalTooltipAnchorContainer = staticCompositionLocalOf<TooltipAnchorContainer?> { null }

@Composable
fun rememberTooltipAnchorContainer(type: TooltipAnchorType): TooltipAnchorContainer =
    remember(type) { TooltipAnchorContainer(type) }

/** Records this layout's coordinates in [container] each time it is placed. */
fun Modifier.tooltipAnchorContainer(container: TooltipAnchorContainer): Modifier =
    onPlaced { coordinates -> container.coordinates = coordinates }
