/*
 * Declares the snackbar's colors, the layout ids of its children, its spacing constants and the
 * Snackbar composable itself. Snackbar draws a Surface holding a Layout whose children carry
 * SnackbarSlot ids, so SnackbarMeasurePolicy can find each one whichever optional children are
 * present. The policy is handed the isVertical state, and Snackbar reads that state again to pick
 * its corner radius. Taps on the action and on the dismiss cross launch the suspending
 * SnackbarData calls on a remembered coroutine scope.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/** Colors of a [Snackbar]. */
@Immutable
data class SnackbarColors(
    val containerColor: Color,
    val contentColor: Color,
    val actionContentColor: Color,
    val dismissActionContentColor: Color,
)

/** The children of a [Snackbar], found by [SnackbarMeasurePolicy] through their layout id. */
internal enum class SnackbarSlot { Message, Icon, Action, Dismiss }

internal val SnackbarActionEndMargin = 16.dp
internal val SnackbarActionSpacing = 16.dp
internal val SnackbarIconSpacing = 12.dp
internal val SnackbarIconVerticalMargin = 8.dp
internal val SnackbarVerticalTopMargin = 14.dp
internal val SnackbarVerticalActionSpacing = 8.dp
internal val SnackbarVerticalActionBottomMargin = 12.dp

/**
 * Shows [data]'s message, with its action and a dismiss button when it has them; it grows to two
 * rows when the message does not fit beside them.
 */
@Composable
fun Snackbar(
    data: SnackbarData,
    modifier: Modifier = Modifier,
    colors: SnackbarColors = SnackbarDefaults.snackbarColors(),
) {
    val visuals = data.visuals
    val scope = rememberCoroutineScope()
    // Starts false, so the first frame uses the single-line radius. Because this state is read
    // during composition, any write to it from the measure policy recomposes the Surface with the
    // other radius.
    val isVertical = remember { mutableStateOf(false) }
    // Two rows, or no single-line radius set (Unspecified), both fall back to CornerRadius.
    val cornerRadius = if (isVertical.value || SnackbarDefaults.SingleLineCornerRadius == androidx.compose.ui.unit.Dp.Unspecified) {
        SnackbarDefaults.CornerRadius
    } else {
        SnackbarDefaults.SingleLineCornerRadius
    }
    // Keyed on visuals alone: a new message gets a new policy, while recompositions with the same
    // visuals keep the same policy object.
    val measurePolicy = remember(visuals) { SnackbarMeasurePolicy(SnackbarDefaults.InsideMargin, visuals, isVertical) }
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(cornerRadius),
        color = colors.containerColor,
        contentColor = colors.contentColor,
        shadowElevation = 6.dp,
    ) {
        // The children are matched to their places by layoutId rather than by order, so leaving
        // out the action or the dismiss button shifts nothing.
        Layout(
            content = {
                Text(visuals.message, Modifier.layoutId(SnackbarSlot.Message), color = colors.contentColor, style = SnackbarDefaults.textStyle())
                visuals.actionLabel?.let { label ->
                    Text(
                        label,
                        Modifier.layoutId(SnackbarSlot.Action).clickable { scope.launch { data.performAction() } },
                        color = colors.actionContentColor,
                        style = SnackbarDefaults.textStyle(),
                    )
                }
                if (visuals.withDismissAction) {
                    // The dismiss button is drawn rather than loaded. Its tap launches dismiss on
                    // the scope because dismiss suspends and cannot run in the click callback.
                    Canvas(
                        Modifier.layoutId(SnackbarSlot.Dismiss).size(SnackbarDefaults.IconSize).clickable { scope.launch { data.dismiss() } },
                    ) {
                        // A cross of two strokes, a third of the button wide.
                        val half = size.minDimension / 6
                        // Converted at the current density, so the stroke keeps the same visual
                        // weight on every screen.
                        val stroke = 1.5.dp.toPx()
                        // Each line runs from one corner of a square 2 × half wide to the opposite
                        // corner; in a 24 px box half is 4, so the cross spans 8 px.
                        drawLine(colors.dismissActionContentColor, center + Offset(-half, -half), center + Offset(half, half), stroke)
                        drawLine(colors.dismissActionContentColor, center + Offset(-half, half), center + Offset(half, -half), stroke)
                    }
                }
            },
            measurePolicy = measurePolicy,
        )
    }
}
