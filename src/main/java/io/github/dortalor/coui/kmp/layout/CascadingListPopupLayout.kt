/*
 * Lays out and draws a two-level cascading dropdown popup. A main list shrinks and dims when an
 * item with children is opened, and a submenu panel appears beside it or, in compact mode, over
 * it. computeSubmenuGeometry turns the main rect, the anchored row and the available area into a
 * SubmenuGeometry, which the graphics layers here read back through the shared
 * CascadeGeometryHolder. cascadingPopupContent connects the animations, the gesture relay, the
 * dismissal handlers and the measure policy, and tags the two panels with SLOT_MAIN and SLOT_SUB.
 * subState selects the expanded item, subItemState decides whether the sub slot is composed, and
 * row bounds go into itemCoords only while nothing is expanded.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import kotlin.math.max
import kotlin.math.min
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalViewConfiguration
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.util.lerp
import io.github.dortalor.coui.kmp.basic.DropdownColors
import io.github.dortalor.coui.kmp.basic.DropdownEntry
import io.github.dortalor.coui.kmp.basic.DropdownGroupDivider
import io.github.dortalor.coui.kmp.basic.DropdownHeaderItem
import io.github.dortalor.coui.kmp.basic.DropdownHorizontalItems
import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.ListPopupColumn
import io.github.dortalor.coui.kmp.basic.ListPopupLayoutInfo
import io.github.dortalor.coui.kmp.basic.LocalPopupListRole
import io.github.dortalor.coui.kmp.basic.PopupCornerRadius
import io.github.dortalor.coui.kmp.basic.PopupCornerWeight
import io.github.dortalor.coui.kmp.basic.PopupDropdownRow
import io.github.dortalor.coui.kmp.basic.PopupGestureRelay
import io.github.dortalor.coui.kmp.basic.PopupListRole
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.basic.PopupSurface
import io.github.dortalor.coui.kmp.basic.consumePopupTouches
import io.github.dortalor.coui.kmp.basic.popupDropShadow
import io.github.dortalor.coui.kmp.basic.popupMaterialEffect
import io.github.dortalor.coui.kmp.basic.popupPanelLightInput
import io.github.dortalor.coui.kmp.basic.popupTouchMotion
import io.github.dortalor.coui.kmp.basic.rememberPopupPanelLight
import io.github.dortalor.coui.kmp.effect.TouchMotionState
import io.github.dortalor.coui.kmp.squircle.addSquircleRect
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlinx.coroutines.coroutineScope

/**
 * Corner radius shared by the main panel, the sub panel, their drop shadows and the sub-content
 * clip path.
 */
internal val CascadingPopupCornerRadius = PopupCornerRadius

/**
 * layoutId tag of the main panel box inside the Layout built by cascadingPopupContent.
 */
internal const val SLOT_MAIN = "main"

/**
 * layoutId tag of the sub panel box, which is composed only while subItemState holds an item.
 */
internal const val SLOT_SUB = "sub"

/**
 * Vertical groups get dividers only when the item count summed across all entries reaches this;
 * two groups of one item each (2 < 3) get none.
 */
private const val GROUP_MIN_ITEMS = 3

/**
 * Alpha that the main list content fades to at full submenu progress when the submenu sits beside
 * the main menu.
 */
private const val DEFAULT_MAIN_CONTENT_ALPHA = 0.7f

/**
 * Alpha that the main list content fades to at full submenu progress in compact mode, where the
 * submenu covers the main menu.
 */
private const val COMPACT_MAIN_CONTENT_ALPHA = 0.3f

/**
 * Factor applied to the main menu's size while a submenu is open; a 300 by 400 px main rect
 * shrinks to 270 by 360 px.
 */
private const val MAIN_MENU_SHRINK_RATIO = 0.9f

internal const val MAIN_AREA_DISMISS_DELAY_MILLIS = 500L

/**
 * Progress at or below which a blurred sub surface is drawn fully transparent instead of at the
 * progress value.
 */
private const val SUB_MENU_BLUR_VISIBILITY_MIN_ALPHA = 0.1f

internal val MainSubMenuVerticalOverlap = 14.dp

internal val MainSubMenuHorizontalOverlap = 14.dp

internal val SubMenuMinGapToTop = 12.dp

/**
 * Top-level flag shared by every popup in the process; once it is set, CascadingMainColumn no
 * longer scans for too-deep children or prints the warning.
 */
private var deeperChildrenWarned = false

