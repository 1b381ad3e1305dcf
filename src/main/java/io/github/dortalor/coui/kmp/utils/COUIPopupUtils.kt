/*
 * Registers dialogs and popups in shared snapshot lists and renders them from one host composable,
 * so a caller declares a popup where it is used while its visuals are composed wherever the list's
 * host sits. DialogLayout and PopupLayout run at the call site: each wraps the caller's visibility
 * flag in a state object, copies its newest parameters into that object after every composition,
 * and adds it to a list supplied through a composition local once the flag is true. COUIPopupHost
 * reads those lists and composes a DialogEntry or PopupEntry for each item, which drives enter and
 * exit animations from the shared showState. An entry leaves its list only after its exit
 * animation has removed the content. A companion-level counter hands out rising z-index values and
 * is reset once both lists are empty.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.zIndex
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import io.github.dortalor.coui.kmp.anim.DecelerateEasing
import io.github.dortalor.coui.kmp.anim.sinOutEasing
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.LocalPopupMaterialBlur
import io.github.dortalor.coui.kmp.theme.COUITheme
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.dp

/**
 * Groups the state holders and composables; every function and the z-index counter live in the
 * companion object, so instances of this class carry no state.
 */
class COUIPopupUtils {
    /**
     * Written by DialogLayout and read by DialogEntry in the host. showState is the caller's own
     * MutableState and acts as the identity: the layout's re-add check, the host's composition key
     * and the removal after exit all compare showState references, not DialogState objects. zIndex
     * is fixed when the state is created.
     */
    class DialogState(
        val showState: MutableState<Boolean>,
        val zIndex: Float
    ) {
        /**
         * Each field below is snapshot state overwritten by DialogLayout's SideEffect after every
         * composition, so a change at the call site recomposes the host's DialogEntry; a null
         * transition makes DialogEntry fall back to its defaults.
         */
        var enterTransition by mutableStateOf<EnterTransition?>(null)
        var exitTransition by mutableStateOf<ExitTransition?>(null)
        var enableWindowDim by mutableStateOf(true)
        var enableAutoLargeScreen by mutableStateOf(true)
        var dimEnterTransition by mutableStateOf<EnterTransition?>(null)
        var dimExitTransition by mutableStateOf<ExitTransition?>(null)
        /**
         * When set, its value, clamped to 0..1, multiplies the mask color's alpha at draw time; a
         * value of 0.5 on a mask whose alpha is 0.6 draws at 0.3. When null the mask keeps its
         * full alpha.
         */
        var dimAlpha by mutableStateOf<MutableState<Float>?>(null)
        /**
         * Invoked by DialogEntry only after the exit animation has removed the content and the
         * entry has been dropped from the list, not at the moment showState turns false.
         */
        var onDismissFinished by mutableStateOf<(() -> Unit)?>(null)
        var content by mutableStateOf<@Composable () -> Unit>({})
    }

    /**
     * Same role as DialogState for popups, with a switch for back handling and two internal touch
     * fields in place of the dim alpha, large-screen switch and dismiss callback.
     */
    class PopupState(
        val showState: MutableState<Boolean>,
        val zIndex: Float
    ) {
        var enterTransition by mutableStateOf<EnterTransition?>(null)
        var exitTransition by mutableStateOf<ExitTransition?>(null)
        var enableWindowDim by mutableStateOf(true)
        var enableBackHandler by mutableStateOf(true)
        var dimEnterTransition by mutableStateOf<EnterTransition?>(null)
        var dimExitTransition by mutableStateOf<ExitTransition?>(null)
        var content by mutableStateOf<@Composable () -> Unit>({})
        /**
         * Decides whether the backdrop layer consumes pointer events; it stays true for every
         * popup registered through the public PopupLayout, so those always block touches beneath
         * them.
         */
        internal var touchable by mutableStateOf(true)
        /**
         * True only when the internal PopupLayout supplied an explicit touchable value; then the
         * undimmed blocker appears and disappears without animation instead of fading and
         * expanding.
         */
        internal var followsTouchable by mutableStateOf(false)
    }

