/*
 * Renders a preference category header whose trailing widget is a checkbox acting as a master
 * switch. Title, color, margin and title type go to PreferenceCategoryRow, and a Checkbox fills
 * its widget slot. A click becomes a two-way toggle that is reported through onStateChange. The
 * checkbox shows only the state the caller passes in, so the caller must store the new state for
 * the checkbox to change. The default title color and inside margin come from
 * CheckboxPreferenceCategoryDefaults, based on titleType and marginStartType.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.state.ToggleableState
import io.github.dortalor.coui.kmp.basic.Checkbox
import io.github.dortalor.coui.kmp.basic.CheckboxColors
import io.github.dortalor.coui.kmp.basic.CheckboxDefaults
import io.github.dortalor.coui.kmp.preference.internal.PreferenceCategoryRow

/**
 * 一个带标题和主开关复选框的偏好设置分类标题。
 *
 * @param checkboxColors 复选框的颜色配置。
 */
@Composable
public fun CheckboxPreferenceCategory(
    title: String,
    state: ToggleableState,
    onStateChange: (ToggleableState) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    titleType: PreferenceCategoryTitleType = PreferenceCategoryTitleType.Small,
    marginStartType: PreferenceCategoryMarginStartType = PreferenceCategoryMarginStartType.Large,
    titleColor: Color = CheckboxPreferenceCategoryDefaults.titleColor(titleType),
    checkboxColors: CheckboxColors = CheckboxDefaults.checkboxColors(),
    insideMargin: PaddingValues = CheckboxPreferenceCategoryDefaults.insideMargin(marginStartType),
) {
    // Keep the latest callback and state so the remembered click handler never goes stale
    val currentOnStateChange = rememberUpdatedState(onStateChange)
    val currentState = rememberUpdatedState(state)
    // The enabled flag reaches only the checkbox. This row itself is not given it.
    PreferenceCategoryRow(
        title = title,
        titleColor = titleColor,
        insideMargin = insideMargin,
        modifier = modifier,
        titleType = titleType,
        widget = {
            val onCheckedChange = remember(currentOnStateChange, currentState) {
                {
                    // Only On maps to Off, so both Off and Indeterminate map to On. For example, a
                    // partially checked group becomes fully checked on click.
                    val newState = if (currentState.value == ToggleableState.On) ToggleableState.Off else ToggleableState.On
                    // Both values are read through their State holders at click time. Because the
                    // remember keys are those stable holders, the lambda is built once yet still
                    // sees the newest state and callback.
                    currentOnStateChange.value(newState)
                }
            }
            Checkbox(
                state = state,
                onClick = onCheckedChange,
                modifier = Modifier.padding(vertical = CheckboxPreferenceCategoryDefaults.CheckboxVerticalPadding),
                colors = checkboxColors,
                enabled = enabled,
            )
        }
    )
}
