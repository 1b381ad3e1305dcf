package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.util.lerp
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.ListPopupLayoutInfo
import io.github.dortalor.coui.kmp.basic.PopupCornerRadius
import io.github.dortalor.coui.kmp.basic.PopupCornerWeight
import io.github.dortalor.coui.kmp.basic.PopupGestureRelay
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.basic.PopupSurface
import io.github.dortalor.coui.kmp.basic.consumePopupTouches
import io.github.dortalor.coui.kmp.basic.popupDropShadow
import io.github.dortalor.coui.kmp.basic.popupMaterialEffect
import io.github.dortalor.coui.kmp.basic.popupPanelLightInput
import io.github.dortalor.coui.kmp.basic.popupTouchMotion
import io.github.dortalor.coui.kmp.basic.rememberPopupPanelLight
import io.github.dortalor.coui.kmp.effect.TouchMotionState
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUITheme

private val CascadingPopupCornerRadius = PopupCornerRadius

@Composable
private fun cascadingPopupContent(
    surface: PopupSurface,
    density: Density,
    relay: PopupGestureRelay,
    scaleAnim: Animatable<Float, *>,
    closeAnim: Animatable<Float, *>,
    alphaAnim: Animatable<Float, *>,
    subEnterAnim: Animatable<Float, *>,
    subExitAnim: Animatable<Float, *>,
    subState: MutableState<DropdownItem?>,
    holder: CascadeGeometryHolder,
    fadeIn: Boolean,
    backdropAnim: Animatable<Float, *>,
    modifier: Modifier,
    outsideDismiss: Boolean,
    onDismiss: () -> Unit,
    dismissRequestState: State<() -> Unit>,
    gravityAnim: Animatable<Float, *>,
    info: ListPopupLayoutInfo,
    maxHeight: Float,
    minWidth: Dp,
    provider: PopupPositionProvider,
    direction: LayoutDirection,
    align: PopupPositionProvider.Align,
    compact: Boolean,
    posState: MutableState<IntOffset>,
    sizeState: MutableState<Boolean>,
    mainState: MutableState<Boolean>,
    subCoordsState: MutableState<Float>,
    subItemState: MutableState<DropdownItem?>,
    itemCoords: SnapshotStateMap<DropdownItem, LayoutCoordinates>,
    list: List<DropdownItem>,
    colors: DropdownColors,
    dismissOnClick: Boolean,
) {
    val mask = COUITheme.colorScheme.mask
    val popupColor = surface.color
    val shape = remember { RoundedCornerShape(CascadingPopupCornerRadius) }
    val squircle = isSquircleEnabled()
    val touch = LocalViewConfiguration.current.touchSlop
    val mainTouchMotion = remember { TouchMotionState() }
    val subTouchMotion = remember { TouchMotionState() }

    // 主、副面板各自的按压指示光
    val mainLight = rememberPopupPanelLight()
    val subLight = rememberPopupPanelLight()

    val hasSubmenu = subState.value != null
    // Opening a submenu drops any press light left on the main panel. Closing it drops the light
    // left on the submenu panel.
    LaunchedEffect(hasSubmenu) {
        if (hasSubmenu) mainLight.release() else subLight.release()
    }

    // 副菜单独立绘制面板：独立材质（独立 GPU 画布）
    val subScope = rememberCoroutineScope()
    val submenuPanel = remember(subLight, subScope, density) {
        // The material effect is read through a lambda, so the panel uses the surface's current
        // effect each time.
        CascadeSubPanel(holder, subLight, subTouchMotion, subScope, density) { surface.materialEffect }
    }
    // The relay only knows this panel while it is attached. Replacing the panel detaches the old
    // one first.
    DisposableEffect(relay, submenuPanel) {
        relay.attach(submenuPanel)
        onDispose { relay.detach(submenuPanel) }
    }

    // Closing shrinks the main panel as it grows. Scale 1 with close at 0.25 gives 0.75, and close
    // at 1 gives 0. Enter 1 with exit 0.4 gives a sub progress of 0.6.
    val mainScale = { scaleAnim.value * (1f - closeAnim.value) }
    val mainAlpha = { alphaAnim.value * (1f - closeAnim.value) }
    val subProgress = { subEnterAnim.value * (1f - subExitAnim.value) }

    Box(Modifier.fillMaxSize()) {
        if (fadeIn) {
            Box(
                Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = backdropAnim.value * (1f - closeAnim.value) }
                    .background(mask)
            )
        }
        val layerModifier = modifier
            .fillMaxSize()
            .onGloballyPositioned { c ->
                val p = c.positionInWindow(); posState.value = IntOffset(p.x.toInt(), p.y.toInt()); sizeState.value = true
            }
            .then(
                if (outsideDismiss) {
                    Modifier
                        .mainAreaDismiss(holder, touch, { subState.value != null }, { relay.subEntered }, onDismiss)
                        .pointerInput(Unit) {
                            // This key never restarts the detector, so the state values are read
                            // at tap time. A tap dismisses only when no submenu is open, and it
                            // calls the latest dismiss callback.
                            detectTapGestures { if (subState.value == null) dismissRequestState.value() }
                        }
                } else {
                    Modifier
                }
            )
            .graphicsLayer {
                val mainRect = holder.mainRectLocal
                // Until the main rect is known and the layer has a size, the layer stays hidden.
                // This also keeps the transform origin below from dividing by zero.
                if (mainRect != null && size.width > 0f && size.height > 0f) {
                    // The scale is kept at 0 or above so an animation overshoot never mirrors the
                    // layer. Alpha is clamped to 0..1.
                    val cf = mainScale().coerceAtLeast(0f)
                    scaleX = cf; scaleY = cf; alpha = mainAlpha().coerceIn(0f, 1f)
                    // The close progress walks the gravity offset back along the same path.
                    val sp = holder.gravityPath.pointAt(gravityAnim.value * (1f - closeAnim.value))
                    translationX = sp.x; translationY = sp.y
                    // The origin is a fraction of the layer. A main centre at x 300 in a 600 wide
                    // layer gives 0.5.
                    transformOrigin = TransformOrigin(mainRect.center.x / size.width, mainRect.center.y / size.height)
                } else alpha = 0f
            }

        val measurePolicy = remember(info, maxHeight, minWidth, provider, direction, align, holder, density, compact) {
            MeasurePolicy { measurables, constraints ->
                val looseConstraints = constraints.copy(minWidth = 0, minHeight = 0)
                // A "main" child is required. first throws if none is present.
                val mainPlaceable = measurables.first { it.layoutId == "main" }.measure(looseConstraints)
                val subPlaceable = measurables.firstOrNull { it.layoutId == "sub" }?.measure(looseConstraints)
                layout(constraints.maxWidth, constraints.maxHeight) {
                    // Both panels sit at the origin. Their visible position comes only from
                    // graphicsLayer translations.
                    mainPlaceable.place(0, 0)
                    subPlaceable?.place(0, 0)
                }
            }
        }

        Layout(
            content = {
                // 主面板：副菜单展开时按副菜单几何缩放、位移
                Box(
                    Modifier
                        .layoutId("main")
                        .graphicsLayer {
                            var progress = subProgress().coerceIn(0f, 1f)
                            val submenu = holder.submenu
                            // Without submenu geometry the main panel stays at full size and in
                            // place.
                            if (submenu == null) progress = 0f
                            val scale = lerp(1f, submenu?.mainScale ?: 1f, progress)
                            scaleX = scale
                            scaleY = scale
                            translationY = lerp(0f, submenu?.mainTranslationY ?: 0f, progress)
                            transformOrigin = submenu?.mainPivot ?: TransformOrigin.Center
                        }
                        .popupTouchMotion(mainTouchMotion, subItemState.value == null) {
                            val submenu = holder.submenu
                            if (subItemState.value != null && submenu != null) submenu.mainPivot else holder.enterPivot
                        }
                        .popupDropShadow(shape)
                        .squircleSurface(popupColor, CascadingPopupCornerRadius, PopupCornerWeight)
                        .then(surface.backgroundModifier)
                        .popupMaterialEffect(
                            surface.materialEffect,
                            mainLight,
                            dimmed = { subState.value != null || subItemState.value != null }
                        )
                        .consumePopupTouches()
                        .onGloballyPositioned { c -> holder.mainCoordinates = c }
                ) {
                    Box(
                        Modifier.graphicsLayer {
                            val progress = subProgress().coerceIn(0f, 1f)
                            val submenu = holder.submenu
                            val contentProgress = if (submenu != null) progress else 0f
                            alpha = lerp(1f, submenu?.mainContentAlpha ?: 1f, contentProgress)
                        }
                    ) {
                        CascadingMainList(
                            list,
                            subState.value,
                            !compact,
                            colors,
                            { item ->
                                // 打开副菜单时把主列表的按压量交给副菜单
                                relay.transferredPress = relay.mainHost?.mask?.press ?: 0f
                                subState.value = item
                            },
                            { item ->
                                item.onClick?.invoke()
                                // The item's own click runs before the popup is asked to close.
                                if (dismissOnClick) dismissRequestState.value()
                            },
                            { item, coords -> itemCoords[item] = coords }
                        )
                    }
                    // While the submenu is open, this overlay stops touches reaching the main
                    // list.
                    if (subState.value != null) Box(Modifier.matchParentSize().blockPopupTouches())
                }

                val shownSubItem = subItemState.value
                if (shownSubItem != null) {
                    // Switching sub item gives the panel fresh state instead of reusing the
                    // previous item's.
                    key(shownSubItem) {
                        Box(
                            Modifier
                                .layoutId("sub")
                                .graphicsLayer {
                                    val progress = subProgress().coerceIn(0f, 1f)
                                    // Without submenu geometry every layer property keeps its
                                    // default.
                                    val submenu = holder.submenu ?: return@graphicsLayer
                                    val motionX = mainTouchMotion.translationX.value
                                    val motionY = mainTouchMotion.translationY.value
                                    val motionScaleX = mainTouchMotion.scaleX.value
                                    val motionScaleY = mainTouchMotion.scaleY.value
                                    translationX = motionX
                                    if (submenu.compact) {
                                        // A null subState while a sub item is still shown means it
                                        // is collapsing. The start offset then follows progress.
                                        val startY = if (subState.value == null) {
                                            submenu.collapseStartTranslationY(progress)
                                        } else {
                                            submenu.subStartTranslationY
                                        }
                                        // The panel slides from startY to 0. A startY of -120 at
                                        // progress 0.5 gives -60 plus the press offset.
                                        val y = lerp(startY, 0f, progress) + motionY
                                        // The panel never moves above the available top offset.
                                        translationY = maxOf(holder.availableTopOffset, y)
                                        scaleX = motionScaleX
                                        scaleY = motionScaleY
                                    } else {
                                        translationY = motionY
                                        // At rest the motion scale is 1, so scale equals progress.
                                        // A press scale of 0.95 at progress 0.3 gives 0.25. Values
                                        // below 0 are raised to 0.
                                        scaleX = (motionScaleX + progress - 1f).coerceAtLeast(0f)
                                        scaleY = (progress + motionScaleY - 1f).coerceAtLeast(0f)
                                        transformOrigin = submenu.subPivot
                                    }
                                }
                                .onGloballyPositioned { c -> holder.subMotionCoordinates = c }
                                .popupTouchMotion(subTouchMotion, subState.value != null) {
                                    val submenu = holder.submenu
                                    if (submenu != null && !submenu.compact) submenu.subPivot else TransformOrigin.Center
                                }
                                .onGloballyPositioned { c -> holder.subPanelCoordinates = c }
                                .popupPanelLightInput(subLight, surface.materialEffect) { subState.value == null }
                                .consumePopupTouches()
                        ) {
                            // 副面板整体透明度：紧凑模式恒为 1，模糊材质在进度很小时直接隐去
                            val subSurfaceAlpha = {
                                val submenu = holder.submenu
                                val progress = subProgress().coerceIn(0f, 1f)
                                when {
                                    submenu == null -> 1f
                                    // A compact submenu stays opaque because it slides in instead
                                    // of fading.
                                    submenu.compact -> 1f
                                    // A blurred surface is hidden outright at small progress
                                    // instead of fading in.
                                    surface.blurred && progress <= 0.1f -> 0f
                                    else -> progress
                                }
                            }
                            // The shadow is a sibling outside the alpha layer below, with its own
                            // alpha, so the surface fade does not fade it twice.
                            Box(
                                Modifier
                                    .matchParentSize()
                                    .cascadeBand(holder, subProgress)
                                    .popupDropShadow(shape) {
                                        val submenu = holder.submenu
                                        when {
                                            submenu == null -> 1f
                                            // A compact shadow still fades with progress even
                                            // though its surface stays opaque.
                                            submenu.compact -> subProgress().coerceIn(0f, 1f)
                                            else -> subSurfaceAlpha()
                                        }
                                    }
                            )
                            Box(Modifier.graphicsLayer { alpha = subSurfaceAlpha() }) {
                                Box(
                                    Modifier
                                        .matchParentSize()
                                        .cascadeBand(holder, subProgress)
                                        .squircleSurface(popupColor, CascadingPopupCornerRadius, PopupCornerWeight)
                                        .then(surface.backgroundModifier)
                                )
                                // The material layer gets the same clip as the content so it never
                                // draws past the band.
                                Box(
                                    Modifier
                                        .matchParentSize()
                                        .cascadeContentClip(holder, subProgress, squircle)
                                        .popupMaterialEffect(surface.materialEffect, subLight, false)
                                )
                                Box(Modifier.cascadeContentClip(holder, subProgress, squircle)) {
                                    CascadingSubList(
                                        shownSubItem,
                                        compact,
                                        subState.value != null,
                                        colors,
                                        onDismiss,
                                        { item ->
                                            item.onClick?.invoke()
                                            if (dismissOnClick) dismissRequestState.value()
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            },
            modifier = layerModifier,
            measurePolicy = measurePolicy
        )
    }
}
