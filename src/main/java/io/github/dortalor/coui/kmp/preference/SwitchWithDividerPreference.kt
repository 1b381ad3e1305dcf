/*
 * Builds a preference row that pairs a BasicComponent with a trailing switch, the two separated by
 * a divider, and hands both as slots to WithDividerLayout. The public composable sends text,
 * colors, margins, card position and onClick to the main slot, and sends the switch state and
 * callback to a private trailing composable. The trailing part wraps the divider and Switch in a
 * Row with its own tap handler that flips the value, so taps there never reach onClick. The same
 * enabled flag reaches both slots.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput

import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.DividerDefaults
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.Switch
import io.github.dortalor.coui.kmp.basic.SwitchColors
import io.github.dortalor.coui.kmp.basic.SwitchDefaults
import io.github.dortalor.coui.kmp.preference.internal.WithDividerLayout
import io.github.dortalor.coui.kmp.preference.internal.WithDividerSeparator
import io.github.dortalor.coui.kmp.preference.internal.withDividerTrailingPadding
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic

/**
 * 一个带分隔线的组件：
 *
 * [BasicComponent] 右侧内嵌 [Switch]，两者之间以分隔线隔开。
 *
 * @param checked 是否开启开关。
 * @param onCheckedChange 点击开关时触发。
 * @param title 标题。
 * @param modifier 应用于组件的 [Modifier]。
 * @param onClick 事件回调。
 * @param titleColor 标题的颜色。
 * @param summary 内容的介绍。
 * @param summaryColor 内容介绍的颜色。
 * @param startAction 在标题前面的图标组件。
 * @param endActions 在标题后面的组件。
 * @param bottomAction 在卡片底部的组件。
 * @param switchColors 开关的颜色。
 * @param dividerColor 分隔符的颜色。
 * @param insideMargin 组件的内间距。
 * @param cardListPosition 当前组件在卡片列表中的位置。
 * @param holdDownState 组件是否处于持续按下状态。
 * @param enabled 此组件是否处于可启用状态。
 */
@Composable
fun SwitchWithDividerPreference(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    title: String,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    startAction: (@Composable () -> Unit)? = null,
    endActions: (@Composable RowScope.() -> Unit)? = null,
    bottomAction: (@Composable () -> Unit)? = null,
    switchColors: SwitchColors = SwitchDefaults.switchColors(),
    dividerColor: Color = DividerDefaults.dividerColor,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    holdDownState: Boolean = false,
    enabled: Boolean = true,
) {
    // onClick goes only to the main slot, while checked and onCheckedChange go only to the
    // trailing slot, so each half answers to its own callback.
    WithDividerLayout(
        main = {
            BasicComponent(
                title = title,
                summary = summary,
                startAction = startAction,
                endActions = endActions,
                bottomAction = bottomAction,
                titleColor = titleColor,
                summaryColor = summaryColor,
                onClick = onClick,
                holdDownState = holdDownState,
                enabled = enabled,
                insideMargin = insideMargin,
                cardListPosition = cardListPosition,
            )
        },
        trailing = {
            SwitchWithDividerTrailing(
                checked = checked,
                onCheckedChange = onCheckedChange,
                enabled = enabled,
                switchColors = switchColors,
                dividerColor = dividerColor,
            )
        },
        modifier = modifier,
    )
}

@Composable
private fun SwitchWithDividerTrailing(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean,
    switchColors: SwitchColors,
    dividerColor: Color,
) {
    // pointerInput below is keyed on Unit, so its gesture block is not restarted on recomposition.
    // Reading checked through this state gives the tap handler the latest value. For example,
    // after the caller sets checked to true, a later tap sends false instead of true again.
    val currentChecked by rememberUpdatedState(checked)
    // For the same reason, a tap calls whatever callback the caller passed most recently.
    val currentOnCheckedChange by rememberUpdatedState(onCheckedChange)
    // The haptic handle is wrapped the same way, so the long-lived gesture block uses the current
    // one.
    val currentCouiHaptic by rememberUpdatedState(rememberCouiHaptic())
    // When disabled, the plain Modifier replaces the pointerInput node and removes tap handling
    // entirely. Enabling again installs a fresh node.
    val tapModifier = if (enabled) {
        Modifier.pointerInput(Unit) {
            // A tap reports the inverted current value, so checked false produces
            // onCheckedChange(true), and then plays the switch haptic. The row never changes
            // checked itself, so the visible state moves only when the caller feeds the new value
            // back.
            detectTapGestures(
                onTap = {
                    currentOnCheckedChange(!currentChecked)
                    currentCouiHaptic(CouiHapticEffect.Switch)
                },
            )
        }
    } else {
        Modifier
    }

    // pointerInput comes before withDividerTrailingPadding in the chain, so its hit area covers
    // the bounds that result after that modifier, not just the inner content.
    Row(
        modifier = tapModifier.withDividerTrailingPadding(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Placing the divider first puts it to the left of the switch. Arrangement.Start packs
        // both from the row's start.
        WithDividerSeparator(color = dividerColor)
        // The Switch takes the raw checked and onCheckedChange, not the remembered copies, because
        // it reads them again on every recomposition.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            colors = switchColors,
            enabled = enabled,
        )
    }
}
