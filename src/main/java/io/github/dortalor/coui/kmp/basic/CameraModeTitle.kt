/*
 * Draws a tappable, pill-shaped camera-mode title: a scrolling text label followed by a close
 * glyph. One interaction source feeds both the click handling and a pressed flag, and that flag
 * drives an animated alpha applied to the whole chip. With a blur provider the pill gets a
 * material blur plus an inner shadow; without one it gets a solid circular background. Sizes,
 * padding and marquee timing come from CameraModeTitleDefaults, while the blur radius comes from
 * CameraModeBarDefaults.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.effect.MaterialBlurBlendMode
import io.github.dortalor.coui.kmp.effect.MaterialBlurProvider
import io.github.dortalor.coui.kmp.effect.MaterialBlurSpec

/**
 * Built on first access and reused afterwards. Fill and stroke are both black, and the color at
 * the call site is supplied separately as a tint.
 */
private val cameraModeCloseIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "CameraModeClose",
        defaultWidth = 16.dp,
        defaultHeight = 16.dp,
        viewportWidth = 16f,
        viewportHeight = 16f,
    ).addPath(
        pathData = addPathNodes(
            "M7.4,8.457L7.871,7.986L7.4,7.515L4.58,4.695L4.818,4.456L7.638,7.277L8.109,7.748L8.58,7.277L11.29,4.567L11.528,4.805L8.819,7.515L8.347,7.986L8.819,8.457L11.417,11.056L11.179,11.294L8.58,8.695L8.109,8.224L7.638,8.695L4.928,11.405L4.69,11.167L7.4,8.457Z"
        ),
        fill = SolidColor(Color.Black),
        stroke = SolidColor(Color.Black),
        strokeLineWidth = 1.33333f,
    ).build()
}

/**
 * When enabled is false, taps are ignored but the chip is still drawn. A null materialBlur selects
 * the plain background path.
 */
@Composable
fun CameraModeTitle(
    onClick: () -> Unit,
    title: String,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    materialBlur: MaterialBlurProvider? = null,
    colors: CameraModeTitleColors = CameraModeTitleDefaults.cameraModeTitleColors(),
) {
    val density = LocalDensity.current
    // Remembered so the same source is shared by clickable and the pressed collector; a fresh one
    // on each recomposition would lose an ongoing press.
    val interactionSource = remember { MutableInteractionSource() }
    val pressed by interactionSource.collectIsPressedAsState()
    // Fades to pressedAlpha while pressed and back to 1 on release. The spec follows the current
    // pressed state, so dimming takes 200 ms and recovery takes 340 ms.
    val alpha by animateFloatAsState(
        targetValue = if (pressed) CameraModeTitleDefaults.pressedAlpha else 1f,
        animationSpec = if (pressed) {
            tween(
                durationMillis = 200,
                easing = CubicBezierEasing(0.4f, 0f, 0.2f, 1f),
            )
        } else {
            tween(
                durationMillis = 340,
                easing = CubicBezierEasing(0f, 0f, 0.2f, 1f),
            )
        },
    )
    // Keyed on density, so the text size is rebuilt when the font scale changes.
    val textStyle = remember(density) {
        TextStyle(
            fontSize = cameraTextSize(CameraModeTitleDefaults.textSize, density.fontScale),
            fontWeight = FontWeight.Medium,
        )
    }
    // Converts the dp blur radius to pixels with the current density, which is why density is a
    // key alongside colors.
    val blurSpec = remember(density, colors) {
        MaterialBlurSpec(
            blurRadiusPx = with(density) { CameraModeBarDefaults.blurRadius.toPx() },
            mixColor = colors.blurMixColor,
            blendColor = colors.blurBlendColor,
            blendMode = MaterialBlurBlendMode.GlowOverlay,
        )
    }

    // Alpha is set on a graphics layer above the content, so the fade covers the blur and the text
    // together. Indication is null, so the alpha fade is the only press feedback.
    // animateContentSize eases width changes, for example when the title changes, over 250 ms.
    Box(
        modifier = modifier
            .height(CameraModeTitleDefaults.height)
            .graphicsLayer { this.alpha = alpha }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            )
            .animateContentSize(
                animationSpec = tween(
                    durationMillis = 250,
                    easing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f),
                )
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Null when no provider is given; otherwise the provider's modifier for this spec, clipped
        // to a circle.
        val blurModifier = materialBlur?.materialBlur(blurSpec, CircleShape)
        val surfaceModifier = if (blurModifier != null) {
            // A radius of half the capsule height matches the pill ends; a 32 dp capsule would get
            // 16 dp.
            blurModifier.cameraInnerShadow(
                spec = CameraInnerShadows.panel,
                cornerRadius = CameraModeTitleDefaults.capsuleHeight / 2f,
            )
        } else {
            Modifier.background(
                color = colors.containerColor,
                shape = CircleShape,
            )
        }

        // The capsule can be shorter than the outer box, which centers it. Padding follows the
        // surface, so the blur or background also spans the padded edges.
        Row(
            modifier = Modifier
                .height(CameraModeTitleDefaults.capsuleHeight)
                .then(surfaceModifier)
                .padding(
                    start = CameraModeTitleDefaults.textStartPadding,
                    end = CameraModeTitleDefaults.iconEndPadding,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label is capped at textMaxWidth, and the gap between marquee repeats is a third
            // of that cap.
            MarqueeText(
                text = title,
                modifier = Modifier.widthIn(max = CameraModeTitleDefaults.textMaxWidth),
                color = colors.textColor,
                style = textStyle,
                velocity = CameraModeTitleDefaults.marqueeVelocity,
                initialDelayMillis = CameraModeTitleDefaults.marqueeDelayMillis,
                spacing = CameraModeTitleDefaults.textMaxWidth / 3f,
                startOffset = 0.dp,
                fadingEdgeLength = CameraModeTitleDefaults.fadingEdgeLength,
            )
            Spacer(modifier = Modifier.width(CameraModeTitleDefaults.iconSpacing))
            // Has no content description, so the Button role on the clickable box is what
            // accessibility reports.
            Icon(
                imageVector = cameraModeCloseIcon,
                contentDescription = null,
                modifier = Modifier.size(CameraModeTitleDefaults.iconSize),
                tint = colors.iconColor,
            )
        }
    }
}
