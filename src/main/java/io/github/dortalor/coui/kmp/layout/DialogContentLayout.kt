/*
 * Shows a modal dialog and animates it in and out, either scaled at the screen centre or slid up
 * from the bottom edge. DialogContentLayout drives one open/close progress from the show flag and
 * keeps the popup host composed until the exit animation ends. It also tracks back-gesture
 * progress and passes that progress, plus a shared height state, to DialogContent. DialogContent
 * lays out the mask area, the surface and the title, summary, custom and main slots. It writes the
 * measured surface height that the outer slide animation reads, and it applies the gesture offset
 * or scale.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.captionBar
import androidx.compose.foundation.layout.captionBarPadding
import androidx.compose.foundation.layout.displayCutout
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.isSpecified
import androidx.compose.ui.unit.isUnspecified
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.NavigationEventTransitionState
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.LocalPopupMaterialBlur
import io.github.dortalor.coui.kmp.effect.MaterialStrokePresets
import io.github.dortalor.coui.kmp.effect.materialStroke
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.LocalDismissState
import kotlinx.coroutines.launch

/** Dialog open / close timing. */
/** Whether the dialog around this content draws the material stroke, so its slots match it. */
val LocalDialogMaterial = staticCompositionLocalOf { false }

/**
 * Shared enter and exit curves; the exit curve ends with a steep slope, so the closing motion
 * speeds up toward the end.
 */
internal val DialogEnterEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)
internal val DialogExitEasing = CubicBezierEasing(0.3f, 0f, 1f, 1f)
/**
 * Entering takes 250 ms in both modes; centered exit is shorter (150 ms) than bottom exit (250
 * ms).
 */
internal val EnterDurationMillis: Int = 250
private val BottomExitDurationMillis: Int = 250
private val CenterExitDurationMillis: Int = 150

/**
 * Caller flips show to open or close; onDismissRequest only asks the caller to do so, and
 * onDismissFinished fires after the exit animation has run to zero.
 */
