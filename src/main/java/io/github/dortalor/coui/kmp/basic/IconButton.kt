/*
 * Provides toolbar buttons: an icon button that can carry a red-dot badge and a pill-shaped text
 * button, both built on one private container. The container hands a remembered interaction source
 * to the hold-down observer, the material panel and the click handler. It also switches the
 * squircle weight once it learns whether its measured size is square. When a badge is requested,
 * IconButton wraps the container and a Badge in a custom layout. That layout takes the container's
 * size alone and places the badge relative to the container's centre.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.effect.COUIMaterialEffect
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.interfaces.HoldDownObserver
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner

/**
 * 工具栏标准按钮
 *
 * @param onClick 点击回调
 * @param holdDownState 是否处于按下状态
 * @param material 是否启用材质效果 (默认情况下，将跟随全局进行设置)
 * @param backgroundColor 背景颜色 (默认情况下，不为按钮设置背景)
 * @param cornerRadius 圆角 (默认情况下，将使用 [IconButtonDefaults.cornerRadius])
 * @param minHeight 按钮最小高度 (默认情况下，将使用 [IconButtonDefaults.minHeight])
 * @param minWidth 按钮最小宽度 (默认情况下，将使用 [IconButtonDefaults.minWidth])
 * @param redDot 红点 (默认情况下，将不显示红点)
 * @param content 内容
 * */
@Composable
fun IconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    holdDownState: Boolean = false,
    material: Boolean = LocalCOUIMaterialEffectEnabled.current,
    backgroundColor: Color = Color.Unspecified,
    cornerRadius: Dp = IconButtonDefaults.cornerRadius,
    minHeight: Dp = IconButtonDefaults.minHeight,
    minWidth: Dp = IconButtonDefaults.minWidth,
    redDot: Int? = null,
    content: @Composable () -> Unit
) {
    // With no badge the modifier goes straight to the container; in the badge branch it is applied
    // to the wrapping Layout instead.
    if (redDot == null) {
        IconButtonContainer(
            onClick = onClick,
            enabled = enabled,
            holdDownState = holdDownState,
            material = material,
            backgroundColor = backgroundColor,
            cornerRadius = cornerRadius,
            minHeight = minHeight,
            minWidth = minWidth,
            modifier = modifier,
            content = content
        )
    } else {
        // The policy captures redDot, so it is remembered with redDot as key and rebuilt whenever
        // the count changes.
        val measurePolicy = remember(redDot) {
            object : MeasurePolicy {
                override fun MeasureScope.measure(
                    measurables: List<Measurable>,
                    constraints: Constraints
                ): MeasureResult {
                    // Index 0 is the container and index 1 the Badge, following the order they are
                    // emitted in the Layout content below; only the container gets the caller's
                    // constraints.
                    val contentPlaceable = measurables[0].measure(constraints)
                    // The badge is measured with unbounded constraints, so its size never depends
                    // on the button's limits.
                    val badgePlaceable = measurables.getOrNull(1)
                        ?.measure(Constraints())
                    val horizontalOffset: Dp
                    val verticalOffset: Dp
                    // Offsets follow the count's range: zero or negative gives the plain dot, 1 to
                    // 9 the small-number offsets, 10 to 99 the two-digit ones and 100 or more the
                    // big-number ones, and all numbered cases share one vertical offset.
                    when {
                        redDot <= 0 -> {
                            horizontalOffset = IconButtonDefaults.redDotHorizontalOffset
                            verticalOffset = IconButtonDefaults.redDotVerticalOffset
                        }

                        redDot < 10 -> {
                            horizontalOffset = IconButtonDefaults.redDotWithSmallNumberHorizontalOffset
                            verticalOffset = IconButtonDefaults.redDotWithNumberVerticalOffset
                        }

                        redDot < 100 -> {
                            horizontalOffset = IconButtonDefaults.redDotWithNumberHorizontalOffset
                            verticalOffset = IconButtonDefaults.redDotWithNumberVerticalOffset
                        }

                        else -> {
                            horizontalOffset = IconButtonDefaults.redDotWithBigNumberHorizontalOffset
                            verticalOffset = IconButtonDefaults.redDotWithNumberVerticalOffset
                        }
                    }
                    // Integer division, so an odd anchor size in pixels loses half a pixel.
                    val redDotAnchorHalf = IconButtonDefaults.redDotAnchorSize.roundToPx() / 2
                    // The reported size is the content's alone, so the badge may draw outside the
                    // button's bounds without enlarging it.
                    return layout(contentPlaceable.width, contentPlaceable.height) {
                        // Example: 40 by 40 px content, a 12 px anchor half, a 2 px horizontal
                        // offset and a 10 px wide badge put the badge's left edge at 20 + 12 + 2 -
                        // 10 = 24 px, so its right edge sits at 34 px.
                        contentPlaceable.placeRelative(0, 0)
                        // 红点以内容中心为锚点，右上对齐后再按偏移量调整
                        badgePlaceable?.placeRelative(
                            x = (contentPlaceable.width / 2) +
                                    redDotAnchorHalf +
                                    horizontalOffset.roundToPx() -
                                    badgePlaceable.width,
                            y = (contentPlaceable.height / 2) -
                                    redDotAnchorHalf -
                                    verticalOffset.roundToPx()
                        )
                    }
                }
            }
        }
        // The Badge is emitted second so the measure policy finds it at index 1.
        Layout(
            content = {
                IconButtonContainer(
                    onClick = onClick,
                    enabled = enabled,
                    holdDownState = holdDownState,
                    material = material,
                    backgroundColor = backgroundColor,
                    cornerRadius = cornerRadius,
                    minHeight = minHeight,
                    minWidth = minWidth,
                    content = content
                )
                Badge(
                    count = redDot
                )
            },
            modifier = modifier,
            measurePolicy = measurePolicy
        )
    }
}


