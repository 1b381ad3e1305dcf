/*
 * Builds a clickable preference row that passes every setting straight to BasicComponent except
 * endActions, which it wraps so a right-pointing arrow icon always follows the caller's trailing
 * content. JumpArrowEndAction draws the arrow, tinting the ArrowRight icon with a color from
 * ArrowPreferenceDefaults.endActionColors chosen by the same enabled flag the row receives.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.icon.COUIIcons
import io.github.dortalor.coui.kmp.icon.basic.ArrowRight

@Composable
fun ArrowPreference(
    title: String,
    modifier: Modifier = Modifier,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    startAction: (@Composable () -> Unit)? = null,
    endActions: @Composable RowScope.() -> Unit = {},
    bottomAction: (@Composable () -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    onClick: (() -> Unit)? = null,
    holdDownState: Boolean = false,
    enabled: Boolean = true,
    selected: Boolean = false,
    startBadge: Boolean = false,
    endBadgeCount: Int? = null,
    endIcon: (@Composable () -> Unit)? = null,
) {
    // Only endActions is altered; weight(1f, fill = false) on the inner Row lets it take at most
    // the space left after the unweighted arrow is measured, so long trailing content shrinks
    // instead of pushing the arrow out.
    BasicComponent(
        modifier = modifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = startAction,
        endActions = {
            Row(
                modifier = Modifier
                    .padding(end = 4.dp)
                    .align(Alignment.CenterVertically)
                    .weight(1f, fill = false),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Runs the caller's content with the inner Row as its receiver, so any weight or
                // align it uses applies there.
                endActions()
            }
            JumpArrowEndAction(enabled = enabled)
        },
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClick,
        holdDownState = holdDownState,
        enabled = enabled,
        selected = selected,
        startBadge = startBadge,
        endBadgeCount = endBadgeCount,
        endIcon = endIcon,
    )
}

/**
 * As a RowScope extension it can only be placed inside a Row, which supplies the align used on the
 * image.
 */
@Composable
fun RowScope.JumpArrowEndAction(
    enabled: Boolean,
) {
    val tintColor = ArrowPreferenceDefaults.endActionColors()
    // Keyed on both the color set and enabled, so the tint filter is rebuilt only when one of them
    // changes.
    val colorFilter = remember(tintColor, enabled) {
        ColorFilter.tint(tintColor.color(enabled = enabled))
    }
    Image(
        imageVector = COUIIcons.Basic.ArrowRight,
        contentDescription = null,
        modifier = Modifier
            .size(width = 12.dp, height = 24.dp)
            .align(Alignment.CenterVertically),
        colorFilter = colorFilter,
    )
}
