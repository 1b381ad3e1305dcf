/*
 * Draws two camera-style text overlays in Compose. CameraHint fades a rounded box in and out with
 * an Animatable that a LaunchedEffect drives whenever the visibility or the text changes. It swaps
 * in new text only while alpha is zero and stops composing once fully hidden. Its container is a
 * material blur layer, a solid dark or light fill, or nothing, in which case the text gets a
 * shadow instead. CameraOutlinedText stacks a stroked copy of the text under a filled copy, and
 * both composables size their text through cameraTextStyle.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import io.github.dortalor.coui.kmp.effect.MaterialBlurBlendMode
import io.github.dortalor.coui.kmp.effect.MaterialBlurProvider
import io.github.dortalor.coui.kmp.effect.MaterialBlurSpec

/**
 * Multiplied by textSize to get the base line height, before lineSpacingExtra is added.
 */
private const val NATURAL_LINE_HEIGHT_RATIO = 1.1719f
private const val TEXT_SHADOW_RADIUS = 4f
/**
 * Shared by the show and hide tweens.
 */
private val HintStandardEase = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)

@Composable
fun CameraHint(
    text: String,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    background: CameraHintBackground = CameraHintBackground.Dark,
    showDelayMillis: Int = 0,
    materialBlur: MaterialBlurProvider? = null,
    maxWidth: Dp = CameraHintDefaults.maxWidth,
    textSize: Dp = CameraHintDefaults.textSize,
    colors: CameraHintColors = CameraHintDefaults.cameraHintColors()
) {
    // Starts at the current visibility, so a hint that is visible on first composition appears at
    // full alpha instead of fading in.
    val visibilityAnimatable = remember {
        Animatable(if (visible) 1f else 0f)
    }
    // Holds the text actually drawn, which lags behind text so a new string only replaces the old
    // one once alpha has been snapped to zero.
    val shownText = remember { mutableStateOf(text) }

    // Keyed on both values, so a change to either cancels the running animation and restarts this
    // block from the current alpha.
    LaunchedEffect(visible, text) {
        // Fades out and returns without touching shownText, so the old string stays on screen
        // while it fades.
        if (!visible) {
            visibilityAnimatable.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = CameraHintDefaults.hideDuration,
                    easing = HintStandardEase
                )
            )
            return@LaunchedEffect
        }

        // A changed string jumps alpha to zero and then fades in after showDelayMillis. Unchanged
        // text resumes from the current alpha, so a hide interrupted at 0.4 goes from 0.4 back to
        // 1.
        if (text != shownText.value) {
            visibilityAnimatable.snapTo(0f)
            shownText.value = text
        }

        visibilityAnimatable.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = CameraHintDefaults.showDuration,
                delayMillis = showDelayMillis,
                easing = HintStandardEase
            )
        )
    }

    // derivedStateOf makes the per-frame alpha changes recompose this only when the zero or
    // non-zero result flips.
    val isFullyHidden by remember { derivedStateOf { visibilityAnimatable.value == 0f } }
    // Returns only when hiding was requested and the fade has reached zero. During a fade-out the
    // box is still composed, and when visible turns true again it composes from alpha zero.
    if (!visible && isFullyHidden) return

    val density = LocalDensity.current
    val shape = remember { RoundedCornerShape(CameraHintDefaults.cornerRadius) }
    // The blur radius is converted to pixels, so the spec is rebuilt when density or colors
    // change.
    val blurSpec = remember(density, colors) {
        MaterialBlurSpec(
            blurRadiusPx = with(density) { CameraHintDefaults.blurRadius.toPx() },
            mixColor = colors.blurMixColor,
            blendColor = colors.blurBlendColor,
            blendMode = MaterialBlurBlendMode.GlowOverlay
        )
    }

    // With no background, or when the provider is null or returns null, this stays null and a
    // solid fill is chosen below.
    val materialBlurModifier = if (background != CameraHintBackground.None) {
        materialBlur?.materialBlur(
            spec = blurSpec,
            shape = shape
        )
    } else null

    // Branch order matters: None beats blur, and blur beats Dark and Light, so a Light background
    // with a working blur uses blurFillColor rather than lightContainerColor.
    val containerModifier = when {
        background == CameraHintBackground.None -> Modifier
        materialBlurModifier != null -> materialBlurModifier.background(colors.blurFillColor, shape)
        background == CameraHintBackground.Dark -> Modifier.background(colors.darkContainerColor, shape)
        else -> Modifier.background(colors.lightContainerColor, shape)
    }

    // For example, a 14dp textSize gives a line height of 16.41dp plus lineSpacingExtra. The
    // zero-offset shadow forms a halo around the glyphs only when no container is drawn.
    val textStyle = remember(density, colors, background, textSize) {
        cameraTextStyle(density, textSize, FontWeight.Normal).merge(
            TextStyle(
                color = colors.textColor,
                textAlign = TextAlign.Center,
                lineHeight = with(density) {
                    (NATURAL_LINE_HEIGHT_RATIO * textSize + CameraHintDefaults.lineSpacingExtra)
                        .toSp()
                },
                lineHeightStyle = LineHeightStyle(
                    alignment = LineHeightStyle.Alignment.Center,
                    trim = LineHeightStyle.Trim.Both
                ),
                shadow = if (background == CameraHintBackground.None) {
                    Shadow(
                        color = colors.textShadowColor,
                        offset = Offset.Zero,
                        blurRadius = TEXT_SHADOW_RADIUS
                    )
                } else null
            )
        )
    }

    // Alpha is read inside the layer block, so the fade redraws without recomposing, and the
    // padding is applied inside the background fill.
    Box(
        modifier = modifier
            .graphicsLayer { alpha = visibilityAnimatable.value }
            .widthIn(max = maxWidth)
            .heightIn(min = CameraHintDefaults.minHeight)
            .then(containerModifier)
            .padding(
                horizontal = CameraHintDefaults.horizontalPadding,
                vertical = CameraHintDefaults.verticalPadding
            ),
        contentAlignment = Alignment.Center
    ) {
        // Draws shownText rather than text, so the swap follows the timing of the effect above.
        BasicText(text = shownText.value, style = textStyle)
    }
}

