/*
 * Draws two camera-style icon buttons: a square menu button that can have a label, and a round
 * effect button that fades and scales in or out. CameraMenuButton builds one modifier for clicks,
 * accessibility and disabled alpha. CameraMenuDisc then paints the disc's fill, inner edge light,
 * optional sweep-gradient border and icon. CameraEffectButton paints its background with a
 * MaterialBlurProvider when one is given and a plain fill when it is not. A LaunchedEffect runs
 * its show and hide animations and flips a presence flag that decides whether clicks are accepted.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.effect.MaterialBlurBlendMode
import io.github.dortalor.coui.kmp.effect.MaterialBlurProvider
import io.github.dortalor.coui.kmp.effect.MaterialBlurSpec
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.max
import kotlin.math.min

private val COLORFUL_BORDER_STOPS = arrayOf(
    0.10f to Color(0xFF0FA7FF),
    0.24f to Color(0xFF3D8BFF),
    0.36f to Color(0xFFBE5DFF),
    0.54f to Color(0xFFFF5447),
    0.72f to Color(0xFFFFBA19),
    0.90f to Color(0xFF45E555),
    1.00f to Color(0xFF0FA7FF)
)

private val CameraButtonMoveEaseEasing = CubicBezierEasing(0.30f, 0.0f, 0.10f, 1.0f)
private val CameraButtonStandardEasing = CubicBezierEasing(0.33f, 0.0f, 0.67f, 1.0f)

/**
 * 相机菜单按钮。
 *
 * @param onClick  点击回调
 * @param icon  图标
 * @param contentDescription  无障碍描述
 * @param label  文本标签；为 `null` 时只显示圆盘
 * @param colorfulBorder  开启多彩描边
 * @param edgeLight  开启内部边缘光
 */
