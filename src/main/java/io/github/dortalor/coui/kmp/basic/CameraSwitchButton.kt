/*
 * Draws a circular clickable button that dims while pressed, cross-fades and rescales its icon
 * when the icon changes, and turns the icon along the shortest arc when iconRotation changes.
 * Three Animatables hold this state, and each is driven by a LaunchedEffect keyed on the input it
 * follows. They are read only inside graphicsLayer blocks, so their frames update layer properties
 * rather than the composable's parameters. The background comes from the optional blur provider,
 * or is a plain circle fill when none is given. strokeIcon builds 24×24 stroke-only vectors from
 * path strings.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.effect.MaterialBlurBlendMode
import io.github.dortalor.coui.kmp.effect.MaterialBlurProvider
import io.github.dortalor.coui.kmp.effect.MaterialBlurSpec
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Circular camera switch button with ColorOS-style icon transition and blur background.
 */
@Composable
fun CameraSwitchButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    icon: ImageVector = CameraSwitchButtonDefaults.SwitchIcon,
    contentDescription: String? = null,
    iconRotation: Float = 0f,
    size: Dp = CameraSwitchButtonDefaults.Size,
    iconSize: Dp = CameraSwitchButtonDefaults.IconSize,
    materialBlur: MaterialBlurProvider? = null,
    colors: CameraSwitchButtonColors = CameraSwitchButtonDefaults.cameraSwitchButtonColors(),
) {
    val density = LocalDensity.current
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // Changing isPressed restarts the effect, which cancels any running tween, so the next tween
    // starts from the current alpha and not from an end value.
    val pressAlpha = remember { Animatable(1f) }

    LaunchedEffect(isPressed) {
        if (isPressed) {
            pressAlpha.animateTo(
                targetValue = CameraSwitchButtonDefaults.PressedAlpha,
                animationSpec = tween(
                    durationMillis = 200,
                    easing = SwitchButtonPressEasing,
                ),
            )
        } else {
            pressAlpha.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = 340,
                    easing = SwitchButtonPressEasing,
                ),
            )
        }
    }

    // Starting at iconRotation means the first run finds a zero delta and does not animate.
    val rotation = remember { Animatable(iconRotation) }

    // Rotate along the shortest path towards the new angle at a constant speed.
    LaunchedEffect(iconRotation) {
        val start = rotation.value
        // Normalising into (-180, 180] picks the short way round. For example, going from 350 to
        // 10 gives -340 % 360 = -340, plus 360 is 20, so the icon turns +20 to 370 instead of back
        // by 340. Going from 0 to 270 gives 270, minus 360 is -90. The stored angle is not wrapped
        // and may grow past 360.
        var delta = (iconRotation - start) % 360f
        if (delta < 0f) {
            delta += 360f
        }
        if (delta > 180f) {
            delta -= 360f
        }
        if (delta == 0f) {
            return@LaunchedEffect
        }

        // The fixed speed makes the duration scale with the angle: 90° takes 90 × 1000 / 270 ≈ 333
        // ms, and 180° takes about 667 ms.
        val durationMillis = (abs(delta) * 1000f / ROTATION_DEGREES_PER_SECOND).roundToInt()
        rotation.animateTo(
            targetValue = start + delta,
            animationSpec = tween(
                durationMillis = durationMillis,
                easing = LinearEasing,
            ),
        )
    }

    // displayedIcon trails icon so that the old vector stays visible while it fades out, and is
    // swapped only once it is invisible.
    val displayedIcon = remember { mutableStateOf(icon) }
    val iconFraction = remember { Animatable(1f) }

    LaunchedEffect(icon) {
        // On first composition the two icons are equal and iconFraction is already 1, so nothing
        // visible happens. A change that arrives mid-fade restarts the effect from the current
        // fraction.
        if (icon != displayedIcon.value) {
            iconFraction.animateTo(
                targetValue = 0f,
                animationSpec = tween(200, easing = SwitchButtonMoveEasing),
            )
            displayedIcon.value = icon
        }
        // This fade-in runs after the swap.
        iconFraction.animateTo(
            targetValue = 1f,
            animationSpec = tween(200, easing = SwitchButtonMoveEasing),
        )
    }

    // Keyed on density and colors, so the spec and its pixel radius are rebuilt only when one of
    // these changes.
    val blurSpec = remember(density, colors) {
        MaterialBlurSpec(
            blurRadiusPx = with(density) { CameraSwitchButtonDefaults.BlurRadius.toPx() },
            mixColor = colors.blurMixColor,
            blendColor = colors.blurBlendColor,
            blendMode = MaterialBlurBlendMode.GlowOverlay,
        )
    }
    val materialBlurModifier = materialBlur?.materialBlur(blurSpec, CircleShape)
        ?: Modifier.background(colors.containerColor, CircleShape)

    Box(
        modifier = modifier
            .size(size)
            .graphicsLayer {
                // This alpha applies to the whole layer, background included, and the disabled
                // factor multiplies with the press animation.
                alpha = pressAlpha.value *
                    if (enabled) 1f else CameraSwitchButtonDefaults.DisabledAlpha
            }
            .then(materialBlurModifier)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            imageVector = displayedIcon.value,
            contentDescription = contentDescription,
            modifier = Modifier
                .size(iconSize)
                .graphicsLayer {
                    val progress = iconFraction.value
                    alpha = progress
                    // Scale runs linearly from 0.8 to 1: progress 0 gives 0.8, 0.5 gives 0.9, and
                    // 1 gives 1.0.
                    val iconScale = ICON_START_SCALE + progress * (1f - ICON_START_SCALE)
                    scaleX = iconScale
                    scaleY = iconScale
                    // Only the icon rotates; the circular background stays still.
                    rotationZ = rotation.value
                },
            tint = colors.iconColor,
        )
    }
}

private const val ICON_START_SCALE = 0.8f

private const val ROTATION_DEGREES_PER_SECOND = 270f

private val SwitchButtonPressEasing = CubicBezierEasing(0.33f, 0.00f, 0.67f, 1.00f)

private val SwitchButtonMoveEasing = CubicBezierEasing(0.30f, 0.00f, 0.10f, 1.00f)

@Suppress("SpellCheckingInspection")
internal fun strokeIcon(
    name: String,
    vararg paths: Pair<String, StrokeCap>,
): ImageVector = ImageVector.Builder(
    name = name,
    defaultWidth = 24.dp,
    defaultHeight = 24.dp,
    viewportWidth = 24f,
    viewportHeight = 24f,
).apply {
    // Each pair becomes one unfilled path stroked in white at 1.2 viewport units wide, with round
    // joins and the given line cap.
    paths.forEach { (pathData, cap) ->
        addPath(
            pathData = addPathNodes(pathData),
            stroke = SolidColor(Color.White),
            strokeLineWidth = 1.2f,
            strokeLineCap = cap,
            strokeLineJoin = StrokeJoin.Round,
        )
    }
}.build()
