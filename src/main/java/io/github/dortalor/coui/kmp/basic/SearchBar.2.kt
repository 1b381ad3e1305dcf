package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.isSupported
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import androidx.compose.ui.unit.toSize
import androidx.navigationevent.NavigationEventInfo
import androidx.navigationevent.compose.NavigationBackHandler
import androidx.navigationevent.compose.rememberNavigationEventState
import io.github.dortalor.coui.kmp.effect.COUIMaterialEffect
import io.github.dortalor.coui.kmp.effect.LocalMaterialOffscreenBase
import io.github.dortalor.coui.kmp.effect.TouchMotion
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.graphicsLayerWithOverflow
import io.github.dortalor.coui.kmp.utils.layerOverflowInner
import kotlin.math.max
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

/**
 * Static locals that hold lambdas, so readers pull the current value during layout or draw, and a
 * changing progress never recomposes the readers. The default is full text alpha.
 */
private val LocalSearchBarActionTextAlpha: ProvidableCompositionLocal<() -> Float> =
    staticCompositionLocalOf { { 1f } }
private val LocalSearchBarInnerAction: ProvidableCompositionLocal<(@Composable () -> Unit)?> =
    staticCompositionLocalOf { null }
/**
 * The default reports that no state animation is running.
 */
private val LocalSearchBarStateAnimating: ProvidableCompositionLocal<() -> Boolean> =
    staticCompositionLocalOf { { false } }
private val ResultsEnterSpring: SpringSpec<Float> = TouchMotion.spring(0.35f, 0f, 0.001f)
private val ResultsExitSpring: SpringSpec<Float> = TouchMotion.spring(0.1f, 0f, 0.001f)

