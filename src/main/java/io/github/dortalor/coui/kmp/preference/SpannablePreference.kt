/*
 * Renders a preference row with a headline title above a summary whose annotated text is drawn by
 * LinkText, all inside BasicComponent. Actions, margins, card position, click handling and the
 * enabled state go straight to BasicComponent, while the two text children choose their enabled or
 * disabled colors themselves.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString

import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.LinkText
import io.github.dortalor.coui.kmp.basic.LinkTextColors
import io.github.dortalor.coui.kmp.basic.LinkTextDefaults
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme

@Composable
fun SpannablePreference(
    title: String,
    summary: AnnotatedString,
    modifier: Modifier = Modifier,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    linkColors: LinkTextColors = LinkTextDefaults.linkTextColors(),
    startAction: @Composable (() -> Unit)? = null,
    endActions: @Composable (RowScope.() -> Unit)? = null,
    bottomAction: @Composable (() -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    onClick: (() -> Unit)? = null,
    holdDownState: Boolean = false,
    enabled: Boolean = true,
) {
    BasicComponent(
        modifier = modifier,
        startAction = startAction,
        endActions = endActions,
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClick,
        holdDownState = holdDownState,
        enabled = enabled,
    ) {
        // The title takes the enabled or disabled color from titleColor, using the same enabled
        // flag that is passed to BasicComponent.
        Text(
            text = title,
            color = if (enabled) titleColor.color else titleColor.disabledColor,
            style = COUITheme.textStyles.headlineXS,
        )
        // LinkText receives the enabled flag along with the summary color already picked from it,
        // and gets linkColors unchanged.
        LinkText(
            text = summary,
            enabled = enabled,
            color = if (enabled) summaryColor.color else summaryColor.disabledColor,
            linkColors = linkColors,
            style = COUITheme.textStyles.bodyS,
        )
    }
}
