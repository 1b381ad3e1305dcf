/*
 * Provides three chip composables (selectable, suggestion and icon-only), and each one hands its
 * role, metrics, text style and defaults to ChipImpl. ChipImpl keeps a selection progress
 * Animatable, and chipTint turns it into container and content colors using a gamma 2.2 blend.
 * Press, hover and focus progress come from rememberChipMaskPress and rememberChipMaskLayer, and
 * the draw lambdas read them to paint the squircle-clipped background and a focus ring outside the
 * chip. A trailing ChipCloseIconSlot has its own interaction source and masks, and it grows from
 * the end inside margin to its full width as a close progress Animatable runs. The slot stays
 * composed until that progress reaches 0, so clearing onClose animates the slot closed instead of
 * removing it at once.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.effect.couiPressScale
import io.github.dortalor.coui.kmp.squircle.squircleClip
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.LocalContentColor

import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

/**
 * COUI chip 组件。
 *
 * selection chip、suggestion chip 与 icon chip 共享同一套 squircle 容器、
 * 交互状态与可访问性语义的实现 [ChipImpl]，差异仅在传入的 metrics 与文字样式。
 */

/**
 * COUI 选择 chip，带 checkbox 语义；选中状态变化时容器色与内容色渐变。
 *
 * Chip 支持可选 leading 图标（[icon]）、尾随 close 按钮（[onClose]）以及
 * 尾随数字（[count]）。[onClose] 为 null 时 close 槽以动画收起。
 *
 * 选中渐变先以 gamma 2.2 将 RGB 分量线性化后再混合，透明度线性插值。
 *
 * @param selected true 表示已选中，使用 [colors] 的 selected* 颜色。
 * @param onClick 点击回调。
 * @param label chip 标签文本；可为空字符串。
 * @param modifier 应用到 chip 根节点的修饰。
 * @param enabled 为 false 时 chip 使用禁用颜色且不可交互。
 * @param showRedDot 在标签与数字区域的右上角绘制一个红点。
 * @param icon 可选 leading 图标；通过 `LocalContentColor` 获得内容色。
 * @param onClose 可选 close 按钮回调；为 null 时不显示 close 按钮。
 * @param count 可选尾随数字文本。
 * @param cornerRadius squircle 圆角半径。
 * @param minWidth 最小宽度。
 * @param minHeight 最小高度。
 * @param maxWidth 最大宽度。
 * @param colors chip 配色。
 * @param insideMargin 内容到 chip 边界的内边距。
 * @param interactionSource 可选 interaction source；为 null 时内部创建。
 * @param indication 点击时的 indication。
 */
