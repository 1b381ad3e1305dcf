package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.ProgressIndicatorDefaults
import io.github.dortalor.coui.kmp.basic.RotatingProgressIndicator
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * A preference widget for displaying titles, status text or icons, and loading indicators.
 *
 * The widget alternates between the following modes:
 * 1. Status text/icon (when [switching] is false and content is present).
 * 2. Loading indicator (when [switching] is true).
 * 3. Empty (when [switching] is false and content is absent).
 *
 * @param title Main title text.
 * @param modifier Modifier chain for styling and layout customization.
 * @param status Optional secondary status text.
 * @param switching Whether to show the loading indicator, overriding status/content.
 * @param statusIcon Optional icon to display instead of the [status] text.
 * @param titleColor Colour configuration for the [title].
 * @param summary Optional description shown under the title.
 * @param summaryColor Colour configuration for the [summary].
 * @param statusColor Colour to apply to [status] text.
 * @param indicatorColor Color for the loading indicator.
 * @param indicatorSize Loading indicator size.
 * @param startAction Optional composable drawn at the start (leading) of the widget.
 * @param bottomAction Optional composable placed below the title/summary region.
 * @param insideMargin Internal padding.
 * @param cardListPosition Rounded-corner position in a card stack.
 * @param onClick Optional click handler.
 * @param holdDownState Whether the widget is in a pressed state.
 * @param enabled Whether the widget accepts input.
 */
@Composable
fun StatusSwitchingPreference(
    title: String,
    modifier: Modifier = Modifier,
    status: String? = null,
    switching: Boolean = false,
    statusIcon: (@Composable () -> Unit)? = null,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    statusColor: Color = StatusSwitchingPreferenceDefaults.statusColor(),
    indicatorColor: Color = ProgressIndicatorDefaults.rotatingProgressIndicatorColor(),
    indicatorSize: Dp = ProgressIndicatorDefaults.defaultRotatingProgressIndicatorSize,
    startAction: (@Composable () -> Unit)? = null,
    bottomAction: (@Composable () -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    onClick: (() -> Unit)? = null,
    holdDownState: Boolean = false,
    enabled: Boolean = true
) {
    // 没有任何可显示内容时不生成 endActions
    val endActions: (@Composable RowScope.() -> Unit)? = if (switching || statusIcon != null || status != null) {
        {
            // The lambda has a RowScope receiver because StatusSwitchingWidget needs it for
            // Modifier.weight.
            StatusSwitchingWidget(
                status = status,
                switching = switching,
                statusIcon = statusIcon,
                statusColor = statusColor,
                indicatorColor = indicatorColor,
                indicatorSize = indicatorSize
            )
        }
    } else {
        // With nothing to show, no end slot is passed. This keeps the padded, empty Row from
        // adding a gap after the title.
        null
    }

    // 调用 BasicComponent，传入处理好的内容
    BasicComponent(
        modifier = modifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = startAction,
        endActions = endActions,
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClick,
        holdDownState = holdDownState,
        enabled = enabled
    )
}

/**
 * 内部辅助函数，将 Widget 的渲染逻辑（Row, RotatingProgressIndicator, Text）
 * 从状态处理逻辑中分离出来。
 *
 * 它接收 RowScope 作为接收者，以便我们可以使用 Modifier.weight()。
 */
@Composable
private fun RowScope.StatusSwitchingWidget(
    status: String?,
    switching: Boolean,
    statusIcon: (@Composable () -> Unit)?,
    statusColor: Color,
    indicatorColor: Color,
    indicatorSize: Dp
) {
    // 核心逻辑：只渲染 Widget 本身。
    // 是否渲染这个容器由调用方根据参数决定。

    val startPadding = (StatusSwitchingPreferenceDefaults.WidgetMarginStart - BasicComponentDefaults.endActionsSpacing).coerceAtLeast(0.dp)
    // The start padding is WidgetMarginStart minus EndActionsSpacing, so that together with
    // EndActionsSpacing the gap before the widget adds up to WidgetMarginStart. It is clamped at
    // zero in case the spacing is the larger of the two. weight(1f, false) lets the row shrink to
    // its content but never take more than the space left, so a long status ellipsizes instead of
    // pushing the title aside.
    Row(
        modifier = Modifier
            .padding(start = startPadding)
            .weight(1f, false),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Precedence is switching, then statusIcon, then status. A visible icon or text is hidden
        // while switching is true.
        if (switching) {
            // 状态 2：加载中
            val indicatorRingDiameterRatio =
                ProgressIndicatorDefaults.defaultRotatingProgressIndicatorRingDiameter / ProgressIndicatorDefaults.defaultRotatingProgressIndicatorSize
            // Both ratios are Dp divided by Dp, which gives a plain Float, so ring diameter and
            // stroke width scale with a custom indicatorSize. For example, a ratio of 0.5 with
            // indicatorSize 40.dp gives 20.dp. With the default size, the default diameter and
            // stroke come back unchanged.
            val indicatorStrokeWidthRatio =
                ProgressIndicatorDefaults.defaultRotatingProgressIndicatorStrokeWidth / ProgressIndicatorDefaults.defaultRotatingProgressIndicatorSize
            RotatingProgressIndicator(
                color = indicatorColor,
                size = indicatorSize,
                ringDiameter = indicatorSize * indicatorRingDiameterRatio,
                strokeWidth = indicatorSize * indicatorStrokeWidthRatio
            )
        } else if (statusIcon != null) {
            // 状态 1：有图标
            Box(contentAlignment = Alignment.Center) {
                // The Box centres an icon of any size on the row's vertical centre line.
                statusIcon()
            }
        } else if (status != null) {
            // 状态 1：有文本
            Text(
                text = status,
                color = statusColor,
                style = COUITheme.textStyles.bodyM,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}
