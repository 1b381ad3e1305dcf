/*
 * Shows a preference row whose main part is a BasicComponent with title, summary and optional
 * actions, and whose trailing part is a radio mark set off by a divider, both placed by
 * WithDividerLayout. The two parts take separate inputs: onClick goes only to the main part, and
 * checked and onCheckedChange go only to the trailing mark. The enabled flag is passed to both, so
 * disabling the row disables the title area and the mark together. The row holds no checked state
 * of its own, so the caller must pass the updated checked value back in.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.DividerDefaults
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.RadioButton
import io.github.dortalor.coui.kmp.basic.RadioButtonColors
import io.github.dortalor.coui.kmp.basic.RadioButtonDefaults
import io.github.dortalor.coui.kmp.preference.internal.WithDividerLayout
import io.github.dortalor.coui.kmp.preference.internal.WithDividerSeparator
import io.github.dortalor.coui.kmp.preference.internal.withDividerTrailingPadding

/**
 * 带分隔线的标记组件
 */
@Composable
fun MarkWithDividerPreference(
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
    markColors: RadioButtonColors = RadioButtonDefaults.radioButtonColors(),
    dividerColor: Color = DividerDefaults.dividerColor,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    holdDownState: Boolean = false,
    enabled: Boolean = true,
) = WithDividerLayout(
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
            enabled = enabled,
        )
    },
    trailing = {
        MarkWithDividerTrailing(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            markColors = markColors,
            dividerColor = dividerColor,
        )
    },
    modifier = modifier,
)

/**
 * Builds the trailing area; the whole Row is one selectable target, so taps on the separator, the
 * padding or the mark all toggle the value.
 */
@Composable
private fun MarkWithDividerTrailing(
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean,
    markColors: RadioButtonColors,
    dividerColor: Color,
) {
    // Reading checked through State means the click lambda sees the value from the latest
    // composition when it runs; for example, checked = false makes a tap call
    // onCheckedChange(true).
    val requiredContent by rememberUpdatedState(checked)
    // The callback is held the same way, so a new lambda passed by the caller is the one invoked,
    // without rebuilding the modifier.
    val requiredOnChange by rememberUpdatedState(onCheckedChange)
    // Toggles the latest checked state through the latest callback
    val onClick = { requiredOnChange(!requiredContent) }
    // Because selectable comes before withDividerTrailingPadding, the padded area is inside the
    // tap target; indication = null means no press effect is drawn, and Role.RadioButton gives the
    // row radio semantics.
    Row(
        modifier = Modifier.selectable(
            selected = checked,
            onClick = onClick,
            enabled = enabled,
            role = Role.RadioButton,
            indication = null,
            interactionSource = null
        ).withDividerTrailingPadding(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Placed first in a Start-arranged Row, so the divider sits to the left of the mark.
        WithDividerSeparator(color = dividerColor)
        // Clicks are handled by the row's selectable modifier
        RadioButton(
            selected = checked,
            onClick = null,
            colors = markColors,
            enabled = enabled,
        )
    }
}
