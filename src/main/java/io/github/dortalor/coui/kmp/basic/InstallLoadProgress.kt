/*
 * Draws an install or download style button in two shapes: a capsule with a text label that fills
 * from one side as progress grows, and a round button that cross-fades between an arrow and a
 * pause glyph. The public composable owns one press animation, driven by the interaction source,
 * that both shapes read to shrink, darken and scale their content. It also clamps and springs the
 * progress value, then either hands everything to the circle or draws the capsule canvas with a
 * label on top. The capsule fill and the second, on-progress-colored label both take their
 * horizontal range from progressClip using the same press inset, so the label changes color
 * exactly at the fill edge. Color.scaleLightness rebuilds a color through HSL with its lightness
 * multiplied.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.anim.folmeSpring
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.squircle.drawSquircleRect
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic

import kotlin.math.abs
import kotlin.math.sign
import io.github.dortalor.coui.kmp.anim.COUIMoveEaseEasing

/**
 * Renders the button for the given state and style, calling onClick on taps when enabled. A
 * progress value outside 0..1 is clamped before it is animated, drawn or exposed to accessibility.
 */
@Composable
fun InstallLoadProgress(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    state: InstallLoadState = InstallLoadState.Idle,
    progress: Float = 0f,
    enabled: Boolean = true,
    hapticFeedbackEnabled: Boolean = false,
    style: InstallLoadStyle = InstallLoadStyle.Small,
    colors: InstallLoadProgressColors = InstallLoadProgressDefaults.installLoadProgressColors(),
    textStyle: TextStyle = COUITheme.textStyles.buttonM,
    interactionSource: MutableInteractionSource? = null,
) {
    // A caller-supplied source lets outside code observe or emit the same presses; otherwise a
    // remembered one keeps press state stable across recompositions.
    val internalInteractionSource = interactionSource ?: remember {
        MutableInteractionSource()
    }
    val isPressed by internalInteractionSource.collectIsPressedAsState()
    // Shared press animation from 0 (released) to 1 (fully pressed), read during draw and in
    // graphics layers rather than during composition.
    val pressProgress = remember { Animatable(0f) }

    // Any change of either key cancels the running animation, and the next one starts from the
    // current value, so a quick tap-and-release reverses smoothly mid-way. Disabling jumps
    // straight back to rest.
    LaunchedEffect(isPressed, enabled) {
        if (!enabled) {
            pressProgress.snapTo(0f)
        } else if (isPressed) {
            pressProgress.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = PressDurationMillis,
                    easing = COUIMoveEaseEasing,
                ),
            )
        } else if (pressProgress.value != 0f) {
            // Skipped when already at rest, which avoids starting an animation on first
            // composition.
            pressProgress.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = ReleaseDurationMillis,
                    easing = COUIMoveEaseEasing,
                ),
            )
        }
    }

    if (hapticFeedbackEnabled) {
        val haptic = rememberCouiHaptic()
        val currentHaptic by rememberUpdatedState(haptic)
        // Keyed only on the interaction source; rememberUpdatedState lets this long-running
        // collector call the latest haptic handle without restarting. Press, release and cancel
        // each trigger one Switch effect.
        LaunchedEffect(internalInteractionSource) {
            internalInteractionSource.interactions.collect { interaction ->
                when (interaction) {
                    is PressInteraction.Press,
                    is PressInteraction.Release,
                    is PressInteraction.Cancel -> currentHaptic(CouiHapticEffect.Switch)
                }
            }
        }
    }

    // Accessibility reports this clamped target, while drawing uses the sprung value, so screen
    // readers get the final number at once.
    val targetProgress = progress.coerceIn(0f, 1f)
    val animatedProgress by animateFloatAsState(
        targetValue = targetProgress,
        animationSpec = InstallProgressSpring,
    )
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Both Loading and Paused draw the fill and expose progress semantics; any other state shows
    // only the base capsule.
    val isLoading = state == InstallLoadState.Loading || state == InstallLoadState.Paused
    // In these cases the whole capsule is painted in the progress color and the label uses the
    // on-progress content color instead of the normal one.
    val usesContentColumn = state == InstallLoadState.Failed ||
            (state == InstallLoadState.Idle && style == InstallLoadStyle.Large)
    // The capsule width depends on whether the current locale language is Chinese, matched
    // case-insensitively on "zh".
    val isChinese = Locale.current.language.equals("zh", ignoreCase = true)
    val width = InstallLoadProgressDefaults.width(style, isChinese)
    val height = InstallLoadProgressDefaults.height(style)

    // The press animation and progress spring above are created in every style; the circle only
    // uses the press value and ignores progress.
    if (style == InstallLoadStyle.Circle) {
        InstallLoadCircle(
            text = text,
            onClick = onClick,
            state = state,
            enabled = enabled,
            colors = colors,
            interactionSource = internalInteractionSource,
            pressProgress = { pressProgress.value },
            modifier = modifier,
        )
        return
    }

    Box(
        modifier = modifier
            .size(width, height)
            .semantics {
                // Progress range info is set only while loading, so idle or failed buttons are not
                // announced as progress bars.
                if (isLoading) {
                    progressBarRangeInfo = ProgressBarRangeInfo(
                        current = targetProgress,
                        range = 0f..1f,
                    )
                }
            }
            .clickable(
                interactionSource = internalInteractionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        val squircleEnabled = isSquircleEnabled()
        Canvas(modifier = Modifier.matchParentSize()) {
            drawProgressCanvas(
                animatedPress = pressProgress.value,
                pressFraction = {
                    val value = pressProgress.value
                    if (isPressed && enabled) maxOf(value, MinPressInsetFraction) else value
                },
                colors = colors,
                enabled = enabled,
                usesContentColumn = usesContentColumn,
                squircleEnabled = squircleEnabled,
                isLoading = isLoading,
                isRtl = isRtl,
                progress = animatedProgress,
            )
        }

        Text(
            text = text,
            color = if (usesContentColumn) colors.onProgressContentColor else colors.contentColor,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = textStyle,
            modifier = Modifier
                .padding(horizontal = InstallLoadProgressDefaults.textPadding)
                .graphicsLayer {
                    // Shrinks the label linearly with the press: at 0 the scale is 1, at 0.5 it is
                    // 1 - 0.08 * 0.5 = 0.96, at 1 it is 0.92.
                    val scale = 1f - (1f - PressedTextScale) * pressProgress.value
                    scaleX = scale
                    scaleY = scale
                },
        )

        // Redraws the label in the on-progress color, clipped to the filled part of the bar.
        if (isLoading) {
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .matchParentSize()
                    .drawWithContent {
                        // Recomputes the same inset as drawProgressCanvas (PressInsetFraction
                        // times the floored press value) so this clip lines up with the painted
                        // fill; if the two formulas diverge, the label color would change away
                        // from the fill edge.
                        val pressFraction =
                            PressInsetFraction *
                                    if (isPressed && enabled) {
                                        maxOf(pressProgress.value, MinPressInsetFraction)
                                    } else {
                                        pressProgress.value
                                    }
                        val clip = progressClip(
                            horizontalInset = size.width * pressFraction,
                            progress = animatedProgress,
                            isRtl = isRtl,
                        )
                        clipRect(left = clip.first, top = 0f, right = clip.second, bottom = size.height) {
                            this@drawWithContent.drawContent()
                        }
                    },
            ) {
                Text(
                    text = text,
                    color = colors.onProgressContentColor,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = textStyle,
                    modifier = Modifier
                        .padding(horizontal = InstallLoadProgressDefaults.textPadding)
                        .graphicsLayer {
                            val scale = 1f - (1f - PressedTextScale) * pressProgress.value
                            scaleX = scale
                            scaleY = scale
                        },
                )
            }
        }
    }
}