@Composable
fun CameraMenuButton(
    onClick: () -> Unit,
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    enabled: Boolean = true,
    label: String? = null,
    colorfulBorder: Boolean = false,
    edgeLight: Boolean = true,
    size: Dp = CameraMenuButtonDefaults.Size,
    colors: CameraMenuButtonColors = CameraMenuButtonDefaults.cameraMenuButtonColors(),
) {
    val density = LocalDensity.current
    // A disabled button is only faded with a layer alpha and has clicks turned off; its colours
    // stay the same.
    val resolvedModifier = modifier
        .then(if (enabled) Modifier else Modifier.graphicsLayer { alpha = CameraMenuButtonDefaults.DisabledAlpha })
        .semantics {
            this.selected = selected
            // With a label the inner icon gets no description, so the whole button carries it.
            // Without a label the description goes to the icon instead.
            if (label != null && contentDescription != null) {
                this.contentDescription = contentDescription
            }
        }
        .clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            enabled = enabled,
            onClick = onClick,
            role = Role.Button
        )

    // Without a label the disc takes the full resolved modifier itself and no Column is composed.
    if (label == null) {
        CameraMenuDisc(
            icon = icon,
            contentDescription = contentDescription,
            selected = selected,
            colorfulBorder = colorfulBorder,
            edgeLight = edgeLight,
            size = size,
            colors = colors,
            modifier = resolvedModifier
        )
        return
    }

    Column(
        modifier = resolvedModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CameraMenuDisc(
            icon = icon,
            contentDescription = null,
            selected = selected,
            colorfulBorder = colorfulBorder,
            edgeLight = edgeLight,
            size = size,
            colors = colors
        )
        // Dividing by fontScale undoes the user's font scaling, so the label keeps a fixed
        // on-screen size. For example, a value of 12 at fontScale 1.5 gives 8.sp, and the scale
        // turns that back into 12.
        val labelStyle = remember(density, colors.labelColor) {
            TextStyle(
                color = colors.labelColor,
                fontSize = (CameraMenuButtonDefaults.LabelTextSize.value / density.fontScale).sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
        // The label is held to the disc's width, so long text is left to MarqueeText rather than
        // widening the button.
        MarqueeText(
            text = label,
            modifier = Modifier
                .padding(top = CameraMenuButtonDefaults.LabelSpacing)
                .width(size),
            style = labelStyle,
            color = colors.labelColor
        )
    }
}

@Composable
private fun CameraMenuDisc(
    icon: ImageVector,
    contentDescription: String?,
    selected: Boolean,
    colorfulBorder: Boolean,
    edgeLight: Boolean,
    size: Dp,
    colors: CameraMenuButtonColors,
    modifier: Modifier = Modifier
) {
    // The corner radius is capped at half the button size. With size 40.dp, any CornerRadius above
    // 20.dp becomes 20.dp and the disc is a circle.
    val shape = remember(size) { RoundedCornerShape(minOf(CameraMenuButtonDefaults.CornerRadius, size / 2f)) }
    val containerModifier = modifier
        .size(size)
        .clip(shape)
        .drawWithCache {
            // The selected gradient is used only when both gradient colours are specified. If
            // either is Unspecified, the selected fill falls back to the solid
            // selectedContainerColor.
            val gradientBrush = if (
                colors.selectedGradientTopColor != Color.Unspecified &&
                colors.selectedGradientBottomColor != Color.Unspecified
            ) {
                // The gradient spans only the top GradientHeight; below that, the default clamping
                // repeats the bottom colour.
                Brush.verticalGradient(
                    colors = listOf(
                        colors.selectedGradientTopColor,
                        colors.selectedGradientBottomColor
                    ),
                    startY = 0f,
                    endY = CameraMenuButtonDefaults.GradientHeight.toPx()
                )
            } else {
                null
            }
            onDrawBehind {
                // Unselected buttons always use containerColor, whatever gradient colours are set.
                when {
                    !selected -> drawRect(colors.containerColor)
                    gradientBrush != null -> drawRect(brush = gradientBrush)
                    else -> drawRect(colors.selectedContainerColor)
                }
            }
        }
        .cameraInnerShadow(
            spec = if (selected) {
                CameraInnerShadows.menuIconSelected
            } else {
                CameraInnerShadows.menuIcon
            },
            cornerRadius = CameraMenuButtonDefaults.CornerRadius,
            enabled = edgeLight
        )
        .then(if (colorfulBorder) Modifier.cameraColorfulBorder() else Modifier)

    // The colorful border is drawn after its content, so it lies over the icon and inside the
    // clip.
    Box(modifier = containerModifier, contentAlignment = Alignment.Center) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(CameraMenuButtonDefaults.IconSize),
            tint = if (selected) colors.selectedIconColor else colors.iconColor
        )
    }
}

/**
 * A stroke is centred on its path, so the rect is inset by half the stroke width to keep the whole
 * stroke inside the clipped bounds. The corner radius shrinks by the same inset so the stroke
 * follows the clip's curve. For example, a 2px border gives an inset of 1px, a rect of width−2 by
 * height−2 and a radius of r−1, floored at 0.
 */
private fun Modifier.cameraColorfulBorder(): Modifier = drawWithCache {
    val borderWidth = CameraMenuButtonDefaults.ColorfulBorderWidth.toPx()
    val inset = borderWidth / 2f
    val cornerRadius = min(
        CameraMenuButtonDefaults.CornerRadius.toPx(),
        min(size.width, size.height) / 2f
    ) - inset
    val brush = Brush.sweepGradient(
        *COLORFUL_BORDER_STOPS,
        center = Offset(size.width / 2f, size.height / 2f)
    )
    onDrawWithContent {
        drawContent()
        drawRoundRect(
            brush = brush,
            topLeft = Offset(inset, inset),
            size = Size(size.width - borderWidth, size.height - borderWidth),
            cornerRadius = CornerRadius(max(cornerRadius, 0f)),
            style = Stroke(width = borderWidth)
        )
    }
}