/**
 * All rectangles are expected in one coordinate space, with the overlap, gap and inset values in
 * pixels. The compact branch keeps the submenu at main.left and derives its top from the row's
 * position inside the shrunk main menu. The side-by-side branch places the submenu next to the
 * horizontally shrunk main menu and aligns it with the row.
 */
internal fun computeSubmenuGeometry(
    main: IntRect,
    anchorRow: IntRect,
    popupAnchor: IntRect,
    subSize: IntSize,
    available: IntRect,
    compact: Boolean,
    layoutDirection: LayoutDirection,
    verticalOverlap: Int,
    horizontalOverlap: Int,
    minGap: Int,
    listInset: Int,
): SubmenuGeometry {
    // toInt truncates, so a 333 px width gives 299 rather than 299.7.
    val shrunkMainWidth = (main.width * MAIN_MENU_SHRINK_RATIO).toInt()
    val shrunkMainHeight = (main.height * MAIN_MENU_SHRINK_RATIO).toInt()

    // In compact mode only the main menu's width is scaled; the submenu is stacked over it,
    // starting at the main menu's left edge.
    if (compact) {
        val horizontal = shrunkMainWidth
        // Horizontal offset of the shrunk main menu, following the side the popup was anchored on
        val mainOffsetX = when {
            // There is a one-pixel dead zone around the centre. With main width 300 and horizontal
            // 270, an anchor to the left keeps the left edge (offset 0), an anchor to the right
            // keeps the right edge (offset 30), and a centred anchor gives 15.
            popupAnchor.center.x < main.center.x - 1 -> 0
            popupAnchor.center.x > main.center.x + 1 -> main.width - horizontal
            else -> (main.width - horizontal) / 2
        }
        val minGapSubTop = main.top + minGap
        // Raises the submenu when hanging it minGap below main.top would reach the available
        // bottom. With main.top 100, minGap 12, sub height 500 and bottom 580, 112 + 500 ≥ 580, so
        // deltaTop = 580 − 500 − 12 − 100 = −32.
        val deltaTop = if (minGapSubTop + subSize.height >= available.bottom) {
            available.bottom - subSize.height - minGap - main.top
        } else {
            0
        }
        val mainLeft = main.left + mainOffsetX
        // This is the vertical ratio that the row's position is scaled by, about 0.9 after
        // truncation. A zero-height main falls back to 1 and avoids a division by zero.
        val mainScaleY = if (main.height > 0) shrunkMainHeight.toFloat() / main.height else 1f
        // Follows the row's top inside the scaled main menu, then lifts by the overlap. With
        // main.top 100, deltaTop 0, row top 300 and overlap 40, this gives 100 + 0.9 × 200 − 40 =
        // 240.
        var subTop = (main.top + deltaTop + mainScaleY * (anchorRow.top - main.top)).toInt() -
            verticalOverlap
        val maxBottom = subTop + subSize.height
        // Only the bottom is clamped here; nothing stops subTop from going above available.top.
        if (maxBottom >= available.bottom) {
            subTop = available.bottom - subSize.height
        }
        // The submenu rect starts at the unshrunk main.left and uses the submenu's own width, not
        // the shrunk main width.
        val rect = IntRect(
            left = main.left,
            top = subTop,
            right = main.left + subSize.width,
            bottom = subTop + subSize.height,
        )
        // The pivot matches the edge chosen by mainOffsetX: offset 0 pivots on the left (0), a
        // right-aligned shrink on the right (1), and a centred shrink in the middle (0.5).
        val pivotX = when {
            main.left == mainLeft -> 0f
            main.right == mainLeft + horizontal -> 1f
            else -> 0.5f
        }
        val mainHorizontalOrigin = TransformOrigin(pivotX, 0f)
        // Width ratio of the shrunk main menu, for example 270 / 300 = 0.9; coerceAtLeast(1)
        // guards a zero width.
        val mainScale = horizontal.toFloat() / main.width.coerceAtLeast(1)
        // The main menu stays put while the submenu top is at least minGap below main.top.
        // Otherwise the shift is negative: subTop 80, minGap 12 and main.top 100 give −32.
        val mainVerticalDelta = if (minGapSubTop <= subTop) {
            0f
        } else {
            (subTop - minGap - main.top).toFloat()
        }
        // Limits the upward shift so the main menu cannot rise past available.top. With main.top
        // 100 and available.top 0 the floor is −100, so a delta of −150 becomes −100 while −30
        // stays −30.
        val subMainHeight = max((available.top - main.top).toFloat(), mainVerticalDelta)
        // This is the distance from the submenu top to the anchored row, less the list inset. Row
        // top 300, subTop 240 and inset 8 give 52.
        val selectedListOffset = anchorRow.top - subTop - listInset
        // Compact geometry combines the pivot, the width ratio and the bounded shift with
        // COMPACT_MAIN_CONTENT_ALPHA, the row offset and the inset. It also carries the row height
        // capped at main.bottom, a centred pivot and the row's offset from main.top.
        return SubmenuGeometry(
            true,
            rect,
            mainHorizontalOrigin,
            mainScale,
            subMainHeight,
            COMPACT_MAIN_CONTENT_ALPHA,
            selectedListOffset.toFloat(),
            listInset.toFloat(),
            min(anchorRow.height, main.bottom - anchorRow.top).toFloat(),
            TransformOrigin.Center,
            (anchorRow.top - main.top).toFloat(),
        )
    } else {
        // The shrunk main menu stays centred on the original centre: centre x 500 and width 270
        // give left 365 and right 635.
        val shrunkLeft = main.center.x - shrunkMainWidth / 2
        val shrunkRight = shrunkMainWidth + shrunkLeft
        val isRtl = layoutDirection == LayoutDirection.Rtl
        // Place the submenu beside the shrunk main menu, flipping sides when it would leave the available area
        val subLeft = if (isRtl) {
            var candidate = shrunkRight - horizontalOverlap
            if (candidate + subSize.width >= available.right) {
                candidate = shrunkLeft + horizontalOverlap - subSize.width
            }
            candidate
        } else {
            // LTR example: shrunkLeft 365, overlap 40 and sub width 250 give 155; if
            // available.left is 200, the candidate flips to 635 − 40 = 595 on the right.
            var candidate = shrunkLeft + horizontalOverlap - subSize.width
            if (candidate <= available.left) {
                candidate = shrunkRight - horizontalOverlap
            }
            candidate
        }
        val selectedRowTop = anchorRow.top
        // Top-aligns with the row when the submenu fits above the available bottom, otherwise
        // bottom-aligns it; the top edge is not clamped.
        val subTop = if (selectedRowTop + subSize.height < available.bottom) {
            anchorRow.top
        } else {
            available.bottom - subSize.height
        }
        val rect = IntRect(
            left = subLeft,
            top = subTop,
            right = subLeft + subSize.width,
            bottom = subTop + subSize.height,
        )
        // sideX pivots on the submenu edge facing the main menu. sideY marks the row centre within
        // the submenu: centre 330, top 300 and height 300 give 0.1, clamped to 0..1.
        val sideX = if (rect.left > main.left) 0f else 1f
        val sideY = ((anchorRow.center.y - rect.top).toFloat() / subSize.height.coerceAtLeast(1))
            .coerceIn(0f, 1f)
        // Side-by-side geometry uses the fixed 0.9 scale around the centre, no vertical shift, the
        // 0.7 content alpha and the full submenu height.
        return SubmenuGeometry(
            false,
            rect,
            TransformOrigin.Center,
            MAIN_MENU_SHRINK_RATIO,
            0f,
            DEFAULT_MAIN_CONTENT_ALPHA,
            0f,
            0f,
            subSize.height.toFloat(),
            TransformOrigin(sideX, sideY),
        )
    }
}