// The icon the circle style shows: pause while loading, the arrow otherwise.
private enum class CircleIcon {
    Arrow,
    Pause,
}

/**
 * Draws the fixed-size round button: a squircle background in the progress color when the state is
 * not Idle, and a centered glyph that fades between arrow and pause.
 */
@Composable
private fun InstallLoadCircle(
    text: String,
    onClick: () -> Unit,
    state: InstallLoadState,
    enabled: Boolean,
    colors: InstallLoadProgressColors,
    interactionSource: MutableInteractionSource,
    pressProgress: () -> Float,
    modifier: Modifier = Modifier,
) {
    // Only Loading shows the pause glyph; Paused and every other state show the arrow.
    val targetIcon = if (state == InstallLoadState.Loading) CircleIcon.Pause else CircleIcon.Arrow
    // currentIcon and previousIcon are seeded from the first target and afterwards change only
    // inside the effect below, which keeps the pair consistent with iconAnimation.
    var currentIcon by remember { mutableStateOf(targetIcon) }
    var previousIcon by remember { mutableStateOf(targetIcon) }
    // Starts at 1 so the first frame shows only the current glyph at full alpha with no fade.
    val iconAnimation = remember { Animatable(1f) }
    // Cross-fades between the previous and the current icon, resuming from the reverse point
    // when switching back before the fade has finished.
    LaunchedEffect(targetIcon) {
        if (targetIcon == currentIcon) return@LaunchedEffect
        // Example: Arrow to Pause starts at 0; if the target returns to Arrow at 0.3, start
        // becomes 0.7, and after the swap Arrow is drawn at 0.7 and Pause at 0.3, exactly what was
        // on screen, so there is no jump.
        val startProgress = if (targetIcon == previousIcon) 1f - iconAnimation.value else 0f
        previousIcon = currentIcon
        currentIcon = targetIcon
        iconAnimation.snapTo(startProgress)
        iconAnimation.animateTo(
            targetValue = 1f,
            animationSpec = tween(durationMillis = ReleaseDurationMillis, easing = COUIMoveEaseEasing),
        )
    }
    // Any state except Idle counts as active and switches the background and glyph colors.
    val isActive = state != InstallLoadState.Idle
    val arrowIcon = remember { parseCircleIconPath(CircleArrowPathData) }
    val pauseIcon = remember { parseCircleIconPath(CirclePausePathData) }
    val squircleEnabled = isSquircleEnabled()

    Canvas(
        modifier = modifier
            .size(InstallLoadProgressDefaults.circleSize)
            .semantics { contentDescription = text }
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                enabled = enabled,
                role = Role.Button,
                onClick = onClick,
            ),
    ) {
        val pressed = pressProgress()
        // Brightness is 1 at rest and reaches pressedBrightness at full press, interpolating
        // linearly in between.
        val brightness = 1f - (1f - InstallLoadProgressDefaults.pressedBrightness) * pressed
        val circleRadius = InstallLoadProgressDefaults.circleRadius.toPx()
        val backgroundColor = colors.fillColor(
            color = if (isActive) colors.progressColor else colors.trackColor,
            enabled = enabled,
            brightness = brightness,
        )

        drawSquircleRect(
            color = backgroundColor,
            cornerRadius = InstallLoadProgressDefaults.circleCornerRadius.toPx(),
            topLeft = Offset(
                x = center.x - circleRadius,
                y = center.y - circleRadius,
            ),
            size = Size(circleRadius * 2f, circleRadius * 2f),
            weight = COUIRoundCorner.UnspecifiedWeight,
            squircleEnabled = squircleEnabled,
        )

        val iconColor = if (isActive) colors.onProgressContentColor else colors.contentColor
        val iconProgress = iconAnimation.value
        // The outgoing glyph is drawn only while the fade runs, with alpha 1 - progress, so the
        // two alphas always sum to 1.
        if (iconProgress < 1f) {
            drawCircleIcon(
                path = if (previousIcon == CircleIcon.Pause) pauseIcon else arrowIcon,
                color = iconColor,
                alpha = 1f - iconProgress,
            )
        }
        drawCircleIcon(
            path = if (currentIcon == CircleIcon.Pause) pauseIcon else arrowIcon,
            color = iconColor,
            alpha = iconProgress,
        )
    }
}