    companion object {
        /**
         * Default dim fades for dialogs, 300 ms in and 250 ms out, both with
         * DecelerateEasing(1.5f); used only when the DialogState carries no dim transitions of its
         * own.
         */
        private val DialogDimEnter = fadeIn(
            animationSpec = tween(
                durationMillis = 300,
                easing = DecelerateEasing(1.5f)
            ),
            initialAlpha = 0f
        )
        private val DialogDimExit = fadeOut(
            animationSpec = tween(
                durationMillis = 250,
                easing = DecelerateEasing(1.5f)
            ),
            targetAlpha = 0f
        )


        /**
         * Default popup dim: 300 ms fade in and 150 ms fade out, both with sinOutEasing.
         */
        private val PopupDimEnter = fadeIn(
            animationSpec = tween(300, easing = sinOutEasing), initialAlpha = 0f
        )
        private val PopupDimExit = fadeOut(
            animationSpec = tween(150, easing = sinOutEasing), targetAlpha = 0f
        )
        /**
         * Transitions for the transparent blocker of an undimmed popup whose followsTouchable is
         * false; they use Compose's default animation specs.
         */
        private val PopupBlockerEnter = fadeIn(initialAlpha = 0f) + expandIn()
        private val PopupBlockerExit = fadeOut(targetAlpha = 0f) + shrinkOut()
        
        // 下一个弹窗使用的 Z 索引
        private var nextZIndex = 1f

        /**
         * Cached per largeScreen value, so the same object is reused until the layout class
         * changes. On a large screen the dialog fades in while scaling up from 0.8 on a 0.9-damped
         * spring; otherwise the lambda returns the full height as the start offset, so the dialog
         * slides up from just below its own bounds.
         */
        @Composable
        private fun rememberDefaultDialogEnterTransition(
            largeScreen: Boolean
        ): EnterTransition {
            return remember(largeScreen) {
                if (largeScreen) {
                    fadeIn(
                        spring(
                            dampingRatio = .9f,
                            stiffness = 438.6f,
                            visibilityThreshold = 0.0001f
                        )
                    ) + scaleIn(
                        spring(
                            dampingRatio = .9f,
                            stiffness = 438.6f,
                            visibilityThreshold = 0.0001f
                        ), initialScale = 0.8f
                    )
                } else {
                    slideInVertically(
                        spring(
                            dampingRatio = 0.88f, stiffness = 450f
                        )
                    ) { it }
                }
            }
        }

        /**
         * Mirrors the enter default with 200 ms tweens: fade out while shrinking to 0.8 on a large
         * screen, otherwise slide down by the dialog's full height.
         */
        @Composable
        private fun rememberDefaultDialogExitTransition(
            largeScreen: Boolean
        ): ExitTransition {
            return remember(largeScreen) {
                if (largeScreen) {
                    fadeOut(
                        animationSpec = tween(
                            durationMillis = 200,
                            easing = DecelerateEasing(1.5f)
                        ),
                        targetAlpha = 0f
                    ) + scaleOut(
                        tween(
                            durationMillis = 200,
                            easing = DecelerateEasing(1.5f)
                        ), targetScale = 0.8f
                    )
                } else {
                    slideOutVertically(
                        tween(
                            durationMillis = 200,
                            easing = DecelerateEasing(1.5f)
                        )
                    ) { it }
                }
            }
        }

        /**
         * Popups ignore screen size: a plain 200 ms fade in, paired with the 150 ms fade out
         * below.
         */
        @Composable
        private fun rememberDefaultPopupEnterTransition(): EnterTransition {
            return remember {
                fadeIn(animationSpec = tween(200), initialAlpha = 0f)
            }
        }

        @Composable
        private fun rememberDefaultPopupExitTransition(): ExitTransition {
            return remember {
                fadeOut(animationSpec = tween(150), targetAlpha = 0f)
            }
        }

        /**
         * Call-site half of a dialog: it draws nothing here and only keeps a DialogState
         * registered in the chosen list, which a COUIPopupHost composed under the same provider
         * renders. The same visible instance must be passed on each recomposition, because a new
         * MutableState yields a new DialogState with a new z-index.
         */
        @Composable
        fun DialogLayout(
            visible: MutableState<Boolean>,
            enterTransition: EnterTransition? = null,
            exitTransition: ExitTransition? = null,
            enableWindowDim: Boolean = true,
            enableAutoLargeScreen: Boolean = true,
            dimEnterTransition: EnterTransition? = null,
            dimExitTransition: ExitTransition? = null,
            dimAlpha: MutableState<Float>? = null,
            onDismissFinished: (() -> Unit)? = null,
            renderInRootScaffold: Boolean = true,
            content: (@Composable () -> Unit)? = null // null 表示不渲染
        ) {
            // Null content means no dialog: a shown flag is forced back to false and the function
            // returns before registering anything, so a dialog cannot stay open with nothing to
            // draw.
            if (content == null) {
                if (visible.value) {
                    visible.value = false
                }
                return
            }

            // With renderInRootScaffold the root list wins when a root host provides one;
            // otherwise, and whenever the flag is false, the nearest LocalDialogStates list is
            // used.
            val targetDialogs = if (renderInRootScaffold) (LocalRootDialogStates.current ?: LocalDialogStates.current) else LocalDialogStates.current

            // Keyed on the visible instance, so each distinct MutableState gets one DialogState.
            // It takes the shared counter as its z-index and bumps it: after a reset the first
            // registration gets 1 and the next gets 2.
            val dialogState = remember(visible) {
                DialogState(visible, nextZIndex).also {
                    nextZIndex += 1f
                }
            }

            val updatedEnter = rememberUpdatedState(enterTransition)
            val updatedExit = rememberUpdatedState(exitTransition)
            val updatedEnableWindow = rememberUpdatedState(enableWindowDim)
            val updatedEnableAutoLargeScreen =
                rememberUpdatedState(enableAutoLargeScreen)
            val updatedDimEnter = rememberUpdatedState(dimEnterTransition)
            val updatedDimExit = rememberUpdatedState(dimExitTransition)
            val updatedDimAlpha = rememberUpdatedState(dimAlpha)
            val updatedOnDismissFinished = rememberUpdatedState(onDismissFinished)
            val updatedContent = rememberUpdatedState(content)

            // Runs after every successful composition, so the host sees new parameters only once
            // the call site's composition commits. Each field is overwritten, so passing null
            // again restores the default for that field.
            SideEffect {
                dialogState.enterTransition = updatedEnter.value
                dialogState.exitTransition = updatedExit.value
                dialogState.enableWindowDim = updatedEnableWindow.value
                dialogState.enableAutoLargeScreen = updatedEnableAutoLargeScreen.value
                dialogState.dimEnterTransition = updatedDimEnter.value
                dialogState.dimExitTransition = updatedDimExit.value
                dialogState.dimAlpha = updatedDimAlpha.value
                dialogState.onDismissFinished = updatedOnDismissFinished.value
                dialogState.content = updatedContent.value
            }

            // Restarts whenever the flag's value changes. On true the state is added unless the
            // list already holds this exact object (DialogState is a plain class, so contains
            // compares references); on false nothing is removed here, because removal waits for
            // DialogEntry's exit animation.
            LaunchedEffect(visible.value) {
                if (visible.value) {
                    if (!targetDialogs.contains(dialogState)) {
                        targetDialogs.add(dialogState)
                    }
                }
            }

            // This is keyed on the showState instance. It re-adds a shown entry if no entry for this
            // showState is in the list, for example after the host cleared its lists. onDispose
            // only sets showState to false, so the host still plays the exit animation and removes
            // the entry afterwards.
            DisposableEffect(dialogState.showState) {
                // 每次 DialogState 的生命周期开始时确保：
                // 如果已经因为其它 Compose 树销毁把自己移除了，也要重新加回去
                if (dialogState.showState.value && !targetDialogs.any { it.showState === dialogState.showState }) {
                    // The check is by showState, so an entry left by an earlier DialogState for
                    // the same flag also counts as present and prevents a duplicate.
                    targetDialogs.add(dialogState)
                }
                onDispose {
                    // 当前 Composable 树被销毁时标记为隐藏，由宿主播放退出动画后清理，防止永远悬浮
                    dialogState.showState.value = false
                }
            }
        }

        /**
         * Passes touchable as null, which PopupLayoutImpl turns into touchable = true and
         * followsTouchable = false: the popup blocks touches behind it and an undimmed blocker
         * animates with PopupBlockerEnter and PopupBlockerExit.
         */
        @Composable
        fun PopupLayout(
            visible: MutableState<Boolean>,
            enterTransition: EnterTransition? = null,
            exitTransition: ExitTransition? = null,
            enableWindowDim: Boolean = true,
            enableBackHandler: Boolean = true,
            dimEnterTransition: EnterTransition? = null,
            dimExitTransition: ExitTransition? = null,
            renderInRootScaffold: Boolean = true,
            content: (@Composable () -> Unit)? = null // null 表示不渲染
        ) {
            PopupLayoutImpl(
                visible = visible,
                touchable = null,
                enterTransition = enterTransition,
                exitTransition = exitTransition,
                enableWindowDim = enableWindowDim,
                enableBackHandler = enableBackHandler,
                dimEnterTransition = dimEnterTransition,
                dimExitTransition = dimExitTransition,
                renderInRootScaffold = renderInRootScaffold,
                content = content
            )
        }

        /**
         * Must be given an explicit touchable and never takes custom dim transitions. The non-null
         * value sets followsTouchable, so an undimmed blocker shows and hides instantly, and
         * touchable = false leaves the backdrop free of any pointer handler so events reach
         * whatever lies beneath.
         */
        @Composable
        internal fun PopupLayout(
            visible: MutableState<Boolean>,
            touchable: Boolean,
            enterTransition: EnterTransition? = null,
            exitTransition: ExitTransition? = null,
            enableWindowDim: Boolean = true,
            enableBackHandler: Boolean = true,
            renderInRootScaffold: Boolean = true,
            content: (@Composable () -> Unit)? = null
        ) {
            PopupLayoutImpl(
                visible = visible,
                touchable = touchable,
                enterTransition = enterTransition,
                exitTransition = exitTransition,
                enableWindowDim = enableWindowDim,
                enableBackHandler = enableBackHandler,
                dimEnterTransition = null,
                dimExitTransition = null,
                renderInRootScaffold = renderInRootScaffold,
                content = content
            )
        }

        /**
         * Same registration flow as DialogLayout, applied to the popup lists; both public entry
         * points end here.
         */
        @Composable
        private fun PopupLayoutImpl(
            visible: MutableState<Boolean>,
            touchable: Boolean?,
            enterTransition: EnterTransition?,
            exitTransition: ExitTransition?,
            enableWindowDim: Boolean,
            enableBackHandler: Boolean,
            dimEnterTransition: EnterTransition?,
            dimExitTransition: ExitTransition?,
            renderInRootScaffold: Boolean,
            content: (@Composable () -> Unit)?
        ) {
            // Same null-content rule as DialogLayout: the flag is cleared and nothing is
            // registered.
            if (content == null) {
                if (visible.value) {
                    visible.value = false
                }
                return
            }

            val targetPopups = if (renderInRootScaffold) (LocalRootPopupStates.current ?: LocalPopupStates.current) else LocalPopupStates.current

            // Draws from the same counter as dialogs, so z-index values are unique across dialogs
            // and popups in the order their states were created.
            val popupState = remember(visible) {
                PopupState(visible, nextZIndex).also {
                    nextZIndex += 1f
                }
            }

            val updatedEnter = rememberUpdatedState(enterTransition)
            val updatedExit = rememberUpdatedState(exitTransition)
            val updatedEnableWindow = rememberUpdatedState(enableWindowDim)
            val updatedEnableBackHandler = rememberUpdatedState(enableBackHandler)
            val updatedDimEnter = rememberUpdatedState(dimEnterTransition)
            val updatedDimExit = rememberUpdatedState(dimExitTransition)
            val updatedContent = rememberUpdatedState(content)
            val updatedTouchable = rememberUpdatedState(touchable)

            SideEffect {
                popupState.enterTransition = updatedEnter.value
                popupState.exitTransition = updatedExit.value
                popupState.enableWindowDim = updatedEnableWindow.value
                popupState.enableBackHandler = updatedEnableBackHandler.value
                popupState.dimEnterTransition = updatedDimEnter.value
                popupState.dimExitTransition = updatedDimExit.value
                popupState.content = updatedContent.value
                // followsTouchable records whether the caller supplied touchable at all, and
                // touchable falls back to true when it did not.
                popupState.followsTouchable = updatedTouchable.value != null
                popupState.touchable = updatedTouchable.value ?: true
            }

            // Adds the state once when the flag turns true; hiding leaves the entry in place for
            // PopupEntry to animate out and remove.
            LaunchedEffect(visible.value) {
                if (visible.value) {
                    if (!targetPopups.contains(popupState)) {
                        targetPopups.add(popupState)
                    }
                }
            }

            DisposableEffect(popupState.showState) {
                // 每次 PopupState 的生命周期开始时确保被加回去
                if (popupState.showState.value && !targetPopups.any { it.showState === popupState.showState }) {
                    targetPopups.add(popupState)
                }
                onDispose {
                    // 标记为隐藏，由宿主播放退出动画后清理
                    popupState.showState.value = false
                }
            }
        }

        @Composable
        private fun DialogEntry(
            dialogState: DialogState,
            largeScreen: Boolean,
        ) {
            val transitionState = remember { MutableTransitionState(false) }
            // 退出动画是否仍在进行
            var isExiting by remember { mutableStateOf(false) }
            // 是否显示过，避免首次组合时误收起键盘
            var hasShown by remember { mutableStateOf(false) }
            val keyboardController = LocalSoftwareKeyboardController.current
            val currentDensity = LocalDensity.current
            val imeInsets = WindowInsets.ime

            // Keyed on the flag value. True marks the dialog as shown and targets visible. False
            // acts only after a show, so an entry composed with a false flag leaves its transition
            // alone and does not touch the keyboard; on close a positive bottom IME inset makes
            // the keyboard hide first.
            LaunchedEffect(dialogState.showState.value) {
                if (dialogState.showState.value) {
                    hasShown = true
                    isExiting = false
                    transitionState.targetState = true
                } else if (hasShown) {
                    // 关闭时若软键盘仍然可见则先收起
                    if (imeInsets.getBottom(currentDensity) > 0) {
                        keyboardController?.hide()
                    }
                    isExiting = true
                    transitionState.targetState = false
                }
            }

            // Restarts when either key changes and clears isExiting once the transition has
            // settled at hidden.
            LaunchedEffect(
                transitionState.isIdle,
                isExiting
            ) {
                if (isExiting && transitionState.isIdle && !transitionState.targetState) {
                    isExiting = false
                }
            }

            // Captured during composition so the disposal callback below removes the entry from
            // the list this host renders.
            val dialogs = LocalDialogStates.current

            // The large-screen defaults apply only when the state allows them: on a large window
            // with enableAutoLargeScreen false the dialog still slides up.
            val enterTransition = dialogState.enterTransition ?: rememberDefaultDialogEnterTransition(largeScreen&&dialogState.enableAutoLargeScreen)
            val exitTransition = dialogState.exitTransition ?: rememberDefaultDialogExitTransition(largeScreen&&dialogState.enableAutoLargeScreen)

            Box(Modifier.fillMaxSize()) {
                // With a dim the mask sits at zIndex - 0.001, just under the content; without one
                // an empty AnimatedVisibility at - 0.002 draws nothing and blocks no input.
                if (dialogState.enableWindowDim) {
                    AnimatedVisibility(
                        visibleState = transitionState,
                        modifier = Modifier
                            .zIndex(dialogState.zIndex - 1e-3f),
                        enter = dialogState.dimEnterTransition ?: DialogDimEnter,
                        exit = dialogState.dimExitTransition ?: DialogDimExit
                    ) {
                        // The mask color is read during composition, while dimAlpha is read inside
                        // drawBehind, so a change to its value redraws the mask without
                        // recomposing this layer.
                        val maskColor = COUITheme.colorScheme.mask
                        val dimAlpha = dialogState.dimAlpha
                        // The empty tap detector consumes taps so they don't reach content under
                        // the mask; tapping the mask does not close the dialog.
                        Box(
                            Modifier
                                .fillMaxSize()
                                .pointerInput(Unit) {
                                    // 拦截遮罩下方的点击
                                    detectTapGestures { }
                                }
                                .drawBehind {
                                    // Out-of-range values are clamped: 1.4 draws at full mask
                                    // alpha, -0.2 draws nothing, and a null dimAlpha means 1.
                                    val progress = dimAlpha?.value?.coerceIn(0f, 1f) ?: 1f
                                    drawRect(maskColor.copy(alpha = maskColor.alpha * progress))
                                }
                        )
                    }
                } else {
                    AnimatedVisibility(
                        visibleState = transitionState,
                        modifier = Modifier.zIndex(dialogState.zIndex - 2e-3f)
                    ) { }
                }

                AnimatedVisibility(
                    visibleState = transitionState,
                    modifier = Modifier
                        .zIndex(dialogState.zIndex),
                    enter = enterTransition,
                    exit = exitTransition
                ) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        // The backdrop and blur locals are reset to null so dialog content does
                        // not use values provided around the host.
                        CompositionLocalProvider(
                            LocalMaterialBackdrop provides null,
                            LocalPopupMaterialBlur provides null
                        ) {
                            dialogState.content()
                        }
                    }
                    // Lives inside the content's AnimatedVisibility, so it is disposed when the
                    // exit animation finishes and the content is removed, or when the entry leaves
                    // composition. Removal and the callback run only if the flag is still false,
                    // so reopening before the content is removed keeps the entry.
                    DisposableEffect(dialogState.showState) {
                        onDispose {
                            // 退出动画结束、内容被移除后，从列表中清理并执行关闭回调
                            if (!dialogState.showState.value) {
                                dialogs.removeAll { it.showState === dialogState.showState }
                                dialogState.onDismissFinished?.invoke()
                            }
                        }
                    }
                }
            }
        }

        /**
         * Host-side renderer for one PopupState, built like DialogEntry but without keyboard
         * hiding, dim alpha or a dismiss callback, and with a back handler that closes the popup.
         */
        @Composable
        private fun PopupEntry(
            popupState: PopupState,
        ) {
            val transitionState = remember { MutableTransitionState(false) }
            // 退出动画是否仍在进行
            var isExiting by remember { mutableStateOf(false) }
            // 是否显示过
            var hasShown by remember { mutableStateOf(false) }
            // Navigation event state with no extra info, needed by NavigationBackHandler below.
            val backHandler = rememberNavigationEventState(NavigationEventInfo.None)

            // Same show and hide handling as in DialogEntry: hiding starts only after the popup
            // has been shown once.
            LaunchedEffect(popupState.showState.value) {
                if (popupState.showState.value) {
                    hasShown = true
                    isExiting = false
                    transitionState.targetState = true
                } else if (hasShown) {
                    isExiting = true
                    transitionState.targetState = false
                }
            }

            LaunchedEffect(transitionState.isIdle, isExiting) {
                if (isExiting && transitionState.isIdle && !transitionState.targetState) {
                    isExiting = false
                }
            }

            val popups = LocalPopupStates.current
            val enterTransition = popupState.enterTransition ?: rememberDefaultPopupEnterTransition()
            val exitTransition = popupState.exitTransition ?: rememberDefaultPopupExitTransition()

            Box(Modifier.fillMaxSize()) {
                // With a dim the mask layer also carries the touch blocker; without one a
                // transparent full-size layer still blocks input when touchable is true, animated
                // or not depending on followsTouchable.
                if (popupState.enableWindowDim) {
                    AnimatedVisibility(
                        visibleState = transitionState,
                        modifier = Modifier.zIndex(popupState.zIndex - 1e-3f),
                        enter = popupState.dimEnterTransition ?: PopupDimEnter,
                        exit = popupState.dimExitTransition ?: PopupDimExit
                    ) {
                        // Popups draw the theme's mask color as is; there is no alpha control like
                        // the dialog's dimAlpha.
                        val maskColor = COUITheme.colorScheme.mask
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .popupTouchBlocker(popupState.touchable)
                                .background(maskColor)
                        )
                    }
                } else {
                    AnimatedVisibility(
                        visibleState = transitionState,
                        modifier = Modifier.zIndex(popupState.zIndex - 2e-3f),
                        enter = if (popupState.followsTouchable) EnterTransition.None else PopupBlockerEnter,
                        exit = if (popupState.followsTouchable) ExitTransition.None else PopupBlockerExit
                    ) {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .popupTouchBlocker(popupState.touchable)
                        )
                    }
                }

                AnimatedVisibility(
                    visibleState = transitionState,
                    modifier = Modifier.zIndex(popupState.zIndex),
                    enter = enterTransition,
                    exit = exitTransition
                ) {
                    Box(modifier = Modifier.fillMaxSize()) {
                        CompositionLocalProvider(
                            LocalMaterialBackdrop provides null,
                            LocalPopupMaterialBlur provides null
                        ) {
                            popupState.content()
                        }
                    }

                    // Same deferred cleanup as in DialogEntry: the entry leaves the list only once
                    // its content has been removed and the flag is still false.
                    DisposableEffect(popupState.showState) {
                        onDispose {
                            // 退出动画结束、内容被移除后，从列表中清理
                            if (!popupState.showState.value) {
                                popups.removeAll { it.showState === popupState.showState }
                            }
                        }
                    }
                }

                // Back stays enabled while the popup is visible, entering, or still exiting
                // (currentState stays true until the exit ends). Completing a back gesture only
                // clears the flag; the effects above then play the exit and remove the entry.
                NavigationBackHandler(
                    state = backHandler,
                    isBackEnabled = popupState.enableBackHandler && (transitionState.currentState || transitionState.targetState),
                    onBackCompleted = { popupState.showState.value = false }
                )
            }
        }

        /**
         * Renders every registered dialog and then every popup, each in list order, from the
         * LocalDialogStates and LocalPopupStates lists in scope. It must sit under the same
         * providers as the layouts whose entries it should show.
         */
        @Composable
        fun COUIPopupHost() {
            val dialogs = LocalDialogStates.current
            val popups = LocalPopupStates.current
            // Computed once per composition of the host and passed to every DialogEntry.
            val largeScreen = isLargeScreen()

            // 在宿主中统一渲染所有弹窗/Popup，以 showState 作为 key
            dialogs.forEach { dialog ->
                androidx.compose.runtime.key(dialog.showState) {
                    // Keying by showState keeps each entry's transition and flags with its own
                    // flag when entries ahead of it leave the list.
                    DialogEntry(
                        dialogState = dialog,
                        largeScreen = largeScreen
                    )
                }
            }

            for (popup in popups) {
                key(popup.showState) {
                    PopupEntry(popupState = popup)
                }
            }

            // Keyed on both sizes, so the check reruns after any add or remove; once both lists
            // are empty the counter restarts at 1.
            LaunchedEffect(dialogs.size, popups.size) {
                // 没有任何弹窗时重置 Z 索引
                if (dialogs.isEmpty() && popups.isEmpty()) {
                    nextZIndex = 1f
                }
            }

            // Clearing both lists on host disposal drops every entry, including shown ones; a call
            // site that is still composed adds itself back only when one of its effects runs
            // again.
            DisposableEffect(Unit) {
                onDispose {
                    // 宿主销毁时清空登记的弹窗
                    dialogs.clear()
                    popups.clear()
                }
            }
        }
    }
}