@Composable
fun DialogContentLayout(
    show: Boolean,
    titleColor: Color,
    summaryColor: Color,
    backgroundColor: Color,
    outsideMargin: DpSize,
    insideMargin: DpSize,
    popupHost: @Composable (includeDialog: Boolean, dialogContent: @Composable () -> Unit) -> Unit,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    title: String? = null,
    summary: String? = null,
    enableWindowDim: Boolean = true,
    onDismissRequest: (() -> Unit)? = null,
    onDismissFinished: (() -> Unit)? = null,
    defaultWindowInsetsPadding: Boolean = true,
    forceCentered: Boolean = false,
    maxWidth: Dp = DialogDefaults.maxWidth,
    largeScreen: Boolean? = null,
    cornerRadius: Dp? = null,
    topInset: Dp? = null,
    materialStroke: Boolean = false,
    customContent: (@Composable () -> Unit)? = null,
    customContentPaddingBottom: Dp = DialogDefaults.customContentPaddingBottom,
    summaryMaxHeight: Dp = Dp.Unspecified,
    dismissOnClickOutside: Boolean = true,
    content: @Composable () -> Unit
) {
    // Open/close progress from 0 to 1, with a fine visibility threshold so the animation settles
    // close to its end values; the graphics layer below reads it for both scale and slide.
    val scale = remember { Animatable(0f, 0.0001f) }
    val dimAlpha = remember { Animatable(0f) }
    // Holds the latest callback so the long-running effect calls the current lambda, not the one
    // captured when show last changed.
    val currentOnDismissFinished = rememberUpdatedState(onDismissFinished)
    // Stays true through the exit animation after show turns false, so the popup stays composed
    // until the dialog has fully left.
    var internalVisible by remember { mutableStateOf(false) }
    val density = LocalDensity.current
    val imeInsets = WindowInsets.ime
    val keyboardController = LocalSoftwareKeyboardController.current
    // Same mode test as DialogContent uses, so the animation and the layout agree on centred
    // versus bottom.
    val isCentered = forceCentered || (largeScreen ?: DialogDefaults.isLargeScreen())
    // 手动开关的区间动画
    LaunchedEffect(show) {
        // A new show value cancels the running effect; the animation restarts from wherever scale
        // currently is, so a quick close-then-reopen resumes smoothly instead of jumping.
        if (show) {
            internalVisible = true
            // The mask fade runs in a child coroutine so it plays alongside the scale animation
            // instead of after it.
            if (enableWindowDim) launch {
                dimAlpha.animateTo(1f, tween(EnterDurationMillis, easing = DialogEnterEasing))
            } //如果启用了窗口遮罩就进入淡入动画
            // 进场
            scale.animateTo(
                targetValue = 1f,
                animationSpec = tween(EnterDurationMillis, easing = DialogEnterEasing)
            )
        } else if (internalVisible) {
            // Hides the keyboard only when an IME inset is present, so the dialog does not slide
            // out while the keyboard still covers it.
            if (imeInsets.getBottom(density) > 0) keyboardController?.hide()
            val dur = if (isCentered) CenterExitDurationMillis else BottomExitDurationMillis
            if (enableWindowDim) launch {
                dimAlpha.animateTo(0f, tween(dur, easing = DialogExitEasing))
            }
            // Suspends until the exit finishes; if show turns true first, the effect is cancelled
            // and the lines below (including onDismissFinished) do not run.
            scale.animateTo(
                targetValue = 0f,
                animationSpec = tween(dur, easing = DialogExitEasing)
            )
            // Forces the mask factor to zero even if dimming was off or its child animation is
            // still finishing.
            dimAlpha.snapTo(0f)
            internalVisible = false
            currentOnDismissFinished.value?.invoke()
        }
    }

    // 管理窗口
    if (show || internalVisible) {
        // Scope for the cancel rebound, which is started from a non-suspending back callback.
        val coroutineScope = rememberCoroutineScope()
        // 遮罩透明度系数，随返回手势变化
        val elementScale = remember { mutableFloatStateOf(1f) }
        // 弹窗内容的高度（px），用于底部模式的位移动画
        val elementHeightPx = remember { mutableIntStateOf(0) }
        // 返回手势进度
        val backProgress = remember { Animatable(0f) }
        val currentOnDismissRequest = rememberUpdatedState(onDismissRequest)
        val windowInfo = LocalWindowInfo.current
        // Remembered once so its identity stays stable across recompositions; it always reads the
        // latest onDismissRequest.
        val requestDismiss: () -> Unit = remember { { currentOnDismissRequest.value?.invoke() } }
        // 取消返回手势时回弹
        val resetGesture = remember {
            // Restores the gesture state in sequence: first the back progress, then the mask
            // factor, each over 150 ms, so a cancelled gesture takes about 300 ms to settle.
            suspend {
                backProgress.animateTo(0f, tween(150))
                animate(
                    initialValue = elementScale.floatValue,
                    targetValue = 1f,
                    animationSpec = tween(150)
                ) { value, _ ->
                    elementScale.floatValue = value
                }
            }
        }

        // includeDialog follows internalVisible, which lags show on the way out, so the host keeps
        // the dialog until the exit animation completes.
        popupHost(internalVisible) {
            // 手势管理 开始
            val navigationState = rememberNavigationEventState(currentInfo = NavigationEventInfo.None)
            // Back is intercepted only while show is true, so a back press during the exit
            // animation is not consumed; completing the gesture only requests dismissal.
            NavigationBackHandler(
                state = navigationState,
                isBackEnabled = show,
                onBackCompleted = { requestDismiss() },
                onBackCancelled = { coroutineScope.launch { resetGesture() } }
            )

            // 追踪返回手势进度
            LaunchedEffect(Unit) {
                // Only in-progress events update the state; for example, progress 0.4 gives a mask
                // factor of 0.6, and in centred mode DialogContent scales the surface to 1 − 0.4 ×
                // 0.2 = 0.92.
                snapshotFlow { navigationState.transitionState }.collect { transitionState ->
                    if (transitionState is NavigationEventTransitionState.InProgress) {
                        val progress = transitionState.latestEvent.progress
                        backProgress.snapTo(progress)
                        elementScale.floatValue = 1f - progress
                    }
                }
            }
            // 手势管理 结束

            // --- Dim Overlay ---
            if (enableWindowDim) {
                val maskColor = COUITheme.colorScheme.mask
                // Drawing reads the animated values inside drawBehind, so each frame only redraws.
                // For example, a mask alpha of 0.5 with a gesture factor of 0.6 and a fade of 1
                // draws at 0.3.
                Box(Modifier
                    .fillMaxSize()
                    .drawBehind {
                        // 遮罩透明度 = 颜色透明度 × 手势系数 × 淡入淡出进度
                        drawRect(maskColor.copy(alpha = maskColor.alpha * elementScale.floatValue * dimAlpha.value))
                    }
                )
            }
            // --- Dialog Content ---
            val marginBottomPadding = if (isCentered) {
                0.dp
            } else {
                // Bottom-mode slide distance beyond the dialog height: the nav-bar or margin gap
                // from dialogBottomGap, plus any caption bar at the bottom, so the entering dialog
                // starts just below the screen edge.
                dialogBottomGap(
                    WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
                    outsideMargin.height
                ) + WindowInsets.captionBar.asPaddingValues().calculateBottomPadding()
            }

            // Reading scale.value inside the layer block keeps per-frame updates in the draw phase
            // instead of recomposing the dialog.
            val currentModifier = modifier.graphicsLayer {
                // 基础进度
                val progress = scale.value
                // Centred entry grows from 0.8 to 1 while fading in; for example, progress 0.5
                // gives scale 0.9 and alpha 0.5. Exit keeps scale at 1 and only fades.
                if (isCentered) {
                    // 居中模式 缩放动画 渐显动画
                    val targetScale = if (show) {
                        0.8f + 0.2f * progress//缩放动画
                    } else {
                        1f
                    }
                    scaleX = targetScale
                    scaleY = targetScale
                    alpha = progress
                } else {
                    // 底起模式：从底部滑入 / 滑出
                    val height = elementHeightPx.intValue // 当前元素的高度
                    // Entering with a known height, e.g. height 600 px and padding 48 px, at
                    // progress 0.5 translates by 0.5 × 648 = 324 px. On exit, or before
                    // measurement, it slides by the whole window height instead.
                    translationY = (1f - progress) * if (show && height > 0) {
                        // progress=1 -> 0; progress=0 -> height
                        height + marginBottomPadding.toPx()
                    } else {
                        // 高度未知或正在退场时，按窗口高度位移
                        windowInfo.containerDpSize.height.toPx()
                    }
                    alpha = 1f
                }
            }

            // The custom slot gets the same dismiss, material and cleared-backdrop locals as the
            // main content.
            val wrappedCustomContent: (@Composable () -> Unit)? = if (customContent != null) {
                { DialogSlotLocals(requestDismiss, materialStroke, customContent) }
            } else {
                null
            }

            // Passes the shared height state and back progress, so DialogContent can report its
            // size and apply the gesture transform on top of this animation layer.
            DialogContent(
                title = title,
                titleColor = titleColor,
                summary = summary,
                summaryColor = summaryColor,
                backgroundColor = backgroundColor,
                outsideMargin = outsideMargin,
                insideMargin = insideMargin,
                defaultWindowInsetsPadding = defaultWindowInsetsPadding,
                backProgress = backProgress,
                dialogHeightPx = elementHeightPx,
                onDismissRequest = requestDismiss,
                modifier = currentModifier,
                backgroundModifier = backgroundModifier,
                forceCentered = forceCentered,
                maxWidth = maxWidth,
                largeScreen = largeScreen,
                cornerRadius = cornerRadius,
                topInset = topInset,
                materialStroke = materialStroke,
                customContent = wrappedCustomContent,
                customContentPaddingBottom = customContentPaddingBottom,
                summaryMaxHeight = summaryMaxHeight,
                dismissOnClickOutside = dismissOnClickOutside,
                content = {
                    DialogSlotLocals(requestDismiss, materialStroke, content)
                }
            )
        }
    }
}