/**
 * Draws a glyph authored in a 36 by 42 viewport into a 12 by 14 dp box centered in the canvas,
 * which is a scale of one third on both axes.
 */
private fun DrawScope.drawCircleIcon(
    path: Path,
    color: Color,
    alpha: Float,
) {
    // Skipping fully transparent glyphs avoids a useless path draw on most frames after a fade
    // ends.
    if (alpha <= 0f) return

    val iconWidth = CircleIconWidth.toPx()
    val iconHeight = CircleIconHeight.toPx()
    val left = center.x - iconWidth / 2f
    val top = center.y - iconHeight / 2f
    // Translating to the box's top-left first and then scaling around Offset.Zero keeps the
    // viewport origin on that corner; scaling around the canvas center would shift the glyph.
    translate(left = left, top = top) {
        scale(
            scaleX = iconWidth / CircleIconViewportWidth,
            scaleY = iconHeight / CircleIconViewportHeight,
            pivot = Offset.Zero,
        ) {
            drawPath(path = path, color = color, alpha = alpha)
        }
    }
}

/**
 * Parsed once per composition via remember in the caller, so draw calls reuse the same Path.
 */
private fun parseCircleIconPath(pathData: String): Path = PathParser()
    .parsePathString(pathData)
    .toPath()
    .apply {
        // With the even-odd rule, regions covered by an even number of overlapping subpaths are
        // left unfilled.
        fillType = PathFillType.EvenOdd
    }

