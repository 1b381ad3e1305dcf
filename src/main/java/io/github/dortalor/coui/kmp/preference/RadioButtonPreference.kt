/*
 * Builds a single-choice preference row by handing title, summary, layout and click handling to
 * BasicComponent, and places a RadioButton either at the start of the row or after the end
 * actions, depending on radioButtonLocation. The row owns the interaction: each RadioButton gets a
 * null onClick, so a tap anywhere on the row goes through one handler that is exposed with
 * Role.RadioButton semantics. The two private helpers differ only in padding. The caller supplies
 * selected and updates it, typically from onClick.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.RadioButton
import io.github.dortalor.coui.kmp.basic.RadioButtonColors
import io.github.dortalor.coui.kmp.basic.RadioButtonDefaults
import io.github.dortalor.coui.kmp.preference.internal.StartActionSlot

/**
 * RadioButtonPreference 组件。
 * 将 BasicComponent 与 RadioButton 结合，提供单选交互体验。
 *
 * 注意：
 * - `startAction` 是槽位内容；
 * - `radioButtonLocation` 决定 RadioButton 放置位置；
 * - 当需要“RadioButton 永远在右侧，同时 endActions 在其左侧”时，请将 `endActions = { ... }`
 *   并且设置 `radioButtonLocation = RadioButtonLocation.End`。
 */
@Composable
fun RadioButtonPreference(
    title: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    radioButtonColors: RadioButtonColors = RadioButtonDefaults.radioButtonColors(),
    startAction: @Composable (() -> Unit)? = null,
    endActions: @Composable (RowScope.() -> Unit)? = null,
    radioButtonLocation: RadioButtonLocation = RadioButtonLocation.Start,
    bottomAction: @Composable (() -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    holdDownState: Boolean = false,
    enabled: Boolean = true
) {
    // rememberUpdatedState always reads the newest onClick, so the remembered lambda below never
    // calls a stale callback, even when the caller passes a new lambda on each recomposition.
    val onClickState = rememberUpdatedState(onClick)
    // clickAction is rebuilt only when enabled changes, and it checks enabled itself, so the
    // callback is skipped whenever enabled is false, however BasicComponent treats its own enabled
    // flag.
    val clickAction = remember(onClickState, enabled) { { if (enabled) onClickState.value() } }

    BasicComponent(
        modifier = modifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = if (radioButtonLocation == RadioButtonLocation.Start || startAction != null) {
            {
                // The radio is emitted before startAction, so with Start location the row reads
                // radio, then slot content, then the title.
                Row {
                    if (radioButtonLocation == RadioButtonLocation.Start) {
                        RadioButtonPreferenceStartAction(
                            selected = selected,
                            enabled = enabled,
                            colors = radioButtonColors
                        )
                    }
                    if (startAction != null) {
                        StartActionSlot(
                            // 使用 weight 在水平 Row 中占用剩余空间
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .weight(1f, fill = false),
                            endPadding = 5.dp
                        ) {
                            // fill = false above caps the slot at the leftover width without
                            // stretching it, so a short startAction stays its natural size.
                            startAction.invoke()
                        }
                    }
                }
            }
        } else {
            // With End location and no startAction, BasicComponent receives no start slot at all,
            // rather than an empty Row.
            null
        },
        endActions = {
            if (endActions != null) {
                // In a Compose Row, weighted children are measured after unweighted ones, so the
                // RadioButton after this Row gets its width first and endActions shrink into what
                // remains. The 8.dp end padding separates them from the radio.
                Row(
                    modifier = Modifier
                        .padding(end = 8.dp)
                        .align(Alignment.CenterVertically)
                        .weight(1f, fill = false)
                ) {
                    endActions()
                }
            }
            if (radioButtonLocation == RadioButtonLocation.End) {
                // This is emitted after the endActions Row, so with End location the radio is
                // always the rightmost element.
                RadioButtonPreferenceEndAction(
                    selected = selected,
                    enabled = enabled,
                    colors = radioButtonColors
                )
            }
        },
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = clickAction,
        enabled = enabled,
        role = Role.RadioButton,
        holdDownState = holdDownState
    )
}

/**
 * Start-position radio with 5.dp end padding separating it from the startAction slot; its null
 * onClick leaves selection to the row's click.
 */
@Composable
private fun RadioButtonPreferenceStartAction(
    selected: Boolean,
    enabled: Boolean,
    colors: RadioButtonColors
) {
    RadioButton(
        selected = selected,
        onClick = null,
        modifier = Modifier.padding(end = 5.dp),
        colors = colors,
        enabled = enabled
    )
}

/**
 * End-position radio with no padding of its own, because the endActions Row before it already adds
 * 8.dp on its end side.
 */
@Composable
private fun RadioButtonPreferenceEndAction(
    selected: Boolean,
    enabled: Boolean,
    colors: RadioButtonColors
) {
    RadioButton(
        selected = selected,
        onClick = null,
        colors = colors,
        enabled = enabled
    )
}
