/*
 * Builds a side pane layout that stacks four layers: main content, a tinted mask, a sliding pane
 * and an optional toggle icon. rememberSidePaneState keeps a SidePaneState across recreation, and
 * the layout reads that state's progress both while measuring and while drawing the mask. Tapping
 * the mask or clicking the icon calls close or toggle from a coroutine. Progress decides how far
 * the pane has slid in and where the content starts. In split mode without cover style it also
 * decides the content's width.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.icon.COUIIcons
import io.github.dortalor.coui.kmp.icon.basic.Sidebar
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

@Composable
fun rememberSidePaneState(initialOpen: Boolean = true): SidePaneState {
    // The Saver lets the open flag be restored from saved instance state, so initialOpen only
    // matters the first time the state is created.
    return rememberSaveable(saver = SidePaneState.Saver) {
        SidePaneState(initialOpen)
    }
}

/**
 * The default state here starts closed, while rememberSidePaneState on its own defaults to open.
 */
@Composable
fun SidePaneLayout(
    pane: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    state: SidePaneState = rememberSidePaneState(initialOpen = false),
    coverStyle: Boolean = false,
    alwaysShowMask: Boolean = false,
    touchContentEnabled: Boolean = true,
    showToggleIcon: Boolean = true,
    onMaskClick: (() -> Unit)? = null,
    paneWidth: Dp = SidePaneLayoutDefaults.PaneWidth,
    maskColor: Color = SidePaneLayoutDefaults.maskColor,
    toggleIconColor: Color = COUITheme.colorScheme.labelPrimary,
    content: @Composable () -> Unit
) {
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    val windowInfo = LocalWindowInfo.current
    // The window height in dp is passed to isSplitMode and is also a key of the remembered measure
    // policy, so a window resize rebuilds the policy.
    val windowHeight = with(density) { windowInfo.containerSize.height.toDp() }
    // The pointerInput block below is keyed only on alwaysShowMask and state, so it reads the
    // latest callback through this holder instead of restarting gesture detection.
    val currentOnMaskClick by rememberUpdatedState(onMaskClick)
    
    // The mask gets a touch handler only while the pane is open and either alwaysShowMask is set
    // or cover style allows touching content; otherwise the mask Box has no pointer handler at
    // all.
    val maskModifier = if (state.isOpen && (alwaysShowMask || (coverStyle && touchContentEnabled))) {
        Modifier.pointerInput(alwaysShowMask, state) {
            awaitEachGesture {
                // Each press is handled once on its first down. With alwaysShowMask the caller's
                // callback decides what happens; otherwise the pane closes itself.
                awaitFirstDown().consume()
                if (alwaysShowMask) {
                    currentOnMaskClick?.invoke()
                } else {
                    scope.launch { state.close() }
                }
            }
        }
    } else {
        Modifier
    }

    // The mask is still measured and placed when this is false; it just paints nothing.
    val maskVisible = coverStyle || alwaysShowMask
    
    Layout(
        contents = listOf(
            content,
            {
                Box(
                    modifier = maskModifier.drawBehind {
                        val progress = state.progress
                        // Mask alpha scales with progress, for example a 0.4 alpha color at
                        // progress 0.5 paints at 0.2. Nothing is drawn once the pane is fully
                        // closed.
                        if (maskVisible && progress > 0f) {
                            drawRect(
                                color = maskColor.copy(alpha = maskColor.alpha * progress)
                            )
                        }
                    }
                )
            },
            pane,
            {
                // Icon Layer
                if (showToggleIcon) {
                    // Half the button size as the corner radius makes the button round.
                    val iconCornerRadius = SidePaneLayoutDefaults.ToggleIconSize / 2f
                    IconButton(
                        onClick = { scope.launch { state.toggle() } },
                        cornerRadius = iconCornerRadius,
                        minWidth = SidePaneLayoutDefaults.ToggleIconSize,
                        minHeight = SidePaneLayoutDefaults.ToggleIconSize
                    ) {
                        Icon(
                            imageVector = COUIIcons.Basic.Sidebar,
                            contentDescription = "Shrink and expand button",
                            tint = toggleIconColor,
                            modifier = Modifier.size(SidePaneLayoutDefaults.ToggleIconGlyphSize)
                        )
                    }
                }
            }
        ),
        modifier = modifier.clipToBounds(),
        measurePolicy = remember(state, paneWidth, windowHeight, coverStyle) {
            object : MultiContentMeasurePolicy {
                override fun MeasureScope.measure(
                    measurables: List<List<Measurable>>,
                    constraints: Constraints
                ): MeasureResult {
                    // The indices follow the order of the contents list: content, mask, pane,
                    // icon.
                    val contentMeasurables = measurables[0]
                    val maskMeasurables = measurables[1]
                    val paneMeasurables = measurables[2]
                    val iconMeasurables = measurables[3]
                        
                    // An unbounded width falls back to minWidth, which may be 0.
                    val totalWidth = if (constraints.hasBoundedWidth) constraints.maxWidth else constraints.minWidth
                    val currentPaneProgress = state.progress
                    
                    // The pane is never wider than the layout itself.
                    val paneWidthPx = paneWidth.roundToPx().coerceAtMost(totalWidth)
                    val isSplitMode = SidePaneLayoutDefaults.isSplitMode(totalWidth.toDp(), windowHeight)
                    val boundedHeight = { intrinsicHeight: Int ->
                        if (constraints.hasBoundedHeight) constraints.maxHeight else intrinsicHeight
                    }
                    // A bounded height forces every child to exactly the maximum height; an
                    // unbounded height leaves children free to choose theirs.
                    val childConstraints = if (constraints.hasBoundedHeight) {
                        Constraints(minHeight = constraints.maxHeight, maxHeight = constraints.maxHeight)
                    } else {
                        Constraints()
                    }
                    
                    // For example, a 300 px pane at progress 0.5 shows 150 px.
                    val animatedPaneWidthPx = (paneWidthPx * currentPaneProgress).roundToInt()
                    // In cover style the content stays at x 0 and the pane slides over it;
                    // otherwise the content is pushed right by the visible pane width.
                    val contentX = if (coverStyle) 0 else animatedPaneWidthPx
                    val maskX = animatedPaneWidthPx
                    // Only split mode without cover style shrinks the content, for example 1000 −
                    // 150 = 850 px. In other cases the content keeps the full width, overflows to
                    // the right and is cut off by clipToBounds.
                    val contentWidth = if (!coverStyle && isSplitMode) {
                        totalWidth - animatedPaneWidthPx
                    } else {
                        totalWidth
                    }

                    // 1. Content
                    val contentPlaceables = contentMeasurables.map {
                        it.measure(
                            childConstraints.copy(
                                minWidth = contentWidth,
                                maxWidth = contentWidth,
                            )
                        )
                    }

                    // 2. Pane
                    val panePlaceables = paneMeasurables.map {
                        it.measure(
                            childConstraints.copy(
                                minWidth = paneWidthPx,
                                maxWidth = paneWidthPx,
                            )
                        )
                    }
                    
                    // Height: Max of content and pane, 0 if empty
                    val paneContentHeight = maxOf(
                        contentPlaceables.maxOfOrNull { it.height } ?: 0,
                        panePlaceables.maxOfOrNull { it.height } ?: 0
                    )
                    // With a bounded height this is the maximum height; otherwise it is the taller
                    // of content and pane.
                    val currentTotalHeight = boundedHeight(paneContentHeight)

                    // 3. Mask
                    val maskWidth = totalWidth - animatedPaneWidthPx
                    // The mask covers only the area to the right of the pane's visible edge, so
                    // the pane itself is never tinted.
                    val maskPlaceables = maskMeasurables.map {
                        it.measure(Constraints.fixed(width = maskWidth, height = currentTotalHeight))
                    }
                    
                    val iconPlaceables = iconMeasurables.map { 
                        // The icon is measured without constraints, so it keeps its own minimum
                        // button size.
                        it.measure(Constraints())
                    }
                    
                    return layout(totalWidth, currentTotalHeight) {
                        // 1. Content (Bottom)
                        contentPlaceables.forEach { it.placeRelative(contentX, 0) }
                        
                        // 2. Mask (Middle)
                        maskPlaceables.forEach { it.placeRelative(maskX, 0) }
                        
                        // 3. Pane (Top of Content/Mask)
                        panePlaceables.forEach { it.placeRelative(animatedPaneWidthPx - paneWidthPx, 0) }
                        
                        // 4. Icon (Top of Pane)
                        iconPlaceables.forEach {
                            // The icon stays at fixed margins from the top-start corner whatever
                            // the progress, and it is drawn last so it stays above the pane.
                            it.placeRelative(
                                SidePaneLayoutDefaults.ToggleIconMarginStart.roundToPx(),
                                SidePaneLayoutDefaults.ToggleIconMarginTop.roundToPx(),
                            )
                        }
                    }
                }
            }
        }
    )
}