/**
 * Paints the base capsule and, while loading, the same capsule in the progress color clipped to
 * the filled range. The brightness uses the raw press value, while the inset uses the floored
 * pressFraction.
 */
private fun DrawScope.drawProgressCanvas(
    animatedPress: Float,
    pressFraction: () -> Float,
    colors: InstallLoadProgressColors,
    enabled: Boolean,
    usesContentColumn: Boolean,
    squircleEnabled: Boolean,
    isLoading: Boolean,
    isRtl: Boolean,
    progress: Float,
) {
    // The capsule shrinks towards its center while pressed.
    val outlineInset = Offset(
        x = size.width * PressInsetFraction * pressFraction(),
        y = size.height * PressInsetFraction * pressFraction(),
    )

    // Example: at full press, the pressed brightness is passed to fillColor for both the track and
    // the progress colors, so the whole button darkens evenly.
    val brightness = 1f - (1f - InstallLoadProgressDefaults.pressedBrightness) * animatedPress
    val progressColor = colors.fillColor(colors.progressColor, enabled, brightness)
    // When the base already uses the progress color, the clipped fill drawn on top is the same
    // color and adds nothing visible.
    val beforeColor = if (usesContentColumn) {
        progressColor
    } else {
        colors.fillColor(colors.trackColor, enabled, brightness)
    }
    drawCapsule(
        inset = outlineInset,
        color = beforeColor,
        squircleEnabled = squircleEnabled,
    )

    if (isLoading) {
        val clip = progressClip(
            horizontalInset = outlineInset.x,
            progress = progress,
            isRtl = isRtl,
        )
        clipRect(left = clip.first, top = 0f, right = clip.second, bottom = size.height) {
            drawCapsule(
                inset = outlineInset,
                color = progressColor,
                squircleEnabled = squircleEnabled,
            )
        }
    }
}

private fun DrawScope.drawCapsule(
    inset: Offset,
    color: Color,
    squircleEnabled: Boolean,
) {
    val capsuleSize = Size(
        width = size.width - inset.x * 2f,
        height = size.height - inset.y * 2f,
    )
    // Offsetting by the inset and shrinking by twice that value centers the smaller capsule.
    // Example: a 200 by 40 canvas at full press with a 0.05 fraction gives an inset of 10 by 2 and
    // a capsule of 180 by 36. Half the height as the corner radius gives fully round ends.
    drawSquircleRect(
        color = color,
        cornerRadius = capsuleSize.height / 2f,
        topLeft = inset,
        size = capsuleSize,
        weight = COUIRoundCorner.UnspecifiedWeight,
        squircleEnabled = squircleEnabled,
    )
}

// Horizontal range covered by the progress fill, mirrored for right-to-left layouts.
private fun DrawScope.progressClip(
    horizontalInset: Float,
    progress: Float,
    isRtl: Boolean,
): Pair<Float, Float> {
    // Progress spans only the inset capsule width but is measured from the inset edge. Example:
    // width 200, inset 10, progress 0.5 gives 90, so right is 100 and the left-to-right clip is
    // 0..100.
    val progressSize = progress * (size.width - horizontalInset * 2f)
    val right = horizontalInset + progressSize
    // Right-to-left mirrors the range against the far edge: the same numbers give 100..200. The
    // clip may start at 0 because the capsule itself already begins at the inset.
    return if (isRtl) {
        size.width - right to size.width
    } else {
        0f to right
    }
}

