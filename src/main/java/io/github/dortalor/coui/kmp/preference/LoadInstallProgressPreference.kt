/*
 * Builds a preference row by handing the title, summary, colors, margins and click handling
 * straight to BasicComponent and adding a small InstallLoadProgress control in its end slot, after
 * the caller's end actions. The progress control has its own click handler, separate from the
 * row's onClick, but both use the same enabled flag. Unless given, cardListPosition comes from the
 * ambient LocalCardListPosition at the call site.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.InstallLoadProgressColors
import io.github.dortalor.coui.kmp.basic.InstallLoadProgressDefaults
import io.github.dortalor.coui.kmp.basic.InstallLoadProgress
import io.github.dortalor.coui.kmp.basic.InstallLoadState
import io.github.dortalor.coui.kmp.basic.InstallLoadStyle
import io.github.dortalor.coui.kmp.preference.internal.EndActionsSlot
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * With the defaults, the control starts in InstallLoadState.Idle at progress 0f. Both state and
 * progress are passed to InstallLoadProgress unchanged, so the caller updates them as the work
 * goes on.
 */
@Composable
fun LoadInstallProgressPreference(
    title: String,
    progressText: String,
    onProgressClick: () -> Unit,
    modifier: Modifier = Modifier,
    state: InstallLoadState = InstallLoadState.Idle,
    progress: Float = 0f,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    progressColors: InstallLoadProgressColors = InstallLoadProgressDefaults.installLoadProgressColors(),
    progressTextStyle: TextStyle = COUITheme.textStyles.buttonM,
    startAction: @Composable (() -> Unit)? = null,
    endActions: @Composable RowScope.() -> Unit = {},
    bottomAction: @Composable (() -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    onClick: (() -> Unit)? = null,
    holdDownState: Boolean = false,
    enabled: Boolean = true,
) {
    // onClick and holdDownState apply to the whole row, while onProgressClick only reaches the
    // progress control. Setting enabled to false disables both the row and the progress control.
    BasicComponent(
        modifier = modifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = startAction,
        // The progress control follows the caller's end actions in the same row
        endActions = {
            EndActionsSlot(spacing = 8.dp) {
                // The caller's actions are laid out by EndActionsSlot with 8.dp between them, kept
                // apart from the progress control.
                endActions()
            }
            InstallLoadProgress(
                text = progressText,
                onClick = onProgressClick,
                state = state,
                progress = progress,
                style = InstallLoadStyle.Small,
                enabled = enabled,
                colors = progressColors,
                textStyle = progressTextStyle,
            )
        },
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClick,
        holdDownState = holdDownState,
        enabled = enabled,
    )
}
