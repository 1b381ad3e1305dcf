/*
 * Renders a preference row split into a main area and a trailing checkbox area that the layout
 * separates with a divider. The public composable fills the main slot with BasicComponent and the
 * trailing slot with a private toggleable row. Checked state is hoisted: the row keeps no state,
 * so onCheckedChange receives the new value and the caller must pass it back as checked for the
 * checkbox to change. Tapping the main area goes to onClick, while tapping the trailing area
 * toggles the checkbox.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.selection.toggleable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.state.ToggleableState
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.Checkbox
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.CheckboxColors
import io.github.dortalor.coui.kmp.basic.CheckboxDefaults
import io.github.dortalor.coui.kmp.basic.DividerDefaults
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.preference.internal.WithDividerLayout
import io.github.dortalor.coui.kmp.preference.internal.WithDividerSeparator
import io.github.dortalor.coui.kmp.preference.internal.withDividerTrailingPadding

/**
 * 带复选框命令的偏好设置项（带分割线）。
 */
@Composable
fun CheckboxWithDividerPreference(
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
    checkboxColors: CheckboxColors = CheckboxDefaults.checkboxColors(),
    dividerColor: Color = DividerDefaults.dividerColor,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    holdDownState: Boolean = false,
    enabled: Boolean = true
) {
    // The same enabled flag reaches both slots, so disabling the preference blocks both onClick
    // and toggling. The caller's modifier is applied only to the outer layout, not to either slot.
    WithDividerLayout(
        main = {
            BasicComponent(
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
        },
        trailing = {
            CheckboxWithDividerTrailing(
                checked = checked,
                onCheckedChange = onCheckedChange,
                enabled = enabled,
                checkboxColors = checkboxColors,
                dividerColor = dividerColor
            )
        },
        modifier = modifier
    )
}

/**
 * 分割线右侧的复选框区域，整个区域可切换选中状态。
 */
@Composable
private fun CheckboxWithDividerTrailing(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean,
    checkboxColors: CheckboxColors,
    dividerColor: Color
) {
    // The whole trailing row is the click target, with Role.Checkbox for accessibility and no
    // indication, so taps show no ripple. toggleable comes before withDividerTrailingPadding in
    // the chain, so it covers the row's outer bounds, including any space that modifier adds.
    Row(
        modifier = Modifier
            .toggleable(
                value = checked,
                interactionSource = null,
                indication = null,
                enabled = enabled,
                role = Role.Checkbox,
                onValueChange = onCheckedChange
            )
            .withDividerTrailingPadding(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With Arrangement.Start the separator is placed first, at the row's left edge, and the
        // checkbox follows it.
        WithDividerSeparator(color = dividerColor)
        // onClick is null so the checkbox does not handle taps itself and only the row's
        // toggleable fires onCheckedChange. ToggleableState(checked) maps true to On and false to
        // Off, so the checkbox never shows Indeterminate.
        Checkbox(
            state = ToggleableState(checked),
            onClick = null,
            enabled = enabled,
            colors = checkboxColors
        )
    }
}
