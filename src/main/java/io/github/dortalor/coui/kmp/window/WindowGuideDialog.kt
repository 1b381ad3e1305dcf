/*
 * Shows a multi-page guide dialog in its own platform Dialog window instead of inside the caller's
 * layout. It takes the largest top inset among the status bar, caption bar and display cutout,
 * then passes it as topInset to GuideDialogContentLayout. The layout also receives a popupHost
 * lambda, which opens the Dialog only while visible is true and draws the layout's content inside
 * it. Dismiss requests from the window go to whichever onDismissRequest is current.
 */
package io.github.dortalor.coui.kmp.window

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog

import io.github.dortalor.coui.kmp.layout.DialogDefaults
import io.github.dortalor.coui.kmp.layout.GuideDialogColors
import io.github.dortalor.coui.kmp.layout.GuideDialogContentLayout
import io.github.dortalor.coui.kmp.layout.GuideDialogDefaults
import io.github.dortalor.coui.kmp.layout.GuideDialogPage
import io.github.dortalor.coui.kmp.utils.RemovePlatformDialogDefaultEffects
import io.github.dortalor.coui.kmp.utils.WindowNavigationEventScope
import io.github.dortalor.coui.kmp.utils.platformDialogProperties

/**
 * GuideDialog hosted in a platform [Dialog].
 *
 * Reuses the shared guide dialog layout while swapping the host mechanism.
 */
@Composable
fun WindowGuideDialog(
    show: Boolean,
    pages: List<GuideDialogPage>,
    onStart: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    onSkip: (() -> Unit)? = null,
    onNext: ((Int) -> Unit)? = null,
    onDismissRequest: (() -> Unit)? = null,
    skipText: String = GuideDialogDefaults.skipText,
    nextText: String = GuideDialogDefaults.nextText,
    startText: String = GuideDialogDefaults.startText,
    imageHeight: Dp = GuideDialogDefaults.imageHeight,
    imagePadding: PaddingValues = GuideDialogDefaults.imagePadding,
    colors: GuideDialogColors = GuideDialogDefaults.guideDialogColors(),
    backgroundColor: Color = DialogDefaults.backgroundColor(),
    enableWindowDim: Boolean = true,
    materialStroke: Boolean = false,
    onDismissFinished: (() -> Unit)? = null
) {
    // The insets are read here, in the caller's composition and outside the Dialog.
    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val captionBarTop = WindowInsets.captionBar.asPaddingValues().calculateTopPadding()
    val displayCutoutTop = WindowInsets.displayCutout.asPaddingValues().calculateTopPadding()
    // Keyed on the three values, so the maximum is recomputed only when one of them changes; for
    // example, a 24dp status bar, 0dp caption bar and 32dp cutout give 32dp.
    val maxTopPadding = remember(statusBarTop, captionBarTop, displayCutoutTop) {
        maxOf(statusBarTop, captionBarTop, displayCutoutTop)
    }
    // Lets the window's dismiss lambda call the newest onDismissRequest when a dismiss happens,
    // not the one it captured; if that is null, ?.invoke does nothing.
    val currentOnDismiss = rememberUpdatedState(onDismissRequest)

    // onDismissRequest goes both to the layout and, through currentOnDismiss, to the Dialog, so
    // either one can ask for dismissal.
    GuideDialogContentLayout(
        show = show,
        pages = pages,
        onStart = onStart,
        modifier = modifier,
        backgroundModifier = backgroundModifier,
        onSkip = onSkip,
        onNext = onNext,
        onDismissRequest = onDismissRequest,
        skipText = skipText,
        nextText = nextText,
        startText = startText,
        imageHeight = imageHeight,
        imagePadding = imagePadding,
        colors = colors,
        backgroundColor = backgroundColor,
        enableWindowDim = enableWindowDim,
        materialStroke = materialStroke,
        onDismissFinished = onDismissFinished,
        topInset = maxTopPadding,
        popupHost = { visible, hostContent ->
            if (visible) {
                // When visible becomes false, the Dialog leaves composition and its window is
                // removed.
                Dialog(
                    onDismissRequest = { currentOnDismiss.value?.invoke() },
                    properties = platformDialogProperties()
                ) {
                    // These helpers are composed inside the Dialog's own window, ahead of the
                    // content.
                    RemovePlatformDialogDefaultEffects()
                    WindowNavigationEventScope {
                        // hostContent is composed only inside the Dialog, so it exists only while
                        // visible is true.
                        hostContent()
                    }
                }
            }
        }
    )
}