/**
 * Text-only toolbar button: a single-line label on the shared container, its width kept between
 * minWidth and maxWidth and its colour taken from colors for the enabled state.
 */
@Composable
fun ToolbarTextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    holdDownState: Boolean = false,
    material: Boolean = LocalCOUIMaterialEffectEnabled.current,
    backgroundColor: Color = Color.Unspecified,
    minWidth: Dp = IconButtonDefaults.textButtonMinWidth,
    maxWidth: Dp = IconButtonDefaults.textButtonMaxWidth,
    minHeight: Dp = IconButtonDefaults.minHeight,
    insideMargin: PaddingValues = IconButtonDefaults.textButtonInsideMargin,
    colors: ToolbarTextButtonColors = IconButtonDefaults.toolbarTextButtonColors()
) {
    val density = LocalDensity.current
    // Converting the dp size to sp through the current density makes the text keep the physical
    // size of that dp value regardless of the user's font scale.
    val textSize = with(density) { IconButtonDefaults.textButtonTextSize.toSp() }
    // Half the minimum height as corner radius gives a fully rounded pill at minimum height;
    // widthIn adds the maxWidth cap after the caller's modifier.
    IconButtonContainer(
        onClick = onClick,
        enabled = enabled,
        holdDownState = holdDownState,
        material = material,
        backgroundColor = backgroundColor,
        cornerRadius = minHeight / 2f,
        minHeight = minHeight,
        minWidth = minWidth,
        modifier = modifier.widthIn(max = maxWidth)
    ) {
        // One line with ellipsis, so a label wider than the capped width minus the inside margin
        // is truncated instead of wrapping.
        Text(
            text = text,
            modifier = Modifier.padding(insideMargin),
            color = colors.contentColor(enabled),
            fontSize = textSize,
            fontWeight = FontWeight.Medium,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            maxLines = 1
        )
    }
}

/**
 * Shared body of both buttons: it stacks minimum size, material panel, squircle background and
 * click handling on one Box that centres the content.
 */
@Composable
private fun IconButtonContainer(
    onClick: () -> Unit,
    enabled: Boolean,
    holdDownState: Boolean,
    material: Boolean,
    backgroundColor: Color,
    cornerRadius: Dp,
    minHeight: Dp,
    minWidth: Dp,
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    // One interaction source, remembered across recompositions, is handed to the hold-down
    // observer, the material panel and clickable alike.
    val interactionSource = remember { MutableInteractionSource() }
    HoldDownObserver(holdDownState, interactionSource)
    // Reading onClick through updated state lets the remembered clickable below call the latest
    // lambda without being rebuilt when only the callback changes.
    val currentClick by rememberUpdatedState(onClick)
    // With material on, clickable gets no indication, so the default indication is not drawn; the
    // same interaction source still goes to materialPanel.
    val clickableIndication: Indication? = if (material) null else LocalIndication.current
    // When disabled no clickable is added at all, so the Box has neither click handling nor the
    // button role.
    val clickable = remember(enabled, clickableIndication) {
        if (enabled) Modifier.clickable(
            interactionSource = interactionSource,
            indication = clickableIndication,
            role = Role.Button
        ) { currentClick.invoke() }
        else Modifier
    }
    // 非正方形时不使用圆形权重
    val isNonCircularNeeded = remember { mutableStateOf(false) }
    // Order matters: defaultMinSize precedes onSizeChanged so the reported size includes the
    // minimums, and clickable is appended last, after the panel and surface.
    val allModifiers = with(COUIMaterialEffect) {
        modifier
            .defaultMinSize(minWidth, minHeight)
            .onSizeChanged { size -> isNonCircularNeeded.value = size.width != size.height }
            .materialPanel(
                interactionSource = interactionSource,
                cornerRadius = cornerRadius,
                enabled = material,
                motionEnabled = enabled
            )
            .squircleSurface(
                color = backgroundColor,
                cornerRadius = cornerRadius,
                weight = if (isNonCircularNeeded.value) {
                    // The state starts false, so the first frame always uses the circular weight;
                    // a non-square size reported by onSizeChanged then recomposes with this
                    // weight.
                    COUIRoundCorner.UnspecifiedWeight
                } else {
                    COUIRoundCorner.CircularWeight
                }
            )
            .then(clickable)
    }
    // Content is centred inside whatever size the minimums and the caller's modifier produce.
    Box(
        modifier = allModifiers,
        contentAlignment = Alignment.Center
    ) {
        content()
    }
}