/**
 * 相机悬浮按钮。支持可选的材质模糊。
 *
 * @param onClick  点击回调
 * @param visible  可见状态（控制透明度与缩放动画）
 * @param materialBlur  可选模糊提供者；为 `null` 时退化为容器色填充
 */
@Composable
fun CameraEffectButton(
    onClick: () -> Unit,
    icon: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    selected: Boolean = false,
    enabled: Boolean = true,
    materialBlur: MaterialBlurProvider? = null,
    colors: CameraEffectButtonColors = CameraEffectButtonDefaults.cameraEffectButtonColors(),
) {
    val density = LocalDensity.current
    // A radius of half the fixed size makes the button fully round; the shape is created once
    // because it depends only on the default.
    val shape = remember { RoundedCornerShape(CameraEffectButtonDefaults.Size / 2f) }

    // The blur spec is rebuilt only when density or colors change, so the provider is not handed a
    // new spec on every recomposition.
    val blurSpec = remember(density, colors) {
        MaterialBlurSpec(
            blurRadiusPx = with(density) { CameraEffectButtonDefaults.BlurRadius.toPx() },
            mixColor = colors.blurMixColor,
            blendColor = colors.blurBlendColor,
            blendMode = MaterialBlurBlendMode.GlowOverlay
        )
    }
    val backgroundModifier = materialBlur?.materialBlur(blurSpec, shape)
        ?: Modifier.background(colors.containerColor, shape)

    // Switching between selected and unselected fades the icon tint over 320 ms instead of
    // jumping.
    val iconColor by animateColorAsState(
        targetValue = if (selected) colors.selectedIconColor else colors.iconColor,
        animationSpec = tween(durationMillis = 320, easing = CameraButtonMoveEaseEasing)
    )
    // Both animatables start from the first visible value with no remember key, so later
    // visibility changes animate from their current value rather than resetting.
    val alpha = remember { Animatable(if (visible) 1f else 0f) }
    val scale = remember { Animatable(if (visible) 1f else CameraEffectButtonDefaults.HiddenScale) }
    var isPresent by remember { mutableStateOf(visible) }

    // A new visible value cancels the running effect. If the button is shown again in the middle
    // of a hide, the cancelled run never reaches the isPresent = false step.
    LaunchedEffect(visible) {
        if (visible) {
            // Presence is set before the fade-in starts, so the button accepts clicks as soon as
            // it begins to appear.
            isPresent = true
        }
        // coroutineScope waits for both the alpha and the scale animation to finish before the
        // hide step below runs.
        coroutineScope {
            launch {
                alpha.animateTo(
                    targetValue = if (visible) 1f else 0f,
                    animationSpec = tween(
                        durationMillis = 200,
                        easing = if (visible) CameraButtonMoveEaseEasing else CameraButtonStandardEasing
                    )
                )
            }
            launch {
                scale.animateTo(
                    targetValue = if (visible) 1f else CameraEffectButtonDefaults.HiddenScale,
                    animationSpec = tween(durationMillis = 200, easing = CameraButtonMoveEaseEasing)
                )
            }
        }
        // Only mark as gone once the hide animation has completed.
        if (!visible) {
            isPresent = false
        }
    }

    // The button keeps its layout size while hidden. It becomes invisible through alpha and stops
    // taking clicks through isPresent.
    val buttonModifier = modifier
        .size(CameraEffectButtonDefaults.Size)
        .graphicsLayer {
            this.alpha = alpha.value
            scaleX = scale.value
            scaleY = scale.value
        }
        .then(backgroundModifier)
        .clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            enabled = enabled && isPresent,
            onClick = onClick,
            role = Role.Button
        )
        .semantics { this.selected = selected }

    Box(modifier = buttonModifier, contentAlignment = Alignment.Center) {
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(CameraEffectButtonDefaults.IconSize),
            tint = iconColor
        )
    }
}
