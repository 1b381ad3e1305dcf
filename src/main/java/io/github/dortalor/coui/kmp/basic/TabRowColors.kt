package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * Colors used by tab rows.
 *
 * @property backgroundColor container color for the unselected content
 * @property contentColor content color for the unselected content
 * @property selectedBackgroundColor container color for the selected content
 * @property selectedContentColor content color for the selected content
 * @property disabledContentColor content color for disabled tab
 * @property disabledSelectedBackgroundColor container color for the selected content of a disabled tab
 */
@Immutable
data class TabRowColors(
    private val backgroundColor: Color,
    private val contentColor: Color,
    private val selectedBackgroundColor: Color,
    private val selectedContentColor: Color,
    private val disabledContentColor: Color = Color.Unspecified,
    private val disabledSelectedBackgroundColor: Color = Color.Unspecified
) {
    /**
     * Returns the containerColor that represents the container color
     * based on whether the row is [selected] or not.
     *
     * @param selected whether the row is selected
     */
    internal fun backgroundColor(
        selected: Boolean
    ): Color = if (selected) selectedBackgroundColor else backgroundColor

    /**
     * Returns the content color based on whether the row is [selected] or not.
     *
     * @param selected whether the row is selected
     */
    internal fun contentColor(
        selected: Boolean
    ): Color = if (selected) selectedContentColor else contentColor

    /**
     * Color.Unspecified counts as "not given" and falls back to the unselected content color, so
     * an instance built without disabled colors still has a usable disabled text color.
     */
    internal fun disabledContentColor(): Color =
        disabledContentColor.takeUnless { it == Color.Unspecified } ?: contentColor

    /**
     * Same fallback for the indicator: an unspecified disabled color reuses the enabled selected
     * background.
     */
    internal fun disabledIndicatorColor(): Color =
        disabledSelectedBackgroundColor.takeUnless { it == Color.Unspecified } ?: selectedBackgroundColor
}
