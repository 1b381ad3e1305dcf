package io.github.dortalor.coui.kmp.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidatePlacement
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.WindowInfo
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import io.github.dortalor.coui.kmp.basic.LocalPullToRefreshState
import kotlinx.coroutines.launch
import kotlin.math.round

/**
 * Layout modifier node that applies the overscroll offset of [effect] to its content.
 */
internal class COUIOverscrollEffectNode(
    val effect: COUIOverscrollEffect
) : LayoutModifierNode, CompositionLocalConsumerModifierNode, Modifier.Node() {
    // Last seen Density and WindowInfo, used to skip recomputing the scroll range when unchanged
    private var cachedDensity: Density? = null
    private var cachedWindowInfo: WindowInfo? = null

    override fun onAttach() {
        super.onAttach()

        // Sets the ranges before any callback below can start an animation that reads them.
        updateScrollRange()

        // Wire up cross-module dependencies
        effect.launchAnimation = { block -> coroutineScope.launch(block = block) }
        // currentValueOf is read on each call, so the latest composition local value is used.
        effect.getPullToRefreshState = { currentValueOf(LocalPullToRefreshState) }
        effect.getOverScrollState = { currentValueOf(LocalOverScrollState) }
        effect.invalidateNodePlacement = { invalidatePlacement() }
        // A pending animation may still call this after the node is detached; skip the haptic then.
        effect.performEdgeHaptic = { if (isAttached) performScrollEdgeHaptic() }
    }

    override fun onDetach() {
        super.onDetach()
        // Clear callbacks to release node references, allowing GC of the detached node
        effect.launchAnimation = null
        effect.getPullToRefreshState = null
        effect.getOverScrollState = null
        effect.invalidateNodePlacement = null
        effect.performEdgeHaptic = null
        // The callbacks are already null here, so resetAll cannot reach the detached node through
        // them.
        effect.resetAll()
    }

    private fun updateScrollRange() {
        val density = currentValueOf(LocalDensity)
        val windowInfo = currentValueOf(LocalWindowInfo)
        if (density == cachedDensity && windowInfo == cachedWindowInfo) return
        cachedDensity = density
        cachedWindowInfo = windowInfo
        // Ranges are the window container size in px; 800 dp at density 2.75 gives 2200 px.
        effect.scrollRangeV = density.run { windowInfo.containerDpSize.height.toPx() }
        effect.scrollRangeH = density.run { windowInfo.containerDpSize.width.toPx() }
    }

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints,
    ): MeasureResult {
        // Update scroll range; skipped when density and window info are unchanged
        updateScrollRange()
        val placeable = measurable.measure(constraints)
        return layout(placeable.width, placeable.height) {
            // The offsets are read in the layer block, so invalidatePlacement applies a new offset
            // without remeasuring.
            placeable.placeWithLayer(0, 0) {
                // Round offsets to the nearest whole pixel (ties to even)
                translationX = round(effect.offsetX.toDouble()).toFloat()
                translationY = round(effect.offsetY.toDouble()).toFloat()
                // Clips drawing to the placeable's own size, which moves with the translation.
                clip = true
            }
        }
    }
}