/**
 * Converts RGB to HSL, multiplies the lightness by factor, clamps it to 0..1 and rebuilds the
 * color with the original alpha. Example: (0.2, 0.4, 0.6) gives lightness 0.4, saturation 0.5 and
 * hue 210, and a factor of 0.5 returns HSL(210, 0.5, 0.2).
 */
internal fun Color.scaleLightness(factor: Float): Color {
    val red = this.red
    val green = this.green
    val blue = this.blue
    val max = maxOf(red, green, blue)
    val min = minOf(red, green, blue)
    val lightness = (max + min) / 2f
    val chroma = max - min

    // Grays have no hue, and the saturation formula below would divide by zero, so they keep hue
    // and saturation at 0.
    if (chroma == 0f) {
        return Color.hsl(
            hue = 0f,
            saturation = 0f,
            lightness = (lightness * factor).coerceIn(0f, 1f),
            alpha = alpha,
        )
    }

    // Chroma divided by 1 - |2L - 1| is the standard HSL saturation; the coerceIn below absorbs
    // rounding overshoot.
    val saturation = chroma / (1f - abs(2f * lightness - 1f))
    // When channels tie for the maximum, the branch order decides the result: red is checked
    // before green, and green before blue.
    val hue = when (max) {
        red -> {
            var value = ((green - blue) / chroma) % 6f
            // Kotlin's % keeps the sign of the dividend, so a negative result is moved into 0..6
            // to keep the hue between 0 and 360.
            if (value != 0f && sign(value) != sign(6f)) value += 6f
            60f * value
        }

        green -> 60f * ((blue - red) / chroma + 2f)
        else -> 60f * ((red - green) / chroma + 4f)
    }

    return Color.hsl(
        hue = hue,
        saturation = saturation.coerceIn(0f, 1f),
        lightness = (lightness * factor).coerceIn(0f, 1f),
        alpha = alpha,
    )
}

private val CircleIconWidth = 12.dp
private val CircleIconHeight = 14.dp


/**
 * The spring that animatedProgress follows toward each new clamped target.
 */
private val InstallProgressSpring = folmeSpring(1f, 1f, 0.001f)

/**
 * The press-in timing; the longer release duration is also used for the circle's icon cross-fade.
 */
private const val PressDurationMillis = 200
private const val ReleaseDurationMillis = 340
/**
 * At full press, each side of the capsule moves in by this fraction of the width and height.
 */
private const val PressInsetFraction = 0.05f
/**
 * A lower bound on the press value used for the inset while the finger is down, so a pressed
 * capsule is inset by at least about 0.5 percent of its width per side.
 */
private const val MinPressInsetFraction = 0.099999994f
/**
 * Label scale at full press; the text and its clipped on-progress copy use the same factor so they
 * stay overlaid.
 */
private const val PressedTextScale = 0.92f

/**
 * The coordinate space of the two glyph path strings, mapped onto CircleIconWidth and
 * CircleIconHeight when drawn.
 */
private const val CircleIconViewportWidth = 36f
private const val CircleIconViewportHeight = 42f
private const val CircleArrowPathData =
    "M 20 34.2 L 31.6 22.5 C 32.4 21.7 33.6 21.7 34.4 22.5 C 35.2 23.3 35.2 24.5 34.4 25.3 L 20.8 39.1 C 19.2 40.7 16.7 40.7 15.1 39.1 L 1.6 25.5 C 0.8 24.7 0.8 23.5 1.6 22.7 C 2.4 21.9 3.6 21.9 4.4 22.7 L 16 34.2 L 16 4 C 16 2.9 16.9 2 18 2 C 19.1 2 20 2.9 20 4 L 20 34.2 Z"
private const val CirclePausePathData =
    "M 12 8 L 12 34 C 12 35.1 11.1 36 10 36 C 8.9 36 8 35.1 8 34 L 8 8 C 8 6.9 8.9 6 10 6 C 11.1 6 12 6.9 12 8 Z M 28 8 L 28 34 C 28 35.1 27.1 36 26 36 C 24.9 36 24 35.1 24 34 L 24 8 C 24 6.9 24.9 6 26 6 C 27.1 6 28 6.9 28 8 Z"
