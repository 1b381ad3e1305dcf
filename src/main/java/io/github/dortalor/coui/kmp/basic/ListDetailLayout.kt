/*
 * Switches between a one-pane and a two-pane list/detail layout based on the space it is given,
 * using the split test in ListDetailLayoutDefaults. Each pane is wrapped once in movable content,
 * so changing modes moves its composition and keeps its state instead of recreating it. In single
 * mode the list stays composed but is left unplaced while a detail exists, and the detail is drawn
 * in the same area. In split mode the list gets a clamped width, followed by a divider, and then
 * the detail or the empty placeholder fills the remaining width.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Dp

/**
 * 响应式双面板布局。
 *
 * 根据可用宽度与高度自动切换：
 * - Split（双面板）：[ListDetailLayoutDefaults.isSplitMode] 为真时。
 * - Single（单面板）：其余情况。
 *
 * [list] 在 Split 下始终渲染；在 Single 下作为初始面板使用，由调用方通过 [detail] 的存在性控制可见性。
 *
 * @param modifier Modifier.
 * @param listWidthFraction Split 下列表宽度占用该面板可用宽度的比例。
 * @param minListWidth 列表最小宽度。
 * @param maxListWidth 列表最大宽度。
 * @param dividerColor 分割线颜色。
 * @param dividerThickness 分割线宽度。
 * @param list 列表内容。Split 下始终渲染；Single 下仅当 [detail] 为空时可见。
 * @param detail 详情内容。为空时在 Single 下隐藏，在 Split 下显示 [emptyDetail]。
 * @param emptyDetail Split 下详情为空时显示的占位内容。
 */
@Composable
fun ListDetailLayout(
    list: @Composable () -> Unit,
    detail: (@Composable () -> Unit)?,
    modifier: Modifier = Modifier,
    listWidthFraction: Float = ListDetailLayoutDefaults.ListWidthFraction,
    minListWidth: Dp = ListDetailLayoutDefaults.MinListWidth,
    maxListWidth: Dp = ListDetailLayoutDefaults.MaxListWidth,
    dividerColor: Color = DividerDefaults.dividerColor,
    dividerThickness: Dp = ListDetailLayoutDefaults.DividerThickness,
    emptyDetail: @Composable () -> Unit = {},
) {
    val density = LocalDensity.current
    // The window height is the fallback for when the parent gives no height bound, such as inside
    // a vertical scroll.
    val boxWindowHeightPx = LocalWindowInfo.current.containerSize.height
    val windowHeight = with(density) { boxWindowHeightPx.toDp() }

    // The movable lambdas are remembered only once, so they read these updated states to always
    // call the latest list and detail passed in.
    val currentList by rememberUpdatedState(list)
    val currentDetail by rememberUpdatedState(detail)
    // Movable content keeps the panes' state when switching between single and split mode.
    val listContent = remember { movableContentOf { currentList() } }
    // When detail is null, the safe call composes nothing here.
    val detailContent = remember { movableContentOf { currentDetail?.invoke() } }

    BoxWithConstraints(modifier = modifier.clipToBounds()) {
        val availableWidth = maxWidth
        // An unbounded maxHeight would be infinite, so the window height is used instead to give
        // isSplitMode a finite value.
        val availableHeight = if (constraints.hasBoundedHeight) maxHeight else windowHeight
        val split = ListDetailLayoutDefaults.isSplitMode(
            width = availableWidth,
            height = availableHeight,
        )

        if (!split) {
            Box(modifier = Modifier.fillMaxSize()) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .placedIf(placed = detail == null),
                ) {
                    listContent()
                }
                if (detail != null) {
                    detailContent()
                }
            }
        } else {
            // Clamping runs in this order: fraction, then the max cap, then the min floor, then
            // the available width. For example, 800dp at a 0.4 fraction gives 320dp, and a 360dp
            // minimum raises it to 360dp. If only 300dp is available, the last cap brings it down
            // to 300dp, so the list never overflows.
            val listWidth = availableWidth
                .times(listWidthFraction)
                .coerceAtMost(maxListWidth)
                .coerceAtLeast(minListWidth)
                .coerceAtMost(availableWidth)

            Row(
                modifier = Modifier.fillMaxSize(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                Box(
                    modifier = Modifier
                        .width(listWidth)
                        .fillMaxHeight(),
                ) {
                    listContent()
                }
                VerticalDivider(
                    modifier = Modifier.fillMaxHeight(),
                    thickness = dividerThickness,
                    color = dividerColor,
                )
                // The weight gives the detail whatever width is left after the list and the
                // divider.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight(),
                ) {
                    if (detail != null) {
                        detailContent()
                    } else {
                        emptyDetail()
                    }
                }
            }
        }
    }
}

// Measures the content but only places it when [placed] is true, so it stays composed while hidden.
private fun Modifier.placedIf(placed: Boolean): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        // The node reports its full measured size either way, so the parent's layout does not
        // change. Content that is left unplaced is not drawn and gets no input.
        layout(placeable.width, placeable.height) {
            if (placed) placeable.place(0, 0)
        }
    }
