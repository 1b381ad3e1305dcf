/*
 * Draws a bottom sheet's drag handle and lays out the row beneath it with a title and two optional
 * actions. The handle is painted in the draw phase. A press highlight, faded by an Animatable
 * progress value, is drawn first, and a horizontally centred bar is drawn over it. Because that
 * value is read only while drawing, changes to it repaint the handle without recomposing the
 * sheet's content. The title row's measure policy needs exactly three children in the order start
 * action, end action, title, and it keeps the title centred on the full width so that it never
 * overlaps either action.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme

/** 动作区域的固定高度与边距规范。 */
private val TitleRowMinHeight = 48.dp
private val TitleRowPaddingStart = 12.dp
private val TitleRowPaddingEnd = 16.dp
private val TitlePaddingVertical = 8.dp

private val DragHandleBarPaddingTop = 8.dp
private val DragHandleBarWidth = 36.dp
private val DragHandleBarHeight = 5.dp
private val DragHandleBarCornerRadius = 2.5.dp

/**
 * The corner radius is half the height, so the highlight is drawn as a pill; the bar's 2.5dp
 * radius on its 5dp height does the same.
 */
private val DragHandlePressHeight = 20.dp
private val DragHandlePressCornerRadius = 10.dp

/** 将独立的状态驱动 Modifier 下沉到 Canvas 的绘制阶段，避免弹窗内容发生连带的主动重组。 */
internal fun Modifier.DragHandleArea(
    barColor: Color,
    pressColor: Color,
    pressProgressState: Animatable<Float, AnimationVector1D>,
) = this.then(
    Modifier.drawBehind {
        // Dp values are converted on every draw, so they follow the current density.
        val marginTopPx = DragHandleMarginTop.toPx()
        val pressWidthPx = DragHandlePressWidth.toPx()
        // This centres the highlight: with a width of 360px and a highlight width of 100px, the
        // left edge is at 130px.
        val pressLeftX = (size.width - pressWidthPx) / 2f
        val pressAlpha = pressProgressState.value

        // At zero progress nothing is drawn, so the idle state costs only the bar.
        if (pressAlpha > 0f) {
            val pressHeightPx = DragHandlePressHeight.toPx()
            val cornerRadiusPx = DragHandlePressCornerRadius.toPx()
            // 将按压高亮裁切在拖拽区域内。
            clipRect(pressLeftX, marginTopPx, pressLeftX + pressWidthPx, marginTopPx + DragHandleLayoutHeight.toPx()) {
                drawRoundRect(
                    color = pressColor.copy(alpha = pressColor.alpha * pressAlpha),
                    topLeft = Offset(pressLeftX, marginTopPx),
                    size = Size(pressWidthPx, pressHeightPx),
                    cornerRadius = CornerRadius(cornerRadiusPx, cornerRadiusPx)
                )
            }
        }

        // 绘制水平居中的拉条。
        val barWidthPx = DragHandleBarWidth.toPx()
        val barHeightPx = DragHandleBarHeight.toPx()
        val barCornerRadiusPx = DragHandleBarCornerRadius.toPx()
        val barLeftX = (size.width - barWidthPx) / 2f
        // The bar sits 8dp below the same top margin that the highlight starts from.
        val barTopY = marginTopPx + DragHandleBarPaddingTop.toPx()

        // The bar is drawn after the highlight, so it stays on top of it.
        drawRoundRect(
            color = barColor,
            topLeft = Offset(barLeftX, barTopY),
            size = Size(barWidthPx, barHeightPx),
            cornerRadius = CornerRadius(barCornerRadiusPx, barCornerRadiusPx)
        )
    }
)

/** 标题与左右动作的布局，标题居中并保证最小高度。 */
@Composable
internal fun TitleAndActionsRow(
    title: String?,
    startAction: (@Composable () -> Unit)?,
    endAction: (@Composable () -> Unit)?,
) {
    // The policy has no remember keys and captures no parameters, so a single instance serves
    // every recomposition.
    val measurePolicy = remember {
        MeasurePolicy { measurables, constraints ->
            // 子项顺序：起始动作、结束动作、标题。
            val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
            // These indices rely on the content always emitting three Boxes, even when an action
            // or the title is null.
            val startPlaceable = measurables[0].measure(looseConstraints)
            val endPlaceable = measurables[1].measure(looseConstraints)
            // Reserving the wider side on both edges keeps the title centred: with a max width of
            // 300, a start of 40 and an end of 60, the title gets up to 180.
            val sideWidth = maxOf(startPlaceable.width, endPlaceable.width)
            // This is clamped to zero when the two actions alone fill the width.
            val titleMaxWidth = if (constraints.hasBoundedWidth) {
                (constraints.maxWidth - sideWidth * 2).coerceAtLeast(0)
            } else {
                constraints.maxWidth
            }
            val titlePlaceable = measurables[2].measure(looseConstraints.copy(maxWidth = titleMaxWidth))
            val width = if (constraints.hasBoundedWidth) {
                constraints.maxWidth
            } else {
                sideWidth * 2 + titlePlaceable.width
            }
            // The minimum height includes the 48dp from heightIn, because the padding below is
            // horizontal only.
            val height = maxOf(
                constraints.minHeight,
                startPlaceable.height,
                endPlaceable.height,
                titlePlaceable.height
            )
            layout(width, height) {
                // placeRelative mirrors positions in right-to-left layouts, so the start action
                // moves to the right edge.
                startPlaceable.placeRelative(0, (height - startPlaceable.height) / 2)
                endPlaceable.placeRelative(width - endPlaceable.width, (height - endPlaceable.height) / 2)
                // A 180-wide title in a width of 300 is placed at x = 60, clear of the 60-wide
                // side slots.
                titlePlaceable.placeRelative(
                    (width - titlePlaceable.width) / 2,
                    (height - titlePlaceable.height) / 2
                )
            }
        }
    }
    Layout(
        content = {
            Box {
                startAction?.invoke()
            }
            Box {
                endAction?.invoke()
            }
            Box {
                // A null title leaves an empty Box, which measures zero and reserves no space.
                if (title != null) {
                    Text(
                        text = title,
                        modifier = Modifier.padding(vertical = TitlePaddingVertical),
                        color = COUITheme.colorScheme.labelPrimary,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = COUITheme.textStyles.headlineS
                    )
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = TitleRowMinHeight)
            .padding(start = TitleRowPaddingStart, end = TitleRowPaddingEnd),
        measurePolicy = measurePolicy
    )
}
