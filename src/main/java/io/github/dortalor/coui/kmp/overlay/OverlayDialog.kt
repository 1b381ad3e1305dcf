package io.github.dortalor.coui.kmp.overlay

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize

import io.github.dortalor.coui.kmp.layout.DialogContentLayout
import io.github.dortalor.coui.kmp.layout.DialogDefaults
import io.github.dortalor.coui.kmp.utils.COUIPopupUtils

/**
 * Overlay 可见性受控的便捷入口。
 */
@Composable
fun OverlayDialog(
    show: Boolean,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    titleColor: androidx.compose.ui.graphics.Color = DialogDefaults.titleColor(),
    summary: String? = null,
    summaryColor: androidx.compose.ui.graphics.Color = DialogDefaults.summaryColor(),
    backgroundColor: androidx.compose.ui.graphics.Color = DialogDefaults.backgroundColor(),
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    outsideMargin: DpSize = DialogDefaults.outsideMargin,
    insideMargin: DpSize = DialogDefaults.insideMargin,
    defaultWindowInsetsPadding: Boolean = true,
    renderInRootScaffold: Boolean = true,
    maxWidth: Dp = DialogDefaults.maxWidth,
    largeScreen: Boolean? = null,
    cornerRadius: Dp? = null,
    materialStroke: Boolean = false,
    customContent: (@Composable () -> Unit)? = null,
    content: @Composable () -> Unit
) {
    // Every argument goes straight to DialogContentLayout; only popupHost adds behaviour,
    // wrapping the host content in COUIPopupUtils.DialogLayout with no enter or exit transition.
    // DialogLayout takes a state holder rather than a Boolean, so the holder is remembered and
    // keeps the same instance across recompositions. Each pass overwrites its value with the
    // latest `visible`. Creating a fresh holder on every pass would instead give DialogLayout a
    // different state object each recomposition.
    DialogContentLayout(
        show = show,
        titleColor = titleColor,
        summaryColor = summaryColor,
        backgroundColor = backgroundColor,
        outsideMargin = outsideMargin,
        insideMargin = insideMargin,
        popupHost = { visible, hostContent ->
            val stableState = remember { mutableStateOf(false) }
            stableState.value = visible
            COUIPopupUtils.DialogLayout(
                visible = stableState,
                enterTransition = EnterTransition.None,
                exitTransition = ExitTransition.None,
                enableWindowDim = false,
                enableAutoLargeScreen = false,
                renderInRootScaffold = renderInRootScaffold
            ) { hostContent() }
        },
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        title = title,
        summary = summary,
        enableWindowDim = enableWindowDim,
        onDismissRequest = onDismissRequest,
        onDismissFinished = onDismissFinished,
        defaultWindowInsetsPadding = defaultWindowInsetsPadding,
        maxWidth = maxWidth,
        largeScreen = largeScreen,
        cornerRadius = cornerRadius,
        materialStroke = materialStroke,
        customContent = customContent,
        content = content
    )
}