/**
 * CompositionLocal to hold a snapshot state list of active [COUIPopupUtils.PopupState]s.
 * The host is responsible for rendering these popups.
 */
val LocalPopupStates = staticCompositionLocalOf<SnapshotStateList<COUIPopupUtils.PopupState>> {
    // Read by both the layouts and COUIPopupHost, so a layout's entry is rendered only by a host
    // that sees the same list.
    mutableStateListOf()
}

/**
 * CompositionLocal to hold a snapshot state list of active [COUIPopupUtils.DialogState]s.
 * The host is responsible for rendering these dialogs.
 */
val LocalDialogStates = staticCompositionLocalOf<SnapshotStateList<COUIPopupUtils.DialogState>> {
    mutableStateListOf()
}

/**
 * Host-provided popup stacks for the outer root scaffold slot.
 * `null` when no root host is provided.
 */
val LocalRootDialogStates = staticCompositionLocalOf<SnapshotStateList<COUIPopupUtils.DialogState>?> { null }

/**
 * Root popup list; null when no root host provides one, in which case PopupLayoutImpl and
 * popupHostInsideBackdrop fall back to the ordinary list and setting.
 */
val LocalRootPopupStates = staticCompositionLocalOf<SnapshotStateList<COUIPopupUtils.PopupState>?> { null }