@Composable
fun Chip(
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showRedDot: Boolean = false,
    icon: (@Composable () -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    count: String? = null,
    cornerRadius: Dp = ChipDefaults.cornerRadius,
    minWidth: Dp = ChipDefaults.minWidth,
    minHeight: Dp = ChipDefaults.minHeight,
    maxWidth: Dp = ChipDefaults.maxWidth,
    colors: ChipColors = ChipDefaults.chipColors(),
    insideMargin: PaddingValues = ChipDefaults.insideMargin,
    interactionSource: MutableInteractionSource? = null,
    indication: Indication? = null,
) {
    // Passing selectable true gives checkbox semantics and lets selected drive checkProgress;
    // SelectionChipMetrics puts the icon flush with the start margin.
    ChipImpl(
        selectable = true,
        selected = selected,
        onClick = onClick,
        label = label,
        enabled = enabled,
        showRedDot = showRedDot,
        icon = icon,
        onClose = onClose,
        count = count,
        cornerRadius = cornerRadius,
        minWidth = minWidth,
        minHeight = minHeight,
        maxWidth = maxWidth,
        colors = colors,
        insideMargin = insideMargin,
        metrics = SelectionChipMetrics,
        textStyle = ChipDefaults.textStyle(),
        interactionSource = interactionSource,
        indication = indication,
        modifier = modifier,
    )
}

/**
 * COUI 建议 chip——不可选中的变体，带按钮语义。
 *
 * leading 图标使用 12dp 起始内边距，并使用建议 chip 的文字样式与尺寸默认值。
 *
 * @param onClick 点击回调。
 * @param label chip 标签文本；可以是空字符串（仅 icon）。
 * @param modifier 应用到 chip 根节点的修饰。
 * @param enabled false 时 chip 使用禁用颜色且不可交互。
 * @param showRedDot 在标签与数字区域的右上角绘制一个红点。
 * @param icon 可选 leading 图标。
 * @param onClose 可选 close 按钮回调；为 null 时不显示 close 按钮。
 * @param count 可选尾随数字文本。
 * @param cornerRadius squircle 圆角半径。
 * @param minWidth 最小宽度。
 * @param minHeight 最小高度。
 * @param maxWidth 最大宽度。
 * @param colors chip 配色。
 * @param insideMargin 内容到 chip 边界的内边距。
 * @param interactionSource 可选 interaction source；为 null 时内部创建。
 * @param indication 点击时的 indication。
 */
@Composable
fun SuggestionChip(
    onClick: () -> Unit,
    label: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    showRedDot: Boolean = false,
    icon: (@Composable () -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    count: String? = null,
    cornerRadius: Dp = ChipDefaults.suggestionCornerRadius,
    minWidth: Dp = ChipDefaults.minWidth,
    minHeight: Dp = ChipDefaults.suggestionMinHeight,
    maxWidth: Dp = ChipDefaults.maxWidth,
    colors: ChipColors = ChipDefaults.chipColors(),
    insideMargin: PaddingValues = ChipDefaults.insideMargin,
    interactionSource: MutableInteractionSource? = null,
    indication: Indication? = null,
) {
    // Passing selected false keeps checkProgress at 0, so only the unselected and
    // disabled-unselected colors of colors can appear.
    ChipImpl(
        selectable = false,
        selected = false,
        onClick = onClick,
        label = label,
        enabled = enabled,
        showRedDot = showRedDot,
        icon = icon,
        onClose = onClose,
        count = count,
        cornerRadius = cornerRadius,
        minWidth = minWidth,
        minHeight = minHeight,
        maxWidth = maxWidth,
        colors = colors,
        insideMargin = insideMargin,
        metrics = SuggestionChipMetrics,
        textStyle = ChipDefaults.suggestionTextStyle(),
        interactionSource = interactionSource,
        indication = indication,
        modifier = modifier,
    )
}

/**
 * COUI 图标 chip：只显示 [icon]，宽高均为 [ChipDefaults.collapsableSize]，
 * 圆角半径为其一半，没有标签、数字与 close 按钮。
 *
 * @param onClick 点击回调。
 * @param modifier 应用到 chip 根节点的修饰。
 * @param enabled false 时 chip 使用禁用颜色且不可交互。
 * @param colors chip 配色。
 * @param interactionSource 可选 interaction source；为 null 时内部创建。
 * @param icon 图标内容；通过 `LocalContentColor` 获得内容色。
 */
@Composable
fun IconChip(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ChipColors = ChipDefaults.chipColors(),
    interactionSource: MutableInteractionSource? = null,
    icon: @Composable () -> Unit,
) {
    // The chip is a fixed square: min width, max width and min height all equal this size, and
    // half of it is the largest corner radius the square allows.
    val size = ChipDefaults.collapsableSize
    // The empty label and null count skip the whole label row, so only the icon box with its
    // CollapsableChipMetrics padding sits inside the empty insideMargin.
    ChipImpl(
        selectable = false,
        selected = false,
        onClick = onClick,
        label = "",
        enabled = enabled,
        showRedDot = false,
        icon = icon,
        onClose = null,
        count = null,
        cornerRadius = size / 2,
        minWidth = size,
        minHeight = size,
        maxWidth = size,
        colors = colors,
        insideMargin = PaddingValues(),
        metrics = CollapsableChipMetrics,
        textStyle = ChipDefaults.suggestionTextStyle(),
        interactionSource = interactionSource,
        indication = null,
        modifier = modifier,
    )
}

/**
 * chip 家族的共享实现。[selectable] 为 true 时使用 checkbox 语义的 selectable，
 * 否则使用按钮语义的 clickable。
 */
@Composable
private fun ChipImpl(
    selectable: Boolean,
    selected: Boolean,
    onClick: () -> Unit,
    label: String,
    enabled: Boolean,
    showRedDot: Boolean,
    icon: (@Composable () -> Unit)?,
    onClose: (() -> Unit)?,
    count: String?,
    cornerRadius: Dp,
    minWidth: Dp,
    minHeight: Dp,
    maxWidth: Dp,
    colors: ChipColors,
    insideMargin: PaddingValues,
    metrics: ChipMetrics,
    textStyle: TextStyle,
    interactionSource: MutableInteractionSource?,
    indication: Indication?,
    modifier: Modifier,
) {
    // A caller-supplied source lets outside code observe or emit interactions; otherwise one is
    // remembered here, so pressed, hovered and focused state survives recomposition.
    val source = interactionSource ?: remember { MutableInteractionSource() }

    // 选中进度：0 为未选中，1 为选中；以初始选中状态开始，首帧不会闪烁。
    val checkProgress = remember { Animatable(if (selected) 1f else 0f) }
    // 记录上一次的 enabled：只有前后都启用时才以动画过渡，否则直接跳到目标值。
    val prevEnabled = remember { booleanArrayOf(enabled) }
    // Keyed on both values, so a change in either restarts the effect and cancels any running tint
    // animation before the new target applies.
    LaunchedEffect(selected, enabled) {
        val target = if (selected) 1f else 0f
        // prevEnabled is a plain remembered array, not state, so writing it does not recompose; it
        // only carries the value seen by the previous run. On the first run it equals enabled, so
        // an enabled chip animates to the value it already holds and nothing moves.
        val wasEnabled = prevEnabled[0]
        prevEnabled[0] = enabled
        // Example: a selected chip that is re-enabled sees wasEnabled false and snaps to 1.
        // chipTint ignores progress while disabled, so an animation here would start from a
        // progress that was never on screen.
        if (!enabled || !wasEnabled) {
            checkProgress.snapTo(target)
        } else {
            checkProgress.animateTo(target, ChipTintSpring)
        }
    }

    // 内容色在绘制阶段按选中进度求值，颜色变化只触发重绘。
    val contentTint = ColorProducer {
        // Evaluated on each call, so every reader gets the current checkProgress; the same
        // producer feeds the icon, the label text and the two fallbacks below.
        chipTint(
            colors.contentColor,
            colors.selectedContentColor,
            colors.disabledContentColor,
            colors.selectedDisabledContentColor,
            enabled,
            selected,
            checkProgress.value,
        )
    }
    // 未指定数字与 close 图标颜色时沿用内容色。
    val countTint = ColorProducer {
        // Color.Unspecified in colors means the count follows the content color, including its
        // shift with selection progress.
        colors.countColor.takeIf { it != Color.Unspecified } ?: contentTint()
    }
    val closeIconTint = ColorProducer {
        colors.closeIconColor.takeIf { it != Color.Unspecified } ?: contentTint()
    }

    // 交互状态遮罩进度，在绘制阶段读取。
    val pressed by source.collectIsPressedAsState()
    val hovered by source.collectIsHoveredAsState()
    val focused by source.collectIsFocusedAsState()
    // Each mask is its own 0 to 1 Animatable; passing enabled means disabling the chip snaps all
    // three to 0.
    val pressMask = rememberChipMaskPress(pressed, enabled)
    val hoverMask = rememberChipMaskLayer(hovered, enabled)
    val focusMask = rememberChipMaskLayer(focused, enabled)
    val focusOutline = COUITheme.colorScheme.focusOutline
    val pressOverlay = COUITheme.colorScheme.press
    val hoverOverlay = COUITheme.colorScheme.hover

    // close 槽：onClose 非 null 时展开，否则以动画收起。
    val hasClose = onClose != null
    // Starts from the current hasClose, so a chip first composed with onClose shows the slot fully
    // open on its first frame.
    val closeProgress = remember { Animatable(if (hasClose) 1f else 0f) }
    // Runs on every hasClose change; animateTo continues from whatever value an interrupted run
    // left, so rapid toggling reverses smoothly.
    LaunchedEffect(hasClose) {
        closeProgress.animateTo(if (hasClose) 1f else 0f, ChipCloseIconSpring)
    }
    // derivedStateOf turns per-frame progress into a boolean, so this only changes when progress
    // leaves or reaches 0, not on each animation frame.
    val closeAnimating by remember { derivedStateOf { closeProgress.value > 0f } }
    // 收起动画结束前仍保留 close 槽。
    val showClose = hasClose || closeAnimating
    val textMaxWidth = ChipDefaults.textMaxWidth
    // This is the minimum height, not the measured one; the red dot placement below relies on the
    // chip being this tall.
    val chipHeightDp = minHeight
    val redDotSize = ChipRedDotDiameter
    val redDotOffsetX = ChipRedDotOffsetHorizontal
    val leadingLabelGap = metrics.iconEndPadding
    // The role follows selectable, the same flag that chooses selectable or clickable below.
    val chipRole = if (selectable) Role.Checkbox else Role.Button
    // Modifier order matters: the focus ring is drawn before squircleClip, so the clip does not
    // cut it away, while the container fill comes after the clip and takes the squircle shape.
    Box(
        modifier = modifier
            .couiPressScale(pressed, enabled)
            .widthIn(max = maxWidth)
            // 焦点环：在 chip 外沿绘制描边，透明度随焦点遮罩进度变化。
            .drawWithContent {
                // Content is drawn first so the ring sits on top; the early return skips all ring
                // work while the focus mask is at 0.
                drawContent()
                val p = focusMask.value.takeIf { it > 0f } ?: return@drawWithContent
                val strokePx = ChipFocusStrokeWidth.toPx()
                // The radius is capped at half the shorter side; for example, a 32px tall chip
                // with a 40px cornerRadius draws its ring with 16px.
                val radius = minOf(cornerRadius.toPx(), size.minDimension / 2f)
                // The rect grows by half a stroke on each side and the stroke is centered on it,
                // so the whole stroke lies outside the chip bounds; the radius grows by the same
                // half stroke so the ring stays concentric with the chip.
                drawRoundRect(
                    color = focusOutline,
                    topLeft = Offset(-strokePx / 2f, -strokePx / 2f),
                    size = Size(size.width + strokePx, size.height + strokePx),
                    cornerRadius = CornerRadius(radius + strokePx / 2f),
                    style = Stroke(width = strokePx),
                    alpha = p.coerceIn(0f, 1f),
                )
            }
            .squircleClip(cornerRadius, COUIRoundCorner.UnspecifiedWeight)
            // 容器色：选中渐变色之上依次叠加 hover 与 press 遮罩。
            .drawBehind {
                // Read at draw time from checkProgress.value, so the selection fade redraws this
                // layer without rebuilding the modifier chain.
                val state = chipTint(
                    colors.containerColor,
                    colors.selectedContainerColor,
                    colors.disabledContainerColor,
                    colors.selectedDisabledContainerColor,
                    enabled,
                    selected,
                    checkProgress.value,
                )
                val hoverAlpha = hoverMask.value.coerceAtMost(1f)
                // The overlay keeps its own alpha, scaled by the mask; for example, an overlay
                // alpha of 0.1 at mask 0.5 composites at 0.05 over the state color.
                val withHover = if (hoverAlpha > 0f) hoverOverlay.copy(
                    alpha = hoverOverlay.alpha * hoverAlpha,
                ).compositeOver(state) else state
                val pressAlpha = pressMask.value.coerceAtMost(1f)
                // Press is composited last, over the hovered color, so the press tint shows on top
                // of hover.
                val composed = if (pressAlpha > 0f) pressOverlay.copy(
                    alpha = pressOverlay.alpha * pressAlpha,
                ).compositeOver(withHover) else withHover
                // compositeOver folded the overlays into one color, so this single rect, clipped
                // by the squircle, paints fill and feedback together.
                drawRect(composed)
            }
            .then(
                if (selectable) {
                    // selectable exposes selected in semantics for the checkbox role; both
                    // branches use source, so the masks above react to either one.
                    Modifier.selectable(
                        selected = selected,
                        enabled = enabled,
                        role = chipRole,
                        interactionSource = source,
                        indication = indication,
                        onClick = onClick,
                    )
                } else {
                    // clickable carries no selected state, matching the button role of the
                    // unselectable variants.
                    Modifier.clickable(
                        enabled = enabled,
                        role = chipRole,
                        interactionSource = source,
                        indication = indication,
                        onClick = onClick,
                    )
                },
            ),
        contentAlignment = Alignment.TopStart,
        propagateMinConstraints = true,
    ) {
        val direction = LocalLayoutDirection.current
        // Resolved with the layout direction, so end means the left side in RTL.
        val endPadding = insideMargin.calculateEndPadding(direction)
        // 显示 close 槽时，末端内边距由 close 槽自身占据。
        val contentPadding = if (showClose) {
            // With the close slot shown, the end padding is dropped here and handed to the slot as
            // restWidth. At progress 0 the slot is exactly that wide, so removing it after
            // collapse causes no jump in width.
            PaddingValues(
                start = insideMargin.calculateStartPadding(direction),
                top = insideMargin.calculateTopPadding(),
                bottom = insideMargin.calculateBottomPadding(),
            )
        } else {
            insideMargin
        }
        // defaultMinSize comes before padding, so minWidth and minHeight include the inside
        // margin; Arrangement.Center centers the content when the minimum width exceeds it.
        Row(
            modifier = Modifier.defaultMinSize(minWidth, minHeight).padding(contentPadding),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) {
                // With a label, the box's end padding is 0 and the gap comes from the Spacer; an
                // icon-only chip instead puts iconEndPadding on the box itself.
                Box(
                    modifier = Modifier
                        .padding(
                            start = metrics.iconStartPadding,
                            end = if (label.isEmpty()) metrics.iconEndPadding else 0.dp,
                        )
                        .size(metrics.iconSize),
                    contentAlignment = Alignment.Center,
                ) { ChipIconTint(contentTint, icon) }
                if (label.isNotEmpty()) {
                    Spacer(Modifier.width(leadingLabelGap))
                }
            }

            // The row exists when either text is present, so an empty label with a count still
            // shows the count.
            if (label.isNotEmpty() || count != null) {
                val redDotColor = BadgeDefaults.badgeColors().containerColor
                // 红点画在标签与数字区域的末端上方，纵向按 chip 最小高度定位。
                val leadingChunk = if (showRedDot) Modifier.drawWithContent {
                    drawContent()
                    val dotPx = redDotSize.toPx()
                    val offsetXPx = redDotOffsetX.toPx()
                    // Converts an offset measured from the chip top into this row's coordinates,
                    // assuming the row is centered in a chip exactly minHeight tall. Example:
                    // minHeight 36px, row height 24px and offset 6px give 6 − 6 = 0, so the dot's
                    // top meets the row's top.
                    val offsetYPx = ChipRedDotOffsetVertical.toPx() -
                        (chipHeightDp.toPx() - size.height) / 2f
                    // In LTR the dot starts redDotOffsetX past the row's right edge; in RTL it is
                    // mirrored to end that far before the row's left edge.
                    val dotX = if (direction == LayoutDirection.Ltr) {
                        size.width + offsetXPx
                    } else {
                        -offsetXPx - dotPx
                    }
                    val cx = dotX + dotPx / 2f
                    val cy = offsetYPx + dotPx / 2f
                    drawCircle(color = redDotColor, radius = dotPx / 2f, center = Offset(cx, cy))
                } else {
                    Modifier
                }
                Row(
                    modifier = leadingChunk,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (label.isNotEmpty()) {
                        // The single line, ellipsis and textMaxWidth cap make a long label
                        // truncate instead of pushing out the count and the close slot.
                        Text(
                            text = label,
                            color = contentTint(),
                            modifier = Modifier.widthIn(max = textMaxWidth),
                            style = textStyle,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                    if (count != null) {
                        // The count has no width cap or ellipsis, and it keeps its countSpacing
                        // start padding even when the label is empty.
                        Text(
                            text = count,
                            color = countTint(),
                            style = textStyle,
                            modifier = Modifier.padding(start = ChipDefaults.countSpacing),
                            maxLines = 1,
                        )
                    }
                }
            }

            // While collapsing, onClose is already null, so the slot shrinks with no click handler
            // attached.
            if (showClose) {
                ChipCloseIconSlot(
                    progress = { closeProgress.value },
                    onClose = onClose,
                    enabled = enabled,
                    restWidth = endPadding,
                    minHeight = minHeight,
                    tint = closeIconTint,
                )
            }
        }
    }
}

/**
 * 启用时按 [progress] 在未选中与选中颜色间混合；禁用时直接返回对应的禁用颜色。
 */
private fun chipTint(
    uncheckedColor: Color,
    checkedColor: Color,
    disabledUncheckedColor: Color,
    disabledCheckedColor: Color,
    enabled: Boolean,
    selected: Boolean,
    progress: Float,
): Color = if (enabled) {
    // Progress only matters while enabled; the disabled colors switch on selected with no fade.
    chipArgbEvaluate(uncheckedColor, checkedColor, progress)
} else {
    if (selected) disabledCheckedColor else disabledUncheckedColor
}

/**
 * 在线性光空间中混合 RGB 分量，透明度线性插值。
 */
private fun chipArgbEvaluate(start: Color, end: Color, fraction: Float): Color {
    // The endpoints return the given colors directly, skipping the pow round trip and its float
    // error.
    if (fraction <= 0f) return start
    if (fraction >= 1f) return end
    // Built with the constructor's default sRGB space from the blended channels.
    return Color(
        red = chipLinearLightBlend(start.red, end.red, fraction),
        green = chipLinearLightBlend(start.green, end.green, fraction),
        blue = chipLinearLightBlend(start.blue, end.blue, fraction),
        alpha = start.alpha + (end.alpha - start.alpha) * fraction,
    )
}

/**
 * Raises each channel to 2.2, mixes linearly, clamps, then takes the 2.2th root. Example: channel
 * 0 to 1 at fraction 0.5 mixes to 0.5 in linear light and encodes to about 0.73, brighter than the
 * 0.5 of a plain mix.
 */
private fun chipLinearLightBlend(start: Float, end: Float, fraction: Float): Float {
    val linearStart = start.pow(CHIP_ARGB_EVALUATOR_GAMMA)
    // The clamp keeps the base of the fractional pow within 0 to 1, so the result stays a valid
    // channel.
    return (linearStart + (end.pow(CHIP_ARGB_EVALUATOR_GAMMA) - linearStart) * fraction)
        .coerceIn(0f, 1f)
        .pow(1f / CHIP_ARGB_EVALUATOR_GAMMA)
}

/**
 * Resolves the producer once during composition and provides the result as LocalContentColor to
 * the icon content.
 */
@Composable
private fun ChipIconTint(
    tint: ColorProducer,
    icon: @Composable () -> Unit,
) {
    CompositionLocalProvider(
        LocalContentColor provides tint(),
        content = icon,
    )
}

/**
 * close 按钮槽。宽度按 [progress] 在 [restWidth] 与完整槽宽之间变化；
 * 槽拥有自己的 interaction source，press / hover / focus 遮罩画成圆形底，
 * 其上绘制随进度缩放、淡入的关闭图标。
 */
@Composable
private fun ChipCloseIconSlot(
    progress: () -> Float,
    onClose: (() -> Unit)?,
    enabled: Boolean,
    restWidth: Dp,
    minHeight: Dp,
    tint: ColorProducer,
    modifier: Modifier = Modifier,
) {
    // Remembered per slot and separate from the chip's source, so close-target interactions are
    // emitted here and drive only the slot's own masks.
    val slotInteraction = remember { MutableInteractionSource() }
    // False while collapsing (onClose null) or while the chip is disabled, which snaps the slot
    // masks to 0.
    val slotEnabled = onClose != null && enabled
    val pressed by slotInteraction.collectIsPressedAsState()
    val hovered by slotInteraction.collectIsHoveredAsState()
    val focused by slotInteraction.collectIsFocusedAsState()
    val pressMask = rememberChipMaskPress(pressed, slotEnabled)
    val hoverMask = rememberChipMaskLayer(hovered, slotEnabled)
    val focusMask = rememberChipMaskLayer(focused, slotEnabled)
    val pressOverlay = COUITheme.colorScheme.press
    val hoverOverlay = COUITheme.colorScheme.hover
    val focusColor = COUITheme.colorScheme.focus

    // Painter for the lazily built vector; its fill is replaced by the tint color filter when
    // drawn.
    val glyph = rememberVectorPainter(ChipCloseIcon)
    // Width example: restWidth 16px, full slot 40px and progress 0.5 give 16 + 24 × 0.5 = 28px.
    Box(
        modifier = modifier
            // 宽度在 restWidth 与 ChipCloseIconSlotWidth 之间按进度插值，高度取 minHeight 并受约束限制。
            .layout(measurable@{ measurable, constraints ->
                val openPx = (restWidth.roundToPx() +
                    (ChipCloseIconSlotWidth.roundToPx() - restWidth.roundToPx()) *
                    progress().coerceIn(0f, 1f)).roundToInt()

                // minHeight is clamped into the incoming constraints, so a parent that forces
                // another height wins.
                val minH = minHeight.roundToPx().coerceIn(constraints.minHeight, constraints.maxHeight)

                // Fixed constraints make the content exactly openPx by minH at every progress
                // step.
                val placeable = measurable.measure(
                    Constraints.fixed(width = openPx, height = minH),
                )
                layout(openPx, minH) { placeable.place(0, 0) }
            })
            .then(
                if (onClose != null) {
                    // The click handler is attached only while onClose exists; indication is null
                    // because the slot draws its own circular feedback below.
                    Modifier.clickable(
                        enabled = enabled,
                        role = Role.Button,
                        interactionSource = slotInteraction,
                        indication = null,
                        onClick = onClose,
                    )
                } else {
                    Modifier
                },
            )
            .drawBehind {
                // Nothing is drawn once fully collapsed.
                val p = progress().coerceIn(0f, 1f)
                if (p <= 0f) return@drawBehind
                // Scale runs from ChipCloseIconMinScale to 1; at p 0.5 it is 0.3 + 0.7 × 0.5 =
                // 0.65.
                val glyphScale = ChipCloseIconMinScale + (1f - ChipCloseIconMinScale) * p
                val glyphSize = ChipDefaults.closeIconSize.toPx()
                val slotWidth = ChipCloseIconSlotWidth.toPx()
                val restSlot = restWidth.toPx()
                val endInset = ChipDefaults.closeIconEndPadding.toPx()
                // x is the glyph center, measured from the slot start. At p 1 it is slotWidth −
                // endInset − glyphSize/2; with 40, 16, 8 and 16px inputs that is 24px. At p 0.5 it
                // is 18px while the slot is 28px wide, so it moves at half the rate of the width.
                val x = restSlot - endInset - glyphSize / 2f +
                    (slotWidth - restSlot) * (p + 1f) / 2f
                // In RTL the position is mirrored across the slot's current width, so the glyph
                // keeps the same distance from the slot's end.
                val xPx = if (layoutDirection == LayoutDirection.Ltr) x else size.width - x
                val yPx = size.height / 2f
                val center = Offset(xPx, yPx)
                // The feedback circle's radius is half the touch size, scaled with the glyph; at p
                // 0.5 it is 12dp × 0.65.
                val rippleRadius = ChipCloseIconTouchSize.toPx() / 2f * glyphScale
                // Layers are drawn hover, then focus, then press, so press paints topmost; each
                // mask value is passed as the draw alpha.
                val hoverAlpha = hoverMask.value.coerceAtMost(1f)
                if (hoverAlpha > 0f) {
                    drawCircle(hoverOverlay, radius = rippleRadius, center = center, alpha = hoverAlpha)
                }
                val focusAlpha = focusMask.value.coerceAtMost(1f)
                if (focusAlpha > 0f) {
                    drawCircle(focusColor, radius = rippleRadius, center = center, alpha = focusAlpha)
                }
                val pressAlpha = pressMask.value.coerceAtMost(1f)
                if (pressAlpha > 0f) {
                    drawCircle(pressOverlay, radius = rippleRadius, center = center, alpha = pressAlpha)
                }
                // 以 center 为中心绘制缩放后的图标。
                val glyphHalfScaled = glyphSize * glyphScale
                // glyphHalfScaled is glyphSize times the scale; subtracting half of it places the
                // glyph's center on center.
                val glyphLeft = center.x - glyphHalfScaled / 2f
                val glyphTop = center.y - glyphHalfScaled / 2f
                // Painter.draw paints at the current origin, so the origin is moved first; the
                // finally undoes the shift even if drawing throws, so later drawing is unaffected.
                drawContext.transform.translate(left = glyphLeft, top = glyphTop)
                try {
                    with(glyph) {
                        // Alpha p fades the glyph in step with its growth, and the color filter
                        // paints the vector with the current tint.
                        draw(
                            size = Size(glyphHalfScaled, glyphHalfScaled),
                            alpha = p,
                            colorFilter = ColorFilter.tint(tint()),
                        )
                    }
                } finally {
                    drawContext.transform.translate(left = -glyphLeft, top = -glyphTop)
                }
            },
    )
}

/**
 * press 遮罩进度。按下时升至 1；松开时若尚未到达
 * [ChipPressedTintMinVisibleProgress]，先继续上升到该阈值再回落到 0，
 * 使短促点击也能看到按压色。禁用时立即归零。
 */
@Composable
private fun rememberChipMaskPress(
    pressed: Boolean,
    enabled: Boolean,
): Animatable<Float, AnimationVector1D> {
    // Remembered per call site, so the chip and the close slot each keep their own mask.
    val mask = remember { Animatable(0f) }
    LaunchedEffect(enabled, pressed) {
        // Branch order matters: a release with the mask at 0 does nothing, a mask at or past the
        // threshold just falls, and only an early release reaches the else branch.
        when {
            pressed && enabled -> mask.animateTo(1f, ChipPressFeedbackSpring)
            !enabled -> mask.snapTo(0f)
            mask.value <= 0f -> Unit
            // Example: a tap released at 0.4 keeps rising to 0.7, then falls to 0; a release at
            // 0.8 falls straight from 0.8.
            mask.value >= ChipPressedTintMinVisibleProgress -> mask.animateTo(0f, ChipPressFeedbackSpring)
            else -> {
                try {
                    // Throwing from the per-frame block ends animateTo on the first frame at or
                    // past the threshold. The catch takes only this type, so cancelling the effect
                    // for a new press or a disable still propagates.
                    mask.animateTo(1f, ChipPressFeedbackSpring) {
                        if (value >= ChipPressedTintMinVisibleProgress) {
                            throw ChipPressTintThresholdReached()
                        }
                    }
                } catch (e: ChipPressTintThresholdReached) {
                    // 到达阈值后停止上升，转为回落。
                }
                mask.animateTo(0f, ChipPressFeedbackSpring)
            }
        }
    }
    return mask
}

/**
 * hover / focus 遮罩进度：激活时升至 1，否则回落到 0；禁用时立即归零。
 */
@Composable
private fun rememberChipMaskLayer(
    active: Boolean,
    enabled: Boolean,
): Animatable<Float, AnimationVector1D> {
    val mask = remember { Animatable(0f) }
    // Re-keyed on both values, so a change cancels the running animation, and animateTo continues
    // from the current value.
    LaunchedEffect(enabled, active) {
        if (!enabled) {
            mask.snapTo(0f)
        } else {
            // Hover and focus reuse the press feedback spring.
            mask.animateTo(if (active) 1f else 0f, ChipPressFeedbackSpring)
        }
    }
    return mask
}

/**
 * Exponent that decodes channels to linear light in chipLinearLightBlend; its inverse encodes them
 * back.
 */
private const val CHIP_ARGB_EVALUATOR_GAMMA = 2.2f

// 选择 chip 的图标尺寸与间距。
private val SelectionChipMetrics = ChipMetrics(
    iconSize = ChipDefaults.iconSize,
    iconStartPadding = 0.dp,
    iconEndPadding = ChipDefaults.iconSpacing,
)

// 建议 chip 的图标尺寸与间距。
private val SuggestionChipMetrics = ChipMetrics(
    iconSize = ChipDefaults.suggestionIconSize,
    iconStartPadding = 12.dp,
    iconEndPadding = ChipDefaults.iconSpacing,
)

// 图标 chip 的图标尺寸与间距。
private val CollapsableChipMetrics = ChipMetrics(
    iconSize = ChipDefaults.collapsableIconSize,
    iconStartPadding = 6.dp,
    iconEndPadding = 6.dp,
)

/**
 * Built once on first access and then shared by every chip; its 14 by 14 viewport matches the
 * default size.
 */
private val ChipCloseIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "ChipClose",
        defaultWidth = 14.dp,
        defaultHeight = 14.dp,
        viewportWidth = 14f,
        viewportHeight = 14f,
    ).addPath(
        pathData = addPathNodes(
            "M12.286,2.54C12.4,2.426 12.4,2.242 12.286,2.128L11.874,1.715C11.76,1.601 11.575,1.601 11.461,1.715L7.001,6.176L2.54,1.715C2.426,1.601 2.242,1.601 2.128,1.715L1.715,2.128C1.601,2.242 1.601,2.426 1.715,2.54L6.176,7.001L1.715,11.461C1.601,11.575 1.601,11.76 1.715,11.874L2.128,12.286C2.242,12.4 2.426,12.4 2.54,12.286L7.001,7.826L11.461,12.286C11.575,12.4 11.76,12.4 11.874,12.286L12.286,11.874C12.4,11.76 12.4,11.575 12.286,11.461L7.826,7.001L12.286,2.54Z",
        ),
        fill = SolidColor(Color.Black),
    ).build()
}

/**
 * A damping ratio of 1 is critical damping, so the selection fade reaches its target without
 * overshoot; it settles within 0.001.
 */
private val ChipTintSpring = spring<Float>(
    dampingRatio = 1f,
    stiffness = 438.65f,
    visibilityThreshold = 0.001f,
)

/**
 * Drives the close slot's width, glyph scale and fade together, using the same spring settings as
 * the tint.
 */
private val ChipCloseIconSpring = spring<Float>(
    dampingRatio = 1f,
    stiffness = 438.65f,
    visibilityThreshold = 0.001f,
)
/**
 * Glyph scale at progress 0; it grows linearly to 1 at full open.
 */
private const val ChipCloseIconMinScale = 0.3f
/**
 * Full open width of the close slot: start padding, glyph size and end padding side by side.
 */
private val ChipCloseIconSlotWidth = ChipDefaults.closeIconStartPadding +
    ChipDefaults.closeIconSize + ChipDefaults.closeIconEndPadding
/**
 * Diameter of the circular feedback behind the glyph at full scale.
 */
private val ChipCloseIconTouchSize = 24.dp
/**
 * No visibility threshold is given, so the default for Float applies; all press, hover and focus
 * masks of both chip and slot use this spring.
 */
private val ChipPressFeedbackSpring = spring<Float>(
    dampingRatio = 1f,
    stiffness = 438.65f,
)
/**
 * A press released below this value keeps rising to it before fading, so even short taps show the
 * press tint.
 */
private const val ChipPressedTintMinVisibleProgress = 0.7f
/**
 * The red dot sizes below are in dp: the diameter, the gap past the row's end and the offset from
 * the chip top.
 */
private val ChipRedDotDiameter = 6.dp
private val ChipRedDotOffsetHorizontal = 2.dp
private val ChipRedDotOffsetVertical = 6.dp
/**
 * Width of the focus ring, which is drawn fully outside the chip bounds.
 */
private val ChipFocusStrokeWidth = 3.dp

/** Ends the press animation early once the tint is visible enough; caught by the animation that throws it. */
private class ChipPressTintThresholdReached : kotlinx.coroutines.CancellationException("ChipPressTintThresholdReached")