/**
 * Builds a full-screen box with an optional mask backdrop and a Layout holding the main slot and,
 * while an item is shown, the sub slot. Every animated value is read inside graphicsLayer or draw
 * lambdas, so animation frames do not recompose. The MutableState and map parameters are written
 * here and by the measure policy, which shares them with the holder.
 */
@Composable
internal fun cascadingPopupContent(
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
    minWidth: Dp,
    maxHeight: Dp?,
    provider: PopupPositionProvider,
    direction: LayoutDirection,
    align: PopupPositionProvider.Align,
    compact: Boolean,
    posState: MutableState<IntOffset>,
    sizeState: MutableState<Boolean>,
    mainSize: MutableState<IntSize>,
    parentBounds: MutableState<IntRect>,
    subItemState: MutableState<DropdownItem?>,
    itemCoords: SnapshotStateMap<DropdownItem, IntRect>,
    list: List<DropdownEntry>,
    colors: DropdownColors,
    dismissOnClick: Boolean,
) {
    val mask = COUITheme.colorScheme.mask
    val popupColor = surface.color
    val shape = remember { RoundedCornerShape(CascadingPopupCornerRadius) }
    val squircle = isSquircleEnabled()
    // Touch slop from the platform view configuration, handed to the main-area dismiss gesture.
    val touchSlop = LocalViewConfiguration.current.touchSlop
    val mainTouchMotion = remember { TouchMotionState() }
    val subTouchMotion = remember { TouchMotionState() }

    // 主、副面板各自的按压指示光
    val mainLight = rememberPopupPanelLight()
    val subLight = rememberPopupPanelLight()

    // Keying the effect on this boolean reruns extinguishSpotLight each time a submenu opens or
    // closes, not on every item change.
    val hasSubmenu = subState.value != null
    LaunchedEffect(hasSubmenu) {
        extinguishSpotLight(hasSubmenu, mainLight, subLight)
    }

    // 副菜单独立绘制面板：独立材质（独立 GPU 画布）
    val subScope = rememberCoroutineScope()
    // The panel is recreated only when the light, scope or density change, and the material effect
    // is passed as a lambda rather than a value.
    val submenuPanel = remember(subLight, subScope, density) {
        CascadeSubPanel(holder, subLight, subTouchMotion, subScope, density) { surface.materialEffect }
    }
    // Keyed on both relay and panel, so replacing either detaches the old panel before the new one
    // is attached.
    DisposableEffect(relay, submenuPanel) {
        relay.attach(submenuPanel)
        onDispose { relay.detach(submenuPanel) }
    }

    // The close animation multiplies every main value toward 0: scale 1 with close 0.25 gives
    // 0.75.
    val mainScale = { scaleAnim.value * (1f - closeAnim.value) }
    val mainAlpha = { alphaAnim.value * (1f - closeAnim.value) }
    // Submenu progress combines enter and exit: enter 1 and exit 0.4 give 0.6.
    val subProgress = { subEnterAnim.value * (1f - subExitAnim.value) }

    Box(Modifier.fillMaxSize()) {
        // The mask backdrop exists only when fadeIn is set, and it fades out with the close
        // animation.
        if (fadeIn) {
            Box(
                Modifier
                    .fillMaxSize()
                    .graphicsLayer { alpha = backdropAnim.value * (1f - closeAnim.value) }
                    .background(mask)
            )
        }
        // Stores the layer's window position for the measure policy and sets sizeState once the
        // layer has been placed.
        val layerModifier = modifier
            .fillMaxSize()
            .onGloballyPositioned { c ->
                val p = c.positionInWindow(); posState.value = IntOffset(p.x.toInt(), p.y.toInt()); sizeState.value = true
            }
            .then(
                if (outsideDismiss) {
                    // Touch dismissal is installed only when outsideDismiss is true; otherwise
                    // touches outside the panels do nothing here.
                    Modifier
                        .pointerInput(Unit) { mainAreaDismissBlock({ subState.value != null }, holder, { relay.subEntered }, onDismiss, touchSlop) }
                        // A tap collapses an open submenu first and otherwise calls the latest dismiss callback.
                        .pointerInput(Unit, remember(subState, dismissRequestState) { TapDismissHandler(subState, dismissRequestState) })
                } else {
                    Modifier
                }
            )
            .graphicsLayer {
                // The whole layer stays transparent until the holder knows the main rect and the
                // layer has a size.
                val mainRect = holder.mainRectLocal
                if (mainRect != null && size.width > 0f && size.height > 0f) {
                    val scale = mainScale().coerceAtLeast(0f)
                    scaleX = scale; scaleY = scale; alpha = mainAlpha().coerceIn(0f, 1f)
                    // The gravity path is sampled at gravity progress scaled by (1 − close), so
                    // closing walks the offset back toward the path's start.
                    val gravityOffset = holder.gravityPath.pointAt(gravityAnim.value * (1f - closeAnim.value))
                    translationX = gravityOffset.x; translationY = gravityOffset.y
                    // Pivots on the main rect's centre as a fraction of the layer: centre (200,
                    // 300) in a 1000 by 2000 layer gives (0.2, 0.15).
                    transformOrigin = TransformOrigin(mainRect.center.x / size.width, mainRect.center.y / size.height)
                } else alpha = 0f
            }

        // The policy is rebuilt only when a configuration key changes; the state holders it writes
        // are passed in as references.
        val measurePolicy = remember(info, maxHeight, minWidth, provider, direction, align, holder, density, compact) {
            CascadingListPopupMeasurePolicy(info, minWidth, maxHeight, provider, direction, align, holder, density, compact, posState, mainSize, parentBounds, subItemState, itemCoords)
        }

        Layout(
            content = {
                // 主面板：副菜单展开时按副菜单几何缩放、位移
                Box(
                    Modifier
                        .layoutId(SLOT_MAIN)
                        .graphicsLayer {
                            // Without geometry, progress is forced to 0, so the main panel keeps
                            // scale 1 and no translation.
                            var progress = subProgress().coerceIn(0f, 1f)
                            val submenu = holder.submenu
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
                            spotLightSuppressed = { subState.value != null || subItemState.value != null }
                        )
                        .consumePopupTouches()
                        .onGloballyPositioned { c -> holder.mainCoordinates = c }
                ) {
                    Box(
                        Modifier.graphicsLayer {
                            // Content alpha moves toward the geometry's value: compact at progress
                            // 0.5 gives lerp(1, 0.3, 0.5) = 0.65.
                            val progress = subProgress().coerceIn(0f, 1f)
                            val submenu = holder.submenu
                            val contentProgress = if (submenu != null) progress else 0f
                            alpha = lerp(1f, submenu?.mainContentAlpha ?: 1f, contentProgress)
                        }
                    ) {
                        // The expanded row is held only outside compact mode. Row bounds are
                        // reported to recordItemBounds on every placement.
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
                                // The dismiss lambda is read from the State at click time, so the
                                // latest one passed in is called.
                                if (dismissOnClick) dismissRequestState.value()
                            },
                            { item, coords -> recordItemBounds(holder, itemCoords, subState, item, coords) }
                        )
                    }
                    // While a submenu is open, this overlay covers the main panel and intercepts
                    // its touches in the Initial pass.
                    if (subState.value != null) Box(Modifier.matchParentSize().blockPopupTouches())
                }

                val shownSubItem = subItemState.value
                if (shownSubItem != null) {
                    // Keying on the shown item gives each expanded parent its own sub-slot
                    // composition state.
                    key(shownSubItem) {
                        Box(
                            Modifier
                                .layoutId(SLOT_SUB)
                                .graphicsLayer {
                                    val progress = subProgress().coerceIn(0f, 1f)
                                    // Without geometry, the sub layer keeps its default transform.
                                    val submenu = holder.submenu ?: return@graphicsLayer
                                    // The sub panel follows the main panel's press motion, so both
                                    // move together.
                                    val motionX = mainTouchMotion.translationX.value
                                    val motionY = mainTouchMotion.translationY.value
                                    val motionScaleX = mainTouchMotion.scaleX.value
                                    val motionScaleY = mainTouchMotion.scaleY.value
                                    translationX = motionX
                                    if (submenu.compact) {
                                        // subState is null while collapsing, which uses the
                                        // progress-dependent collapse start; opening starts from
                                        // subStartTranslationY. Either way the offset lerps to 0
                                        // as progress reaches 1.
                                        val startY = if (subState.value == null) {
                                            submenu.collapseStartTranslationY(progress)
                                        } else {
                                            submenu.subStartTranslationY
                                        }
                                        val y = lerp(startY, 0f, progress) + motionY
                                        // The result is clamped so the panel is never translated
                                        // above holder.availableTopOffset.
                                        translationY = maxOf(holder.availableTopOffset, y)
                                        scaleX = motionScaleX
                                        scaleY = motionScaleY
                                    } else {
                                        translationY = motionY
                                        // Press scale and progress combine additively: motion 0.95
                                        // at progress 1 gives 0.95, and at progress 0.3 gives
                                        // 0.25; the result never goes below 0.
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
                                    submenu.compact -> 1f
                                    // Blurred surfaces jump straight to transparent at low
                                    // progress: 0.1 gives 0 while 0.11 gives 0.11.
                                    surface.blurred && progress <= SUB_MENU_BLUR_VISIBILITY_MIN_ALPHA -> 0f
                                    else -> progress
                                }
                            }
                            // The shadow follows the band but in compact mode fades with progress,
                            // even though the surface itself stays opaque.
                            Box(
                                Modifier
                                    .matchParentSize()
                                    .cascadeBand(holder, subProgress)
                                    .popupDropShadow(shape) {
                                        val submenu = holder.submenu
                                        when {
                                            submenu == null -> 1f
                                            submenu.compact -> subProgress().coerceIn(0f, 1f)
                                            else -> subSurfaceAlpha()
                                        }
                                    }
                            )
                            // Surface, material layer and list share one alpha, so they appear and
                            // fade together.
                            Box(Modifier.graphicsLayer { alpha = subSurfaceAlpha() }) {
                                Box(
                                    Modifier
                                        .matchParentSize()
                                        .cascadeBand(holder, subProgress)
                                        .squircleSurface(popupColor, CascadingPopupCornerRadius, PopupCornerWeight)
                                        .then(surface.backgroundModifier)
                                )
                                // The material effect is clipped to the same band shape as the
                                // content.
                                Box(
                                    Modifier
                                        .matchParentSize()
                                        .cascadeContentClip(holder, subProgress, squircle)
                                        .popupMaterialEffect(surface.materialEffect, subLight, false)
                                )
                                // Clipping the list to the band reveals it only where the band
                                // currently covers.
                                Box(Modifier.cascadeContentClip(holder, subProgress, squircle)) {
                                    // The parent header row appears only in compact mode and is
                                    // active while an item is expanded; tapping it calls onDismiss
                                    // directly.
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

// Registers the sub panel with the gesture relay for as long as the effect is active.
private fun DisposableEffectScope.cascadingSubPanelEffect(
    relay: PopupGestureRelay,
    panel: CascadeSubPanel,
): DisposableEffectResult {
    // Disposal clears the relay only if it still points at this panel, so it cannot remove a panel
    // registered later.
    relay.subPanel = panel
    return onDispose {
        if (relay.subPanel === panel) {
            relay.subPanel = null
        }
    }
}

// Records a row's bounds relative to the main list while no item is expanded.
private fun recordItemBounds(
    holder: CascadeGeometryHolder,
    map: SnapshotStateMap<DropdownItem, IntRect>,
    state: MutableState<DropdownItem?>,
    item: DropdownItem,
    coordinates: LayoutCoordinates,
) {
    // Bounds are written only while nothing is expanded, so the stored rows keep their last
    // unexpanded positions; detached coordinates are skipped.
    val mainCoords = holder.mainCoordinates
    if (mainCoords != null &&
        mainCoords.isAttached &&
        coordinates.isAttached &&
        state.value == null
    ) {
        // The offset is taken in the main panel's local space and truncated to whole pixels for
        // the IntRect.
        val position = mainCoords.localPositionOf(coordinates, Offset.Zero)
        map[item] = IntRect(
            position.x.toInt(),
            position.y.toInt(),
            position.x.toInt() + coordinates.size.width,
            position.y.toInt() + coordinates.size.height,
        )
    }
}

/**
 * Measures the content at full width and band height, then places it at the band top inside a box
 * that reports the full incoming size. A 400 px tall slot with band top 40 and height 200 draws
 * from 40 to 240.
 */
private fun Modifier.cascadeBand(
    geometryHolder: CascadeGeometryHolder,
    progress: () -> Float,
): Modifier =
    layout { measurable, constraints ->
        val fill = progress()
        val top = geometryHolder.bandTop(fill)
        val height = geometryHolder.bandHeight(fill, constraints.maxHeight.toFloat())
        val placeable =
            measurable.measure(
                Constraints.fixed(constraints.maxWidth, height.toInt()),
            )
        layout(constraints.maxWidth, constraints.maxHeight) {
            placeable.place(0, top.toInt())
        }
    }

/**
 * The path is allocated once per draw cache and rewound on each frame. The clip takes the band's
 * height and is shifted down to the band top.
 */
private fun Modifier.cascadeContentClip(
    geometryHolder: CascadeGeometryHolder,
    progress: () -> Float,
    squircleEnabled: Boolean,
): Modifier =
    drawWithCache {
        val clipPath = Path()
        val cornerRadiusPx = CascadingPopupCornerRadius.toPx()
        onDrawWithContent {
            val fill = progress()
            val top = geometryHolder.bandTop(fill)
            val height = geometryHolder.bandHeight(fill, size.height)
            // A band with no height skips drawContent entirely, so nothing under this modifier is
            // drawn.
            if (height <= 0f) return@onDrawWithContent
            clipPath.rewind()
            clipPath.addSquircleRect(
                width = size.width,
                height = height,
                cornerRadius = cornerRadiusPx,
                weight = PopupCornerWeight,
                squircleEnabled = squircleEnabled,
            )
            clipPath.translate(Offset(0f, top))
            clipPath(clipPath, ClipOp.Intersect) {
                this@onDrawWithContent.drawContent()
            }
        }
    }

/**
 * Watches each gesture in the Initial pass. Once the first pointer has moved more than touch slop
 * from its down position, every pressed or just-released change in each later event is consumed.
 * The loop stops when the first pointer is missing from an event, or when an event is a Release
 * and the pointer did not move while pressed.
 */
private fun Modifier.blockPopupTouches(): Modifier =
    pointerInput(Unit) {
        awaitEachGesture {
            val down = awaitFirstDown(pass = PointerEventPass.Initial)
            val blockThreshold = viewConfiguration.touchSlop
            do {
                val event = awaitPointerEvent(
                    pass = PointerEventPass.Initial
                )
                val drag = event.changes
                    .firstOrNull { it.id == down.id }
                    ?: break
                val moved =
                    drag.position -
                        down.position
                val pivoted =
                    drag.positionChange() != Offset.Zero &&
                        (
                            drag.pressed ||
                                event.type == PointerEventType.Press
                        )
                if (moved.getDistance() > blockThreshold) {
                    event.changes.forEach {
                        if (it.pressed ||
                            it.previousPressed
                        ) {
                            it.consume()
                        }
                    }
                }
            } while (
                pivoted || event.type != PointerEventType.Release
            )
        }
    }

/**
 * requireUnconsumed is false, so downs already consumed elsewhere still start this gesture. It
 * does nothing unless active() is true and the main coordinates are attached, and it calls
 * onCollapse at most once per gesture.
 */
private fun Modifier.mainAreaDismiss(
    geometryHolder: CascadeGeometryHolder,
    touchSlop: Float,
    active: () -> Boolean,
    entered: () -> Boolean,
    onCollapse: () -> Unit,
): Modifier =
    pointerInput(Unit) {
        coroutineScope {
            awaitEachGesture {
                val down = awaitFirstDown(
                    requireUnconsumed = false,
                    pass = PointerEventPass.Initial,
                )
                if (!active()) return@awaitEachGesture
                if (geometryHolder.mainCoordinates?.isAttached != true) return@awaitEachGesture
                var collapsed = false
                do {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    val change = event.changes
                        .firstOrNull { it.id == down.id }
                        ?: break
                    // Collapse once the finger travels past the slop without entering the sub panel.
                    if (!collapsed &&
                        !entered() &&
                        (change.position - down.position).getDistance() > touchSlop
                    ) {
                        collapsed = true
                        onCollapse()
                    }
                } while (change.pressed)
            }
        }
    }

@Composable
private fun CascadingMainList(
    entries: List<DropdownEntry>,
    expandedItem: DropdownItem?,
    holdExpandedRow: Boolean,
    dropdownColors: DropdownColors,
    onExpand: (DropdownItem) -> Unit,
    onLeafSelected: (DropdownItem) -> Unit,
    onAnchorRow: (DropdownItem, LayoutCoordinates) -> Unit,
) {
    // Rows below read PopupListRole.Main from this composition local.
    CompositionLocalProvider(LocalPopupListRole provides PopupListRole.Main) {
        CascadingMainColumn(
            list = entries,
            item = expandedItem,
            holdExpandedRow = holdExpandedRow,
            colors = dropdownColors,
            onExpand = onExpand,
            onLeafSelected = onLeafSelected,
            onAnchorRow = onAnchorRow,
        )
    }
}

@Composable
private fun CascadingMainColumn(
    list: List<DropdownEntry>,
    item: DropdownItem?,
    holdExpandedRow: Boolean,
    colors: DropdownColors,
    onExpand: (DropdownItem) -> Unit,
    onLeafSelected: (DropdownItem) -> Unit,
    onAnchorRow: (DropdownItem, LayoutCoordinates) -> Unit
) {
    // Counts items across all entries, so three single-item groups are enough to show dividers
    // between them.
    val showGroupDivider = list.sumOf { it.items.size } >= GROUP_MIN_ITEMS
    // Computed once per list instance; when any row in any group has an icon, every row reserves
    // an icon slot.
    val hasAnyIcon = remember(list) {
        list.any { entry -> entry.items.any { it.icon != null } }
    }
    ListPopupColumn {
        list.forEachIndexed { index, entry ->
            if (entry.horizontal) {
                key("horizontal", index) {
                    DropdownHorizontalItems(
                        items = entry.items,
                        onItemClick = { idx ->
                            entry.items.getOrNull(idx)?.let(onLeafSelected)
                        },
                        enabled = entry.enabled,
                        dropdownColors = colors
                    )
                }
                if (index != list.lastIndex) {
                    key("divider", index) {
                        DropdownGroupDivider()
                    }
                }
            } else {
                // Only vertical groups with a title get a header row.
                entry.title?.let { title ->
                    key("header", index) {
                        DropdownHeaderItem(
                            text = title,
                            color = colors.headerColor
                        )
                    }
                }
                entry.items.forEachIndexed { itemIndex, entryItem ->
                    val hasChildren = !entryItem.children.isNullOrEmpty()
                    key(index, itemIndex) {
                        // Only two levels are rendered; grandchildren are dropped with a one-time warning.
                        if (hasChildren && deeperChildrenWarned.not()) {
                            if (entryItem.children.orEmpty().any { child -> child.children.isNullOrEmpty().not() }) {
                                deeperChildrenWarned = true
                                println("[CascadingListPopup] Cascading depth is limited to 2; deeper children are ignored.")
                            }
                        }
                        // A row is enabled only when both its group and the row itself are
                        // enabled.
                        val isEnabled = entry.enabled && entryItem.enabled
                        // submenuExpanded marks the expanded row in every mode, but the row is
                        // held only when holdExpandedRow allows it.
                        val isExpandedRow = holdExpandedRow && item === entryItem
                        PopupDropdownRow(
                            item = entryItem,
                            isSelected = entryItem.selected,
                            dropdownColors = colors,
                            enabled = isEnabled,
                            hasSubmenu = hasChildren,
                            submenuExpanded = item === entryItem,
                            submenuHeader = false,
                            onLongClick = if (hasChildren) {
                                { onExpand(entryItem) }
                            } else {
                                null
                            },
                            held = isExpandedRow,
                            reserveIconSlot = hasAnyIcon,
                            modifier = Modifier.onGloballyPositioned { coordinates ->
                                onAnchorRow(entryItem, coordinates)
                            },
                            onClick = {
                                if (hasChildren) onExpand(entryItem) else onLeafSelected(entryItem)
                            }
                        )
                    }
                }
                // Vertical groups get a trailing divider only when showGroupDivider is set and the group
                // is not last.
                if (index != list.lastIndex && showGroupDivider) {
                    key("divider", index) {
                        DropdownGroupDivider()
                    }
                }
            }
        }
    }
}

// Sub-list and sub-column composables that render the nested children of a
// cascading dropdown item, optionally preceded by a header row for the parent.

@Composable
private fun CascadingSubList(
    parent: DropdownItem,
    showHeader: Boolean,
    headerActive: Boolean,
    dropdownColors: DropdownColors,
    onHeaderClick: () -> Unit,
    onLeafSelected: (DropdownItem) -> Unit,
) {
    CompositionLocalProvider(LocalPopupListRole provides PopupListRole.Sub) {
        CascadingSubColumn(
            parent = parent,
            showHeader = showHeader,
            headerActive = headerActive,
            dropdownColors = dropdownColors,
            onHeaderClick = onHeaderClick,
            onLeafSelected = onLeafSelected,
        )
    }
}

@Composable
private fun CascadingSubColumn(
    parent: DropdownItem,
    showHeader: Boolean,
    headerActive: Boolean,
    dropdownColors: DropdownColors,
    onHeaderClick: () -> Unit,
    onLeafSelected: (DropdownItem) -> Unit,
) {
    // A parent with null children yields only the header row, or an empty column when the header
    // is hidden.
    val children = parent.children.orEmpty()
    // Reserve icon space for every row when the header or any child shows an icon.
    val hasChildIcon = remember(parent, showHeader) {
        // For example, a shown header whose parent has an icon reserves an icon slot even if no
        // child has one.
        if (showHeader && parent.icon != null) true else children.any { it.icon != null }
    }

    ListPopupColumn {
        // The header's held, pressHandoff and submenuExpanded flags all follow headerActive.
        if (showHeader) {
            PopupDropdownRow(
                item = parent,
                isSelected = parent.selected,
                dropdownColors = dropdownColors,
                enabled = parent.enabled,
                hasSubmenu = true,
                submenuHeader = true,
                held = headerActive,
                pressHandoff = headerActive,
                onClick = onHeaderClick,
                reserveIconSlot = hasChildIcon,
                submenuExpanded = headerActive,
            )
        }

        children.forEachIndexed { index, item ->
            key(index) {
                val isSelected = item.selected
                val isEnabled = item.enabled
                // Each row's click lambda is remembered per item and callback, so it stays the
                // same across recompositions.
                val clickAction = remember(onLeafSelected, item) {
                    { onLeafSelected(item) }
                }
                PopupDropdownRow(
                    item = item,
                    isSelected = isSelected,
                    dropdownColors = dropdownColors,
                    enabled = isEnabled,
                    hasSubmenu = false,
                    submenuExpanded = false,
                    submenuHeader = false,
                    onClick = clickAction,
                    reserveIconSlot = hasChildIcon,
                )
            }
        }
    }
}
