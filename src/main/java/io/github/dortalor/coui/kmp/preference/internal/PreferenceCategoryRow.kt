/*
 * Lays out a preference category header row: a title that shrinks to its text, then either an
 * optional icon or an optional badge beside it, and an optional widget at the end. The title type
 * is provided through a composition local so nested content can read it. The title type also picks
 * the title's text style, vertical margin, minimum height and icon spacing from
 * PreferenceCategoryDefaults.
 */
package io.github.dortalor.coui.kmp.preference.internal

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.Badge
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.preference.LocalPreferenceCategoryTitleType
import io.github.dortalor.coui.kmp.preference.PreferenceCategoryDefaults
import io.github.dortalor.coui.kmp.preference.PreferenceCategoryTitleType

private val TitleMarginEnd: Dp = 8.dp
private val WidgetFrameMarginStart: Dp = 8.dp

@Composable
fun PreferenceCategoryRow(
    title: String,
    titleColor: Color,
    insideMargin: PaddingValues,
    modifier: Modifier = Modifier,
    titleType: PreferenceCategoryTitleType = PreferenceCategoryTitleType.Small,
    titleIcon: (@Composable () -> Unit)? = null,
    titleBadge: String? = null,
    widget: (@Composable RowScope.() -> Unit)? = null,
) {
    // Wraps the whole row so the title, icon, badge and widget all read the same title type.
    CompositionLocalProvider(LocalPreferenceCategoryTitleType provides titleType) {
        val hasIcon = titleIcon != null
        // The icon takes priority: if both an icon and a badge are given, only the icon shows. A
        // null or empty badge string shows no badge.
        val showBadge = !hasIcon && !titleBadge.isNullOrEmpty()

        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(insideMargin),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // This weighted inner row takes all the width the widget does not use, which pushes
            // the widget to the row's end.
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // With fill = false the title takes only the width its text needs, up to the space
                // left, so the icon or badge sits right after it instead of at the far end.
                Text(
                    modifier = Modifier
                        .weight(
                            weight = 1f,
                            fill = false,
                        )
                        .padding(
                            horizontal = 0.dp,
                            vertical = PreferenceCategoryDefaults.titleVerticalMargin(titleType),
                        )
                        .heightIn(
                            min = PreferenceCategoryDefaults.titleMinHeight(titleType),
                        )
                        .wrapContentHeight()
                        .semantics { heading() },
                    text = title,
                    color = titleColor,
                    style = PreferenceCategoryDefaults.titleTextStyle(titleType),
                )
                if (hasIcon) {
                    Spacer(modifier = Modifier.width(PreferenceCategoryDefaults.titleIconSpacing(titleType)))
                    titleIcon()
                } else if (showBadge) {
                    Spacer(modifier = Modifier.width(PreferenceCategoryDefaults.TitleBadgeSpacing))
                    Badge(titleBadge ?: "")
                }
            }

            if (widget != null) {
                Spacer(
                    modifier = Modifier.width(
                        if (hasIcon || showBadge) {
                            WidgetFrameMarginStart
                        } else {
                            TitleMarginEnd + WidgetFrameMarginStart
                        },
                    ),
                )
                widget()
            }
        }
    }
}
