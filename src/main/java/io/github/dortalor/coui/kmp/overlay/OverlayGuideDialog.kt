/*
 * Shows a multi-page guide dialog by delegating all paging, buttons and styling to
 * GuideDialogContentLayout and supplying only the popup host that puts that content on screen. The
 * host lambda wraps each shown content in COUIPopupUtils.DialogLayout with no enter or exit
 * transition, window dim or auto large-screen handling. The caller's enableWindowDim goes only to
 * GuideDialogContentLayout, while renderInRootScaffold reaches only the host.
 */
package io.github.dortalor.coui.kmp.overlay

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.layout.DialogDefaults
import io.github.dortalor.coui.kmp.layout.GuideDialogColors
import io.github.dortalor.coui.kmp.layout.GuideDialogContentLayout
import io.github.dortalor.coui.kmp.layout.GuideDialogDefaults
import io.github.dortalor.coui.kmp.layout.GuideDialogPage
import io.github.dortalor.coui.kmp.utils.COUIPopupUtils

/** 使用覆盖层宿主显示引导弹窗。 */
@Composable
fun OverlayGuideDialog(
    show: Boolean,
    pages: List<GuideDialogPage>,
    onStart: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    onSkip: (() -> Unit)? = null,
    onNext: ((currentPage: Int) -> Unit)? = null,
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
    onDismissFinished: (() -> Unit)? = null,
    renderInRootScaffold: Boolean = true,
) {
    // Every parameter except renderInRootScaffold is forwarded unchanged; popupHost receives a
    // visibility flag plus the content to place inside the host.
    GuideDialogContentLayout(
        show = show,
        pages = pages,
        onStart = onStart,
        popupHost = { visible: Boolean, hostContent: @Composable () -> Unit ->
            val showState = remember { mutableStateOf(false) }.apply {
                // DialogLayout takes a State rather than a Boolean, so one remembered state object
                // is kept across recompositions and overwritten with the latest flag each time;
                // when visible goes from true to false, the same object flips to false and
                // DialogLayout observes it.
                value = visible
            }
            COUIPopupUtils.DialogLayout(
                visible = showState,
                enterTransition = EnterTransition.None,
                exitTransition = ExitTransition.None,
                enableWindowDim = false,
                enableAutoLargeScreen = false,
                renderInRootScaffold = renderInRootScaffold,
            ) {
                // Content from GuideDialogContentLayout is drawn as is, since this host adds no
                // transitions or dim of its own.
                hostContent()
            }
        },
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
    )
}
