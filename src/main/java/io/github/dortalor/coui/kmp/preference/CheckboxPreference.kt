/*
 * Renders a checkbox preference row on top of BasicComponent, in which the whole row, not the
 * checkbox, handles clicks. The checkbox is display-only and mirrors `checked`. It sits in the
 * start slot or the end slot according to `checkboxLocation`, next to the caller's own start or
 * end content. A touch-down gives haptic feedback, and a click reports the inverted value through
 * `onCheckedChange`, unless the row is disabled or has no callback.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.Checkbox
import io.github.dortalor.coui.kmp.basic.CheckboxColors
import io.github.dortalor.coui.kmp.basic.CheckboxDefaults
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.preference.internal.StartActionSlot
import io.github.dortalor.coui.kmp.preference.internal.onTouchDown
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic

/**
 * 复选框偏好组件。
 *
 * @param title 组件标题
 * @param checked 是否被勾选，为 true 时表示勾选，false 时表示不勾选
 * @param onCheckedChange 状态改变回调函数，如果设置了 enabled 为 false 时，此函数将不会被调用
 * @param modifier 组件样式修改
 * @param titleColor 标题颜色
 * @param checkboxColors 已勾选和未勾选的颜色
 * @param summary 概述信息
 * @param summaryColor 概述信息颜色
 * @param startAction 起始处操作
 * @param endActions 结尾处操作
 * @param checkboxLocation 复选框位置
 * @param bottomAction 底部操作
 * @param insideMargin 组件内边距
 * @param enabled 组件是否启用
 */
@Composable
fun CheckboxPreference(
    title: String,
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    checkboxColors: CheckboxColors = CheckboxDefaults.checkboxColors(),
    startAction: @Composable (() -> Unit)? = null,
    endActions: @Composable (RowScope.() -> Unit)? = null,
    checkboxLocation: CheckboxLocation = CheckboxLocation.End,
    bottomAction: @Composable (() -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    holdDownState: Boolean = false,
    enabled: Boolean = true
) {
    // Holding the callback in updated state lets the remembered click lambda call the newest
    // callback without being rebuilt each time the caller passes a new lambda instance.
    val currentOnCheckedChange = rememberUpdatedState(onCheckedChange)
    val currentHaptic = rememberUpdatedState(rememberCouiHaptic())
    // This lambda is created once and reads `currentHaptic` on every call, so it always plays the
    // newest haptic handler with the Switch effect.
    val onTouchDown = remember { {
        currentHaptic.value(CouiHapticEffect.Switch)
        Unit
    } }
    // The haptic fires only when the row is enabled and has a callback, so disabled or read-only
    // rows give no touch feedback.
    val interactiveModifier = modifier.onTouchDown(
        enabled = enabled && onCheckedChange != null,
        onTouchDown = onTouchDown
    )
    // The start slot is null only when the checkbox is at End and there is no `startAction`.
    // Otherwise it is a row holding whichever of the two is present.
    val startActionCore: @Composable (() -> Unit)? =
        if (checkboxLocation == CheckboxLocation.Start || startAction != null) {
            {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // When both are present, the checkbox comes before the caller's start content.
                    if (checkboxLocation == CheckboxLocation.Start) {
                        CheckboxPreferenceStartAction(
                            checked = checked,
                            enabled = enabled,
                            checkboxColors = checkboxColors
                        )
                    }
                    if (startAction != null) {
                        // A weight of 1 with `fill = false` lets the caller's content shrink to
                        // the remaining width without forcing it to take that width.
                        StartActionSlot(
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .weight(1f, false),
                            endPadding = 5.dp,
                            content = startAction
                        )
                    }
                }
            }
        } else {
            null
        }
    // This slot is always passed. With the checkbox at Start and no `endActions`, it renders
    // nothing.
    val endActionsCore: @Composable RowScope.() -> Unit = {
        if (endActions != null) {
            Row(
                modifier = Modifier
                    .padding(end = 8.dp)
                    .align(Alignment.CenterVertically)
                    .weight(1f, false),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                endActions()
            }
        }

        if (checkboxLocation == CheckboxLocation.End) {
            CheckboxPreferenceEndAction(
                checked = checked,
                enabled = enabled,
                checkboxColors = checkboxColors
            )
        }
    }

    // Keying on `checked` and `enabled` rebuilds the lambda when either changes. For example, with
    // checked = true and enabled = true, it calls the callback with false. When enabled = false or
    // the callback is null, nothing is called.
    val onClickCore = remember(currentOnCheckedChange, enabled, checked) { {
        currentOnCheckedChange.value?.takeIf { enabled }?.invoke(!checked)
        Unit
    } }

    // `Role.Checkbox` tells accessibility services that the whole clickable row behaves as a
    // checkbox.
    BasicComponent(
        modifier = interactiveModifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = startActionCore,
        endActions = endActionsCore,
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        enabled = enabled,
        onClick = onClickCore,
        role = Role.Checkbox,
        holdDownState = holdDownState
    )
}

/**
 * 复选框起始位
 */
@Composable
private fun CheckboxPreferenceStartAction(
    checked: Boolean,
    enabled: Boolean,
    checkboxColors: CheckboxColors
) {
    // With a null `onClick` the checkbox takes no input of its own, so taps go to the row click.
    // `ToggleableState(checked)` maps true to On and false to Off.
    Checkbox(
        state = ToggleableState(checked),
        onClick = null,
        modifier = Modifier.padding(end = 5.dp),
        colors = checkboxColors,
        enabled = enabled
    )
}

/**
 * 复选框
 */
@Composable
private fun CheckboxPreferenceEndAction(
    checked: Boolean,
    enabled: Boolean,
    checkboxColors: CheckboxColors
) {
    // The trailing checkbox has no end padding, unlike the start variant, which needs 5dp to keep
    // a gap before the content that follows it.
    Checkbox(
        state = ToggleableState(checked),
        onClick = null,
        colors = checkboxColors,
        enabled = enabled
    )
}