/**
 * Gives slot content the dismiss callback and the dialog's material flag. It also clears the
 * backdrop and blur locals and resets the card list position, so values provided outside the
 * dialog do not leak into its slots.
 */
@Composable
private fun DialogSlotLocals(
    requestDismiss: () -> Unit,
    materialStroke: Boolean,
    content: @Composable () -> Unit
) {
    CompositionLocalProvider(
        LocalDismissState provides requestDismiss,
        LocalDialogMaterial provides materialStroke,
        LocalMaterialBackdrop provides null,
        LocalPopupMaterialBlur provides null,
        LocalCardListPosition provides CardListPosition.None,
        content = content
    )
}

/**
 * Lays out the full-screen tap area and the dialog surface. The surface height is written into
 * dialogHeightPx, and backProgress from the caller scales the surface (centred) or pushes it down
 * (bottom).
 */
@Composable
fun DialogContent(
    title: String?,
    titleColor: Color,
    summary: String?,
    summaryColor: Color,
    backgroundColor: Color,
    outsideMargin: DpSize,
    insideMargin: DpSize,
    defaultWindowInsetsPadding: Boolean,
    backProgress: Animatable<Float, *>,
    dialogHeightPx: MutableIntState,
    onDismissRequest: (() -> Unit)?,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
    forceCentered: Boolean = false,
    maxWidth: Dp = DialogDefaults.maxWidth,
    largeScreen: Boolean? = null,
    cornerRadius: Dp? = null,
    topInset: Dp? = null,
    materialStroke: Boolean = false,
    customContent: (@Composable () -> Unit)? = null,
    customContentPaddingBottom: Dp = DialogDefaults.customContentPaddingBottom,
    summaryMaxHeight: Dp = Dp.Unspecified,
    dismissOnClickOutside: Boolean = true,
    content: @Composable () -> Unit
) {
    val radius = cornerRadius ?: DialogDefaults.cornerRadius
    val density = LocalDensity.current
    val isLarge = forceCentered || (largeScreen ?: DialogDefaults.isLargeScreen())
    val align = if (isLarge) Alignment.Center else Alignment.BottomCenter
    val currentOnDismissRequest = rememberUpdatedState(onDismissRequest)
    // Without an explicit top inset, the largest of the status bar, caption bar and display cutout
    // tops keeps the dialog clear of whichever is tallest.
    val effectiveTopInset = topInset ?: run {
        val statusTop =
            WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
        val captionTop = WindowInsets.captionBar.asPaddingValues().calculateTopPadding()
        val cutoutTop = WindowInsets.displayCutout.asPaddingValues().calculateTopPadding()
        maxOf(statusTop, captionTop, cutoutTop)
    }
    val systemBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // Centred mode adds the outside margin on top of the nav bar; bottom mode uses
    // dialogBottomGap, which lets the nav bar absorb the margin when it is taller.
    val marginBottomPadding = if (isLarge) {
        outsideMargin.height.plus(systemBottom)
    } else {
        dialogBottomGap(systemBottom, outsideMargin.height)
    }
    val captionBottomPadding = WindowInsets.captionBar.asPaddingValues().calculateBottomPadding()
    // The insets modifier already pads by the nav bar, so only the part of the gap beyond it is
    // added. For example, in centred mode a 24 dp margin with a 48 dp nav bar gives 72 − 48 = 24
    // dp. A negative result becomes 0.
    val extraPaddingDp = marginBottomPadding.minus(systemBottom).coerceAtLeast(0.dp)
    // Extra distance a bottom dialog travels under the back gesture, so it can leave the screen
    // completely; in centred mode it is 0 because the gesture scales instead.
    val bottomPaddingPx = remember(density, marginBottomPadding, captionBottomPadding, isLarge) {
        if (isLarge) 0f else with(density) { marginBottomPadding.plus(captionBottomPadding).toPx() }
    }
    // Caps width and height, then reports the measured height back through the shared state for
    // both slide animations.
    val dialogBaseModifier = modifier
        .widthIn(max = maxWidth)
        .heightIn(max = DialogDefaults.maxHeight)
        .onGloballyPositioned { coordinates ->
            dialogHeightPx.intValue = coordinates.size.height
        }
        .graphicsLayer {
            // 返回手势：居中模式缩小，底部模式下移
            if (isLarge) {
                // Shrinks the surface by at most 20 %; for example, progress 0.5 gives scale 0.9.
                val gestureScale = 1f - backProgress.value * 0.2f
                scaleX = gestureScale
                scaleY = gestureScale
            } else {
                // Falls back to a fixed 500 px when the height has not been measured yet.
                val distance = if (dialogHeightPx.intValue > 0) dialogHeightPx.intValue + bottomPaddingPx else 500f
                translationY = backProgress.value * distance
            }
        }
    val surfaceModifier = dialogBaseModifier
        // 拦截弹窗内的点击，避免触发外部关闭
        .pointerInput(Unit) { detectTapGestures { } }
        .squircleSurface(backgroundColor, radius, COUIRoundCorner.Large.Weight)
        .then(backgroundModifier)
        .materialStroke(
            MaterialStrokePresets.DialogLight,
            MaterialStrokePresets.DialogDark,
            radius,
            radius,
            materialStroke
        )
    // For the bottom side, the union of IME and nav-bar insets pads by the larger of the two, so
    // an open keyboard lifts the dialog above it.
    val insetsModifier = if (defaultWindowInsetsPadding) {
        Modifier
            .windowInsetsPadding(
                WindowInsets.ime.union(WindowInsets.navigationBars).only(WindowInsetsSides.Bottom)
            )
            .windowInsetsPadding(WindowInsets.navigationBars.only(WindowInsetsSides.Horizontal))
            .captionBarPadding()
    } else {
        Modifier
    }
    // Padding order matters: the tap detector sits inside the inset padding but outside the margin
    // padding, so taps on margins count as outside taps. The surface consumes its own taps. Bottom
    // padding is the extra gap when insets are applied, otherwise the plain outside margin.
    val rootModifier = Modifier
        .then(insetsModifier)
        .fillMaxSize()
        .pointerInput(dismissOnClickOutside) {
            // Keyed on the flag, so toggling it restarts the detector; with the flag off the block
            // returns at once and installs nothing.
            if (dismissOnClickOutside) {
                detectTapGestures { currentOnDismissRequest.value?.invoke() }
            }
        }
        .then(
            if (dismissOnClickOutside) {
                // Exposes the same outside-tap dismissal as an accessibility click action.
                Modifier.semantics {
                    onClick("Dismiss") {
                        currentOnDismissRequest.value?.invoke()
                        true
                    }
                }
            } else {
                Modifier
            }
        )
        .padding(horizontal = outsideMargin.width)
        .padding(
            top = effectiveTopInset,
            bottom = if (defaultWindowInsetsPadding) extraPaddingDp else outsideMargin.height
        )

    Box(modifier = rootModifier) {
        // The surface is centred on large or forced layouts and pinned to the bottom centre
        // otherwise.
        Column(modifier = surfaceModifier.align(align)) {
            // Shared by both summary layouts: it starts false, and the first text layout can
            // switch the summary to start alignment.
            var multiline by remember { mutableStateOf(false) }
            // A smaller gap below the summary when custom content follows it.
            val summaryPaddingBottom =
                if (customContent != null) MessagePaddingBottomWithCustomContent else MessagePaddingBottom
            // When both texts are present and the summary has no height cap, the title and summary
            // scroll as one block instead of each scrolling alone.
            if (title != null && summary != null && summaryMaxHeight.isUnspecified) {
                // 标题与摘要一起滚动
                val scrollState = rememberScrollState()
                // weight with fill=false lets the block shrink when space is short. Column
                // measures the unweighted content() first, so the scrolling text gives up space
                // before the main slot does.
                Column(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .dialogFadingEdges(scrollState, DialogDefaults.scrollFadeLength)
                        .verticalScroll(scrollState)
                        .padding(top = insideMargin.height, bottom = summaryPaddingBottom)
                ) {
                    DialogTitleText(
                        text = title,
                        color = titleColor,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = insideMargin.width)
                            .padding(bottom = TitleMarginBottom + MessagePaddingTop)
                    )
                    DialogSummaryText(
                        text = summary,
                        color = summaryColor,
                        multiline = multiline,
                        onMultilineChange = { multiline = it },
                        modifier = Modifier.padding(horizontal = insideMargin.width)
                    )
                }
            } else {
                // A title with nothing under it gets the summary's bottom gap as well, 6 + 16 = 22
                // dp.
                title?.let {
                    DialogTitle(
                        text = it,
                        color = titleColor,
                        modifier = Modifier
                            .padding(horizontal = insideMargin.width)
                            .padding(
                                top = insideMargin.height,
                                bottom = if (summary == null && customContent == null) {
                                    TitleMarginBottom + MessagePaddingBottom
                                } else {
                                    TitleMarginBottom
                                }
                            )
                    )
                }
                summary?.let {
                    val scrollState = rememberScrollState()
                    // The optional max height caps the summary alone. The top gap equals the
                    // inside margin when there is no title, otherwise MessagePaddingTop.
                    Box(
                        modifier = Modifier
                            .weight(1f, fill = false)
                            .then(
                                if (summaryMaxHeight.isSpecified) Modifier.heightIn(max = summaryMaxHeight) else Modifier
                            )
                            .padding(
                                top = if (title == null) insideMargin.height else MessagePaddingTop,
                                bottom = summaryPaddingBottom
                            )
                            .dialogFadingEdges(scrollState, DialogDefaults.scrollFadeLength)
                            .verticalScroll(scrollState)
                    ) {
                        DialogSummaryText(
                            text = it,
                            color = summaryColor,
                            multiline = multiline,
                            onMultilineChange = { value -> multiline = value },
                            modifier = Modifier.padding(horizontal = insideMargin.width)
                        )
                    }
                }
            }
            // Also weighted without filling, so it shares the leftover height with the summary
            // instead of pushing content() off the surface.
            customContent?.let {
                Box(
                    modifier = Modifier
                        .weight(1f, fill = false)
                        .fillMaxWidth()
                        .padding(bottom = customContentPaddingBottom)
                ) {
                    it()
                }
            }

            // Unweighted, so it is measured before the weighted slots and keeps its full height.
            content()
        }
    }
}

