package io.github.dortalor.coui.kmp.utils

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import kotlin.math.abs
import kotlin.math.max

/**
 * Uniformly enlarges the measurable area on the **outside** of this node by [overflow] on every
 * edge, and forwards the enlarged bounds to the measured child.
 *
 * This creates a paint area for effects applied later in the modifier chain (graphicsLayer {},
 * blur, shadows) without permanently inflating the layout. Must be placed **before** the
 * graphicsLayer modifier in the chain:
 *   layerOverflowOuter(24.dp).graphicsLayer { ... }
 */
fun Modifier.layerOverflowOuter(overflow: Dp): Modifier = if (overflow <= 0.dp) this else layout { measurable, constraints ->
    val o = overflow.roundToPx()
    // Offsetting grows both min and max by 2·o, so the child is measured o larger on every edge
    // than this node's incoming constraints.
    val enlarged = constraints.offset(horizontal = 2 * o, vertical = 2 * o)
    val placeable = measurable.measure(enlarged)
    // Reports the original size back. For example, with o = 24 px and a 148 px child, the parent
    // sees 100 px.
    val reportedW = placeable.width - 2 * o
    val reportedH = placeable.height - 2 * o
    layout(reportedW, reportedH) {
        // Placing at (-o, -o) spreads the extra area equally past all four edges.
        placeable.place(-o, -o)
    }
}

/**
 * Uniformly insets this node by [overflow] on every edge: the child is measured with the shrunk
 * constraints and placed at ([overflow], [overflow]), while the node itself also growing by
 * [overflow] on every edge. Counterpart of [layerOverflowOuter], used on the **inside** of
 * effects so the reported bounds grow back to the size of the content.
 */
fun Modifier.layerOverflowInner(overflow: Dp): Modifier = if (overflow <= 0.dp) this else layout { measurable, constraints ->
    val o = overflow.roundToPx()
    // This undoes the outer enlargement, so the content is measured against the caller's original
    // constraints.
    val shrunk = constraints.offset(horizontal = -2 * o, vertical = -2 * o)
    val placeable = measurable.measure(shrunk)
    val reportedW = placeable.width + 2 * o
    val reportedH = placeable.height + 2 * o
    layout(reportedW, reportedH) {
        // Centers the content inside the enlarged layer.
        placeable.place(o, o)
    }
}

/**
 * [Modifier.graphicsLayer] whose layer is enlarged by [overflow] on every edge.
 *
 * What it does:
 * - Enlarges the **drawing/compositing area** by [overflow] so effects set in [block]
 *   (for example `blur/shadow`) can paint beyond bounds.
 * - **Does not change the reported layout bounds**.
 * - **Adjusts transform origin** so the view's visual pivot stays at the caller's original
 *   values.
 */
fun Modifier.graphicsLayerWithOverflow(
    overflow: Dp,
    block: GraphicsLayerScope.() -> Unit,
): Modifier = if (overflow <= 0.dp) {
    graphicsLayer(block)
} else {
    layerOverflowOuter(overflow)
        .graphicsLayer {
            // The block runs first, so the pivot read below is the one it set.
            block()

            // This must round the same way as the layout modifiers, or the pivot drifts by a
            // pixel.
            val o = overflow.roundToPx().toFloat()
            val layerW = size.width
            val layerH = size.height
            // Size is zero before the layer is measured, and this check keeps the division below
            // from running then.
            if (layerW > 0f && layerH > 0f) {
                // Map the pivot given for the content area onto the enlarged layer.
                val contentW = layerW - 2f * o
                val contentH = layerH - 2f * o
                val fx = transformOrigin.pivotFractionX
                val fy = transformOrigin.pivotFractionY
                // Example: with o = 24, layerW = 148 and fx = 0.5, the pivot is (50 + 24) / 148 =
                // 0.5. With fx = 0 it is 24 / 148, the content's left edge.
                transformOrigin = TransformOrigin(
                    pivotFractionX = (fx * contentW + o) / layerW,
                    pivotFractionY = (fy * contentH + o) / layerH,
                )
            }
        }
        .layerOverflowInner(overflow)
}

/**
 * The blur-radius -> visual-reach ratio used by [Shadow.layerOverflow].
 */
private const val SHADOW_REACH_PER_RADIUS = 1.75f

/**
 * Conservative upper bound, in Dp, of how far [this] shadow paints outside its source geometry:
 * the blur radius scaled by [SHADOW_REACH_PER_RADIUS], plus the spread, plus the larger of the
 * absolute offsets on either axis.
 */
fun Shadow.layerOverflow(): Dp = Dp(
    value = radius.value * SHADOW_REACH_PER_RADIUS +
        spread.value +
        max(abs(offset.x.value), abs(offset.y.value)),
)