@Composable
fun SearchBar(
    inputField: @Composable () -> Unit,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    insideMargin: DpSize = SearchBarDefaults.insideMargin,
    expanded: Boolean = false,
    type: SearchBarType = SearchBarType.Instant,
    navigationButton: (@Composable () -> Unit)? = null,
    outerPrimaryButton: (@Composable () -> Unit)? = null,
    outerSecondaryButton: (@Composable () -> Unit)? = null,
    outsideEndAction: (@Composable () -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Keeps the back handler calling the latest callback without re-registering it on every
    // recomposition.
    val currentOnExpandedChange by rememberUpdatedState(onExpandedChange)
    val backEventState = rememberNavigationEventState(currentInfo = NavigationEventInfo.None)

    val iconExpand = LocalSearchBarIconExpand.current

    val capsuleInfo = remember { SearchBarCapsuleInfo() }
    val capsuleGeometry = remember { SearchBarGeometry() }

    val layoutDirection = LocalLayoutDirection.current
    val windowInfo = LocalWindowInfo.current

    val containerHeight = windowInfo.containerDpSize.height

    val isNonInstant = type == SearchBarType.NonInstant
    val inputIconExpand = if (capsuleInfo.material) iconExpand else null
    // Without the material capsule, the whole row fades with the icon expansion instead.
    val fadesWithIconExpand = iconExpand != null && !capsuleInfo.material

    // Starts at 1 when expanded or when an icon expansion is present, the same rule as the
    // effect's target, so the first frame does not animate.
    val searchBarProgress = remember {
        Animatable(
            if (!expanded && iconExpand == null) 0f else 1f
        )
    }
    val inputOuterProgress = remember {
        Animatable(
            if (!expanded && iconExpand == null) 0f else 1f
        )
    }
    // Remembered once, so the provided lambda keeps its identity and only reads isRunning when
    // called.
    val isSearchBarStateAnimating = remember {
        {
            searchBarProgress.isRunning || inputOuterProgress.isRunning
        }
    }

    var inputStartsInCapsule by remember { mutableStateOf(expanded) }

    // Keyed on whether an icon expansion exists, not on its instance. A restart cancels the
    // running animations.
    LaunchedEffect(expanded, iconExpand != null, isNonInstant) {
        val target = if (!expanded && iconExpand == null) 0f else 1f
        // Only instant mode without icon expansion animates. Both springs run together because
        // inputOuterProgress is in a child coroutine. In every other case the value is snapped.
        if (iconExpand == null && !isNonInstant) {
            inputStartsInCapsule = expanded
            launch {
                inputOuterProgress.animateTo(target, stateChangeSpring)
            }
            searchBarProgress.animateTo(target, stateChangeSpring)
        } else {
            searchBarProgress.snapTo(target)
            inputOuterProgress.snapTo(target)
        }
    }

    // Two shader instances, created once. Null when runtime shaders are unsupported, and then the
    // metaball draw modifier is never attached.
    val metaballShaders = remember {
        if (isRuntimeShaderSupported()) {
            List(2) { RuntimeShader(SearchBarMetaballShader.source) }
        } else {
            null
        }
    }

    val isDarkTheme = COUITheme.colorScheme.isDark
    val blendSupported = remember {
        BlendMode.ColorDodge.isSupported() && BlendMode.Luminosity.isSupported()
    }

    // Non-instant mode puts the end action inside the input, and only while expanded. Instant mode
    // places it beside the capsule instead.
    val inputSlot: (@Composable () -> Unit)? =
        outsideEndAction.takeIf { isNonInstant && expanded }
    val actionSlot = outsideEndAction.takeIf { !isNonInstant }

    // Recomposes only when progress crosses zero, not on every animation frame.
    val effective by remember {
        derivedStateOf { searchBarProgress.value != 0f }
    }
    // The action stays composed after collapse until progress has fully returned to 0.
    val showsAction = actionSlot != null && (expanded || effective)

    // Remembered so capsuleInfo receives a stable lambda.
    val actionProgress = remember { { searchBarProgress.value } }
    // The input only yields its width to the action while no icon expansion drives it.
    val actionShiftsInput = actionSlot != null && iconExpand == null
    SideEffect {
        capsuleInfo.actionProgress = if (actionShiftsInput) actionProgress else null
    }

    val baseUnderActionColor = COUITheme.colorScheme.backgroundWithCard
    // A solid base color is supplied only while the material capsule is actually blurred.
    // Otherwise the base is Unspecified.
    val inputOffscreenBase: () -> Color = remember(inputIconExpand, baseUnderActionColor) {
        {
            val expandProgress = inputIconExpand?.progress?.invoke()
            if (expandProgress != null && capsuleInfo.material &&
                iconExpandCapsuleBlurPx(expandProgress) > 0f
            ) {
                baseUnderActionColor
            } else {
                Color.Unspecified
            }
        }
    }
    val actionOffscreenBase: () -> Color = remember(inputIconExpand, baseUnderActionColor) {
        {
            // Without icon expansion, the blur follows the bar's own progress.
            val blurProgress = inputIconExpand?.progress?.invoke() ?: searchBarProgress.value
            if (capsuleInfo.material && iconExpandCapsuleBlurPx(blurProgress) > 0f) {
                baseUnderActionColor
            } else {
                Color.Unspecified
            }
        }
    }
    val outerOffscreenBase: () -> Color = remember(baseUnderActionColor) {
        {
            // The outer button gets a base as soon as the input starts moving outward.
            if (inputOuterProgress.value > 0f) baseUnderActionColor else Color.Unspecified
        }
    }

    Column(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .searchBarHorizontalPadding(insideMargin.width, containerHeight, capsuleInfo)
                .onGloballyPositioned { capsuleGeometry.rowRootX = it.positionInRoot().x }
                .then(
                    if (fadesWithIconExpand) {
                        Modifier.graphicsLayerWithOverflow(COUIMaterialEffect.shadowOverflow) {
                            // Clamped so a progress outside 0..1 still gives a valid alpha.
                            alpha = (iconExpand?.progress?.invoke() ?: 1f).coerceIn(0f, 1f)
                        }
                    } else {
                        Modifier
                    }
                )
                .then(
                    if (actionSlot != null && metaballShaders != null) {
                        Modifier.drawWithContent {
                            drawSearchBarActionMetaball(
                                capsuleGeometry,
                                searchBarProgress.value,
                                inputIconExpand,
                                capsuleInfo,
                                insideMargin,
                                metaballShaders,
                                blendSupported,
                                isDarkTheme,
                            )
                        }
                    } else {
                        Modifier
                    }
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (isNonInstant && navigationButton != null) {
                Box(
                    modifier = Modifier.size(SearchBarDefaults.outerButtonSize),
                    contentAlignment = Alignment.Center,
                ) {
                    navigationButton()
                }
                Spacer(Modifier.width(SearchBarDefaults.navigationButtonEndGap))
            }

            Box(
                modifier = Modifier
                    .weight(1f)
                    .onPlaced {
                        // Stored relative to the row, for the metaball drawing.
                        capsuleGeometry.inputRect = Rect(it.positionInParent(), it.size.toSize())
                    }
                    .then(
                        if (actionShiftsInput) {
                            // With an action reach of 100px and progress -0.2, shiftPx is 20. The
                            // input is then measured 20px wider, but it reports its normal width,
                            // so the extra 20px overhangs toward the action. Unbounded width skips
                            // the shift, because maxWidth + shiftPx would overflow.
                            Modifier.layout { measurable, constraints ->
                                // Negative progress widens the input past its slot by the action's reach.
                                val shiftPx = if (constraints.hasBoundedWidth) {
                                    (capsuleInfo.actionReachPx * -searchBarProgress.value)
                                        .roundToInt()
                                        .coerceAtLeast(0)
                                } else {
                                    0
                                }
                                val placeable = if (shiftPx > 0) {
                                    val width = constraints.maxWidth + shiftPx
                                    measurable.measure(constraints.copy(minWidth = width, maxWidth = width))
                                } else {
                                    measurable.measure(constraints)
                                }
                                layout(placeable.width - shiftPx, placeable.height) {
                                    placeable.placeRelative(0, 0)
                                }
                            }
                        } else {
                            Modifier
                        }
                    )
                    .then(
                        if (inputIconExpand == null) {
                            Modifier
                        } else {
                            Modifier.graphicsLayerWithOverflow(
                                if (capsuleInfo.material) COUIMaterialEffect.shadowOverflow else 0.dp
                            ) {
                                val expandProgress = inputIconExpand.progress()
                                val startX = iconExpandCapsuleStartX(
                                    capsuleGeometry,
                                    inputIconExpand,
                                    layoutDirection,
                                )
                                // A NaN start hides the capsule rather than translating it by NaN.
                                if (startX.isNaN()) {
                                    alpha = 0f
                                } else {
                                    alpha = 1f
                                    // The offset shrinks to 0 at full expansion. For example,
                                    // startX -120 at progress 0.25 gives -90.
                                    translationX = startX * (1f - expandProgress)
                                }
                                val blurPx = if (capsuleInfo.material) {
                                    iconExpandCapsuleBlurPx(expandProgress)
                                } else {
                                    0f
                                }
                                // No render effect when unblurred, to avoid an extra offscreen
                                // pass. Decal leaves the area beyond the edges transparent instead
                                // of smearing the border pixels.
                                renderEffect = if (blurPx > 0f) {
                                    BlurEffect(blurPx, blurPx, TileMode.Decal)
                                } else {
                                    null
                                }
                            }
                        }
                    )
                    .padding(vertical = insideMargin.height),
            ) {
                CompositionLocalProvider(
                    LocalSearchBarCapsuleInfo provides capsuleInfo,
                    LocalSearchBarInnerAction provides inputSlot,
                    LocalMaterialOffscreenBase provides inputOffscreenBase,
                ) {
                    inputField()
                }
            }

            if (isNonInstant) {
                // Non-instant mode shows every given button, each preceded by the gap.
                listOfNotNull(outerPrimaryButton, outerSecondaryButton).forEach { button ->
                    Spacer(Modifier.width(SearchBarDefaults.outerButtonGap))
                    Box(
                        modifier = Modifier.size(SearchBarDefaults.outerButtonSize),
                        contentAlignment = Alignment.Center,
                    ) {
                        button()
                    }
                }
            }

            // In instant mode only a single outer button can sit beside the capsule.
            val outerButton = if (!isNonInstant) {
                if (outerSecondaryButton == null) {
                    outerPrimaryButton
                } else if (outerPrimaryButton == null) {
                    outerSecondaryButton
                } else {
                    null
                }
            } else {
                null
            }
            // Without a button, the reach is reset here. Otherwise it is written during
            // measurement below.
            SideEffect {
                if (outerButton == null) {
                    capsuleInfo.outerReachPx = 0
                }
            }

            if (outerButton != null) {
                // The button leaves composition once inputOuterProgress reaches exactly 1.
                val outerButtonVisible by remember {
                    derivedStateOf { inputOuterProgress.value != 1f }
                }
                if (outerButtonVisible) {
                    val overflow = COUIMaterialEffect.shadowOverflow
                    Box(
                        modifier = Modifier
                            .layout { measurable, constraints ->
                                val overflowPx = overflow.roundToPx()
                                val buttonSizePx = SearchBarDefaults.outerButtonSize.roundToPx()
                                // The button is measured with shadow room on both sides. With an
                                // overflow of 8px and a button of 40px, it is measured at 56px and
                                // placed at -8 so the overflow is not clipped.
                                val measureSize = overflowPx * 2 + buttonSizePx
                                val placeable = measurable.measure(Constraints.fixed(measureSize, measureSize))
                                val visibleFraction = 1f - searchBarProgress.value
                                val reachPx = SearchBarDefaults.outerButtonGap.roundToPx() + buttonSizePx
                                capsuleInfo.outerReachPx = reachPx
                                // The slot narrows as the bar expands. A reach of 48px at progress
                                // 0.5 gives 24px. Progress above 1 clamps to 0 instead of a
                                // negative width.
                                val slotWidth = (reachPx * visibleFraction).roundToInt().coerceAtLeast(0)
                                layout(slotWidth, buttonSizePx) {
                                    // Pinned to the slot's end, so the button slides out as the
                                    // slot narrows.
                                    placeable.placeRelativeWithLayer(
                                        slotWidth - buttonSizePx - overflowPx,
                                        -overflowPx,
                                    ) {
                                        // Fades on inputOuterProgress, independently of the slot
                                        // width.
                                        alpha = (1f - inputOuterProgress.value).coerceIn(0f, 1f)
                                    }
                                }
                            }
                            .layerOverflowInner(overflow),
                        contentAlignment = Alignment.Center,
                    ) {
                        CompositionLocalProvider(LocalMaterialOffscreenBase provides outerOffscreenBase) {
                            outerButton()
                        }
                    }
                }
            }

            if (actionSlot != null) {
                if (showsAction) {
                    val overflow = COUIMaterialEffect.shadowOverflow
                    // With icon expansion the text stays fully opaque. Otherwise it follows the
                    // action frame for the current progress.
                    val actionTextAlpha: () -> Float = remember(inputIconExpand) {
                        if (inputIconExpand == null) {
                            {
                                searchBarActionFrame(searchBarProgress.value, capsuleInfo.material).textAlpha
                            }
                        } else {
                            { 1f }
                        }
                    }
                    Box(
                        modifier = Modifier
                            .onPlaced { capsuleGeometry.actionSlotOrigin = it.positionInParent() }
                            .layout { measurable, constraints ->
                                val overflowPx = overflow.roundToPx()
                                // minWidth is dropped so the action keeps its natural width. The
                                // offset adds shadow room on each side.
                                val looseConstraints = constraints.copy(minWidth = 0)
                                val overflowTotal = overflowPx * 2
                                val placeable = measurable.measure(
                                    looseConstraints.offset(overflowTotal, overflowTotal)
                                )
                                val contentWidth = placeable.width - overflowTotal
                                val contentHeight = placeable.height - overflowTotal
                                // Negative progress gives a zero-width slot while the input
                                // overhangs instead.
                                val shown = max(searchBarProgress.value, 0f)
                                val reachPx = ActionStartGap.roundToPx() + contentWidth
                                // Read by the input's layout above. Row measures unweighted
                                // children before weighted ones, so this value is set before the
                                // input is measured in the same pass.
                                capsuleInfo.actionReachPx = reachPx
                                val slotWidth = (reachPx * shown).roundToInt()
                                val isRtl = layoutDirection == LayoutDirection.Rtl
                                // placeRelative mirrors placement in RTL, so the content then
                                // starts at x 0. The rect matches where the content is actually
                                // drawn.
                                val localX = if (isRtl) 0 else slotWidth - contentWidth
                                capsuleGeometry.actionLocalRect = Rect(
                                    localX.toFloat(),
                                    0f,
                                    (localX + contentWidth).toFloat(),
                                    contentHeight.toFloat(),
                                )
                                capsuleGeometry.actionSlotWidth = slotWidth
                                layout(slotWidth, contentHeight) {
                                    placeable.placeRelative(slotWidth - contentWidth - overflowPx, -overflowPx)
                                }
                            }
                            .layerOverflowInner(overflow),
                    ) {
                        CompositionLocalProvider(
                            LocalSearchBarActionTextAlpha provides actionTextAlpha,
                            LocalSearchBarStateAnimating provides isSearchBarStateAnimating,
                            LocalMaterialOffscreenBase provides actionOffscreenBase,
                        ) {
                            actionSlot()
                        }
                    }
                }
            }
        }

        // Results fade with expanded alone and ignore the bar's progress.
        AnimatedVisibility(
            visible = expanded,
            enter = fadeIn(ResultsEnterSpring),
            exit = fadeOut(ResultsExitSpring)
        ) {
            content()
        }
    }

    // Back is handled only while expanded. Completing it asks the caller to collapse.
    NavigationBackHandler(
        state = backEventState,
        isBackEnabled = expanded,
        onBackCompleted = { currentOnExpandedChange(false) },
    )
}