@Composable
fun CameraOutlinedText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.White,
    brush: Brush? = null,
    textSize: Dp = CameraHintDefaults.outlinedTextSize,
    fontWeight: FontWeight = FontWeight.Normal,
    textAlign: TextAlign = TextAlign.Center,
    maxLines: Int = Int.MAX_VALUE,
    strokeWidth: Dp = CameraHintDefaults.textStrokeWidth,
    strokeColor: Color = CameraHintDefaults.textStrokeColor
) {
    val density = LocalDensity.current
    // The shared base for both layers, holding only size, weight and alignment.
    val strokeStyle = remember(density, textSize, fontWeight, textAlign) {
        cameraTextStyle(density, textSize, fontWeight).merge(TextStyle(textAlign = textAlign))
    }
    // A non-null brush takes priority over color.
    val fillStyle = remember(strokeStyle, brush, color) {
        strokeStyle.merge(
            if (brush != null) {
                TextStyle(brush = brush)
            } else {
                TextStyle(color = color)
            }
        )
    }
    // Converts the stroke width to pixels at the current density and uses round caps to soften the
    // outline corners.
    val borderStyle = remember(density, strokeWidth, strokeColor, strokeStyle) {
        strokeStyle.merge(
            TextStyle(
                color = strokeColor,
                drawStyle = Stroke(
                    width = with(density) { strokeWidth.toPx() },
                    cap = StrokeCap.Round
                )
            )
        )
    }

    // Both texts lay out at the same origin with the same maxLines and ellipsis, so they overlap
    // exactly, and the fill draws last, on top of the inner half of the stroke.
    Box(modifier, contentAlignment = Alignment.TopStart) {
        // A stroke width of zero or less skips the outline layer.
        if (strokeWidth > 0.dp) {
            // Clears the semantics of the outline copy, so accessibility services read the text
            // only once.
            BasicText(
                text = text,
                style = borderStyle,
                overflow = TextOverflow.Ellipsis,
                maxLines = maxLines,
                modifier = Modifier.clearAndSetSemantics { }
            )
        }
        BasicText(
            text = text,
            style = fillStyle,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines
        )
    }
}

/**
 * Divides by fontScale so the text keeps a fixed Dp size: 14dp at a font scale of 1.3 becomes
 * 10.77sp, which the scale renders back at 14dp.
 */
private fun cameraTextStyle(
    density: Density,
    textSize: Dp,
    fontWeight: FontWeight
): TextStyle = TextStyle(
    fontSize = (textSize.value / density.fontScale).sp,
    fontWeight = fontWeight
)