/**
 * Dialog/Modal 的标题
 */
@Composable
fun DialogTitle(
    text: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    // The title scrolls inside the height cap from titleMaxHeight, with faded edges.
    val scrollState = rememberScrollState()
    Box(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(max = DialogDefaults.titleMaxHeight())
            .dialogFadingEdges(scrollState, DialogDefaults.scrollFadeLength)
            .verticalScroll(scrollState)
    ) {
        DialogTitleText(
            text = text,
            color = color,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

@Composable
fun DialogTitleText(
    text: String,
    color: Color,
    modifier: Modifier = Modifier
) {
    // Centred, in the heading style with the custom weight.
    Text(
        text = text,
        modifier = modifier,
        color = color,
        fontWeight = TitleFontWeight,
        textAlign = TextAlign.Center,
        style = COUITheme.textStyles.headlineS
    )
}

/**
 * Dialog/Modal 的摘要
 */
@Composable
private fun DialogSummaryText(
    text: String,
    color: Color,
    multiline: Boolean,
    onMultilineChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier
) {
    // Centred while the text fits on one line and start-aligned once it wraps. Alignment does not
    // change the line count at a fixed width, so the switch settles after one extra layout.
    Text(
        text = text,
        modifier = modifier.fillMaxWidth(),
        color = color,
        textAlign = if (multiline) TextAlign.Start else TextAlign.Center,
        onTextLayout = { layoutResult ->
            onMultilineChange(layoutResult.lineCount > 1)
        },
        style = COUITheme.textStyles.bodyS
    )
}

/**
 * For example, no nav bar and a 24 dp margin give 24 dp; a 48 dp nav bar with the same margin
 * gives the larger of marginBottomWithNavigationBar and 48 dp.
 */
private fun dialogBottomGap(systemBottom: Dp, marginBottom: Dp): Dp {
    if (systemBottom <= marginBottom) return marginBottom

    return maxOf(
        DialogDefaults.marginBottomWithNavigationBar,
        systemBottom
    )
}

/**
 * A weight between the standard medium and semibold steps.
 */
private val TitleFontWeight = FontWeight(550)// 自定义字重
private val TitleMarginBottom = 6.dp
/**
 * Zero top gap, so a summary directly under a title relies on TitleMarginBottom alone.
 */
private val MessagePaddingTop = 0.dp
private val MessagePaddingBottom = 16.dp
private val MessagePaddingBottomWithCustomContent = 4.dp