/**
 * Whether ordinary popup hosts should avoid mounting their visual layer inside a behindContent backdrop.
 */
val LocalPopupHostInsideBackdrop = staticCompositionLocalOf { false }

/**
 * Like [LocalPopupHostInsideBackdrop], but for the outer root scaffold slot.
 */
val LocalRootPopupHostInsideBackdrop = staticCompositionLocalOf { false }

/**
 * When enabled, consumes every change of every pointer event in an endless loop, so nothing
 * beneath receives input and the layer itself reacts to nothing; when disabled it returns the
 * modifier unchanged and events pass through.
 */
private fun Modifier.popupTouchBlocker(enabled: Boolean): Modifier =
    if (!enabled) {
        this
    } else {
        pointerInput(Unit) {
            awaitPointerEventScope {
                while (true) {
                    val event = awaitPointerEvent()
                    event.changes.forEach { change ->
                        change.consume()
                    }
                }
            }
        }
    }

/**
 * A composable function that detects if the window is in a large-screen layout state.
 * This check is based on the available window size.
 *
 * @return `true` if the window is considered large-screen, `false` otherwise.
 */
@Composable
fun isLargeScreen(): Boolean {
    // Both bounds must hold: a 900 by 500 dp window counts as large, while 800 by 600 dp (too
    // narrow) and 1000 by 400 dp (too short) do not.
    val windowInfo = LocalWindowInfo.current
    val widthDp = windowInfo.containerDpSize.width
    return windowInfo.containerDpSize.height >= 480.dp && widthDp >= 840.dp
}

/**
 * Returns whether ordinary popup hosts should avoid mounting their visual layer inside a behindContent backdrop.
 * The root slot's setting is used only when rendering in the root scaffold and a root host is present.
 */
@Composable
fun popupHostInsideBackdrop(renderInRootScaffold: Boolean): Boolean {
    val rootActive = renderInRootScaffold && LocalRootPopupStates.current != null
    return if (rootActive) {
        LocalRootPopupHostInsideBackdrop.current
    } else {
        LocalPopupHostInsideBackdrop.current
    }
}
