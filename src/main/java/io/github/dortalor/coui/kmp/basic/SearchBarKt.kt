/*
 * Builds the search bar's input field container and the per-frame values for its action animation.
 * inputFieldDecoration stacks its modifiers in a fixed order: collapse height and horizontal
 * widening, pointer handling, icon-expand width, background, then a clipping reveal. Inside, a Row
 * holds the leading icon, a weighted text area and the trailing icon. The width and reveal layers
 * share measuredWidth. The outer layer writes slot 0 before it measures its child, so the inner
 * layer reads the value from the same measure pass. searchBarActionFrame turns an animation
 * progress into scale, offset, alpha and blur values.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.offset
import io.github.dortalor.coui.kmp.effect.COUIMaterialEffect
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import kotlin.math.roundToInt
import androidx.compose.animation.core.SpringSpec
import io.github.dortalor.coui.kmp.effect.TouchMotion

@Composable
internal fun inputFieldDecoration(
    collapseGeometry: SearchBarCollapseGeometry?,
    capsuleInfo: SearchBarCapsuleInfo?,
    collapseProgress: Float,
    interactive: Boolean,
    ids: Array<PointerId?>,
    expand: SearchBarIconExpand?,
    measuredWidth: IntArray,
    source: MutableInteractionSource,
    focused: Boolean,
    focusExpand: SearchBarIconExpand?,
    colors: SearchBarColors,
    shape: Shape,
    state: MutableState<Boolean>,
    leadingIcon: @Composable () -> Unit,
    overflow: IntArray,
    trailingIcon: @Composable () -> Unit,
    style: TextStyle?,
    hints: List<String>,
    hintText: String,
    hintColor: Color,
    inputValue: String,
    index: Int,
    onIndexChange: ((Int) -> Unit)?,
    innerTextField: @Composable () -> Unit,
) {
    // 折叠态高度为固定 capsuleHeight，展开态高度由内容决定（heightIn 保证最小高度）。
    val containerHeightModifier =
        if (collapseGeometry != null) {
            // 水平方向向两侧扩出内边距：有胶囊信息时按折叠进度放大其内边距，否则使用固定的额外宽度。
            Modifier
                .height(collapseGeometry.capsuleHeight)
                .layout { measurable, constraints ->
                    val horizontalPadding =
                        capsuleInfo
                            ?.horizontalPaddingPx
                            ?.takeIf { it >= 0 }
                            ?.let { (it * searchBarCollapseWidening(collapseProgress)).roundToInt() }
                            ?: collapseGeometry.extraHorizontalWidth.roundToPx()
                    // Measures the child with both bounds widened by twice the padding, then
                    // reports a width shrunk by the same amount. The parent keeps its slot while
                    // the content spills out on each side. For example, with 8 px padding and
                    // maxWidth 300, the child can take up to 316 px, and 300 is still reported
                    // when the child fills that.
                    val expanded =
                        measurable.measure(
                            constraints.offset(horizontal = horizontalPadding * 2),
                        )
                    layout(expanded.width - horizontalPadding * 2, expanded.height) {
                        // How the padding shifts the widened child is left to inputFieldPlacement.
                        inputFieldPlacement(
                            placeable = expanded,
                            horizontalPadding = horizontalPadding,
                            scope = this,
                        )
                    }
                }
        } else {
            Modifier
        }
    val focusPressModifier =
        if (interactive) {
            // Keyed on Unit, so the gesture coroutine started on first composition keeps running
            // across recompositions instead of restarting.
            Modifier.pointerInput(Unit, inputFieldPointerHandler(ids, state))
        } else {
            Modifier
        }
    val iconExpandWidthModifier =
        if (expand != null) {
            Modifier.layout { measurable, constraints ->
                // 记录可用满宽，供下方裁剪层按同一宽度测量内容。
                measuredWidth[0] = constraints.maxWidth
                // With a bounded width, the capsule width comes from iconExpandCapsuleWidth, using
                // the minimum field height, the full width and the current expand progress,
                // floored at 0. Without a bound, the max width is passed through unchanged.
                val width =
                    if (constraints.hasBoundedWidth) {
                        iconExpandCapsuleWidth(
                            height = SearchBarDefaults.inputFieldMinHeight.toPx(),
                            fullWidth = constraints.maxWidth.toFloat(),
                            progress = expand.progress().toFloat(),
                        ).roundToInt().coerceAtLeast(0)
                    } else {
                        constraints.maxWidth
                    }
                val placeable =
                    measurable.measure(
                        constraints.copy(
                            minWidth = width,
                            maxWidth = width,
                        ),
                    )
                // Reports the full incoming width while the child is only the capsule width, so
                // surrounding layout does not shift as the capsule grows. The capsule sits at the
                // start edge, mirrored in right-to-left layouts.
                layout(constraints.maxWidth, placeable.height) {
                    placeable.placeRelative(0, 0)
                }
            }
        } else {
            Modifier
        }
    // 可交互时使用材质面板；否则铺设静态背景色（有折叠几何时用其胶囊色）。
    val backgroundModifier =
        if (interactive) {
            with(COUIMaterialEffect) {
                // The panel reacts only while focused. The two suppression lambdas are handed
                // over, not evaluated here, so they run only when the effect calls them.
                Modifier.materialPanel(
                    interactionSource = source,
                    cornerRadius = COUIRoundCorner.Full,
                    enabled = focused,
                    spotLightSuppressed = { inputFieldSpotLightSuppressed(focused, focusExpand, state) },
                    touchMotionSuppressed = { inputFieldPanelHidden(focusExpand, state) },
                )
            }
        } else {
            // Without interaction, the collapsed capsule colour, when present, takes precedence
            // over the theme background colour.
            Modifier.background(
                color = collapseGeometry?.capsuleColor ?: colors.backgroundColor,
                shape = shape,
            )
        }
    // Placed after the background, so the background is drawn at the narrowed capsule width and
    // this layer clips content to that same width.
    val iconExpandRevealModifier =
        if (expand != null) {
            Modifier
                .clipToBounds()
                .layout { measurable, constraints ->
                    val width = measuredWidth[0]
                    // Measures content at the full width recorded above rather than the narrowed
                    // incoming width. Text and icons therefore keep their final positions and are
                    // uncovered by the clip instead of reflowing. If the recorded width is 0 or
                    // the width is unbounded, the incoming constraints are used.
                    val placeable =
                        if (constraints.hasBoundedWidth && width > 0) {
                            measurable.measure(
                                constraints.copy(
                                    minWidth = width,
                                    maxWidth = width,
                                ),
                            )
                        } else {
                            measurable.measure(constraints)
                        }
                    layout(constraints.maxWidth, placeable.height) {
                        placeable.placeRelative(0, 0)
                    }
                }
        } else {
            Modifier
        }
    Box(
        modifier =
            Modifier
                .then(containerHeightModifier)
                .then(focusPressModifier)
                .then(iconExpandWidthModifier)
                .then(backgroundModifier)
                .then(iconExpandRevealModifier),
        contentAlignment = Alignment.CenterStart,
    ) {
        val contentAlphaModifier =
            if (collapseGeometry != null) {
                // Fades all Row content together by the collapse geometry's alpha, in the draw
                // layer only, so layout is unaffected.
                Modifier.graphicsLayer { alpha = collapseGeometry.contentAlpha }
            } else {
                Modifier
            }
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .then(contentAlphaModifier),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            leadingIcon()
            // 输入框占据 Row 的剩余空间（weight）。
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        // 与尾部图标之间留出间距。
                        .padding(end = SearchBarDefaults.editTextEndGap)
                        .then(
                            capsuleInfo?.let {
                                Modifier.searchBarEditFrame(
                                    capsuleInfo = it,
                                    overflow = overflow,
                                )
                            } ?: Modifier,
                        ).heightIn(min = SearchBarDefaults.inputFieldMinHeight)
                        .then(
                            expand?.let { progress ->
                                Modifier.graphicsLayer {
                                    // The text area fades in with the expand progress, clamped so
                                    // spring overshoot cannot push alpha outside 0..1.
                                    alpha = progress.progress().toFloat().coerceIn(0f, 1f)
                                }
                            } ?: Modifier,
                        ),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Keyed on style, so the merge reruns only when style changes. The default font
                // size applies unless style sets its own, and a null style leaves the default
                // unchanged.
                val mergedStyle =
                    remember(style) {
                        TextStyle(fontSize = SearchBarDefaults.inputFieldFontSize).merge(style)
                    }
                // With no hints, a single ellipsized line of hintText is shown. Otherwise the
                // carousel cycles the hints; it is active only while the input is empty and paused
                // whenever collapseProgress is below 1.
                if (hints.isEmpty()) {
                    Text(
                        text = hintText,
                        color = hintColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = mergedStyle,
                    )
                } else {
                    SearchBarHintCarousel(
                        hints = hints,
                        active = inputValue.isEmpty(),
                        paused = collapseProgress < 1f,
                        repeatCount = index,
                        style = mergedStyle,
                        color = hintColor,
                        onHintChange = onIndexChange,
                        modifier = Modifier.matchParentSize(),
                    )
                }
                // Composed last, so the real text field is drawn over the hint in the same Box.
                innerTextField()
            }
            trailingIcon()
        }
    }
}

/**
 * Internal, so other code in the module can reuse it; its tuning values go straight to
 * TouchMotion.spring.
 */
@Suppress("SpellCheckingInspection")
internal val StateChangeSpring: SpringSpec<Float> = TouchMotion.spring(0.5f, 0.25f, 0.001f)
/**
 * With these values the action starts at scale 0 with no offset or blur, so progress 0.6 gives
 * scale 0.6. The alpha remap limit of 0 makes remapAlphaProgress return 1.
 */
private val ActionInitScale: Float = 0 / 50f
private val ActionAlphaRemapProgress: Float = 0 / 50f
private val ActionOffsetPx: Float = 0f
private val ActionBlurPx: Float = 0f

/**
 * Builds the action frame for the given progress. Scale and offset follow the raw progress,
 * so spring overshoot stays visible; the alpha values use the progress clamped to 0..1.
 */
internal fun searchBarActionFrame(
    progress: Float,
    blurred: Boolean,
): SearchBarActionFrame {
    // Scale and translation use the raw progress, so an overshoot such as 1.08 yields scale 1.08.
    // Alpha uses the clamped value, so it stays at 1.
    val clamped = progress.coerceIn(0f, 1f)
    // Becomes negative once progress exceeds 1. Blur floors it at 0 so blur never goes negative,
    // while translation keeps the sign.
    val cleanUp = 1f - progress
    return SearchBarActionFrame(
        scale = ActionInitScale + (1f - ActionInitScale) * progress,
        translationPx = ActionOffsetPx * cleanUp,
        alpha = if (blurred) {
            remapAlphaProgress(clamped, ActionAlphaRemapProgress)
        } else {
            clamped
        },
        textAlpha = if (blurred) clamped else 1f,
        blurPx = if (blurred) cleanUp.coerceAtLeast(0f) * ActionBlurPx else 0f,
    )
}

/**
 * Stretches the range below limit to cover 0..1 and saturates above it. With limit 0.4, progress
 * 0.2 maps to 0.5, and anything from 0.4 up maps to 1. A limit of 0 or less skips the division and
 * always gives 1.
 */
private fun remapAlphaProgress(progress: Float, limit: Float): Float =
    if (progress < limit && limit > 0f) progress / limit else 1f
