/*
 * Draws a centered row of type.count dots whose filled count follows filledCount, and animates
 * each change through the per-dot fields kept in SimpleLockState. A keyed effect compares the
 * clamped target with state.shownCount and launches springIn or fadeOut coroutines. These
 * coroutines write fill, scale, glowAlpha and glowScale on each dot, and the Canvas reads those
 * fields every frame. While state.failing is set, the Canvas instead drops the first failCount
 * dots downward by fallY and shifts the row by shakeX. A separate collector plays a triple
 * vibration whenever state.hapticRequest changes after its first value.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max

/**
 * Assumed length of one frame, used to turn the per-frame glow fade step into a tween duration.
 */
private const val FRAME_MS = 16f
private const val MORPH_DURATION_MS = 230

internal const val FAIL_DURATION_MS = 800
internal const val FALL_SPEED_PX = 250f
private const val FALL_HEIGHT_PX = 150f

private const val MAX_DOT_SCALE = 1.2f
private const val GLOW_FADE_IN_END = 0.4f
/**
 * Alpha removed per frame during the glow tail, so a glow at full strength fades out in about 17
 * frames, roughly 272 ms.
 */
private const val GLOW_FADE_OUT_STEP = 0.05882353f // ≈ 1/17

/** 圆点淡出使用的三次贝塞尔曲线。 */
private val SimpleLockEase = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)

/**
 * 发光轨迹使用的缓动：0.5 * (cos(π * (x + 1)) + 1)，从 0 平滑升至 1。
 */
internal val SimpleLockGlowEasing =
    Easing { fraction ->
        cos((fraction + 1f) * PI.toFloat()) / 2f + 0.5f
    }

/** 添加圆点时 fill/scale 使用的弹簧。 */
private val AddSpring: SpringSpec<Float> = spring(
    dampingRatio = 0.5f,
    stiffness = 322.27f
)

/** 移除圆点时 fill/scale 使用的弹簧。 */
private val RemoveSpring: SpringSpec<Float> = spring(
    dampingRatio = 1f,
    stiffness = 322.27f
)

/**
 * Remembered so the dot animation state survives recomposition, one instance per call site.
 */
@Composable
public fun rememberSimpleLockState(): SimpleLockState = remember { SimpleLockState() }

@Composable
public fun SimpleLock(
    filledCount: Int,
    modifier: Modifier = Modifier,
    type: SimpleLockType = SimpleLockType.Four,
    state: SimpleLockState = rememberSimpleLockState(),
    glowEffect: Boolean = false,
    hapticFeedbackEnabled: Boolean = true,
    colors: SimpleLockColors = SimpleLockDefaults.colors(),
    contentDescription: String? = null
) {
    val count = type.count

    // Clamped so indexing into state.dots stays in range; for example, filledCount 7 with a count
    // of 4 becomes 4.
    val target = filledCount.coerceIn(0, count)
    val scope = rememberCoroutineScope()
    val haptic = rememberCouiHaptic()

    // These let the long-running collector read the latest flag and haptic handle without
    // restarting the effect.
    val currentHapticFeedbackEnabled = rememberUpdatedState(hapticFeedbackEnabled)
    val currentHaptic = rememberUpdatedState(haptic)
    LaunchedEffect(state) {
        // drop(1) skips the value snapshotFlow emits at start, so only later changes vibrate; the
        // collected value itself is ignored.
        snapshotFlow { state.hapticRequest }
            .drop(1)
            .collect {
                if (currentHapticFeedbackEnabled.value) {
                    currentHaptic.value(CouiHapticEffect.ShortTripleVibrate)
                }
            }
    }

    // shownCount is written before the failing check, so during failure the count keeps tracking
    // target but no dot is animated.
    LaunchedEffect(state, target, glowEffect) {
        val previous = state.shownCount
        state.shownCount = target
        if (state.failing || previous == target) return@LaunchedEffect

        // Each newly filled index animates on its own; going from 1 to 3 animates indices 1 and 2.
        if (target > previous) {
            for (index in previous until target) {
                val dot = state.dots[index]
                if (glowEffect) {
                    dot.springIn(scope)
                } else {
                    // Without glow, new dots go through snap instead of the spring.
                    dot.snap(filled = true)
                }
            }
        } else if (target == previous - 1) {
            // 移除最后一个圆点时不会启动新的发光。
            state.dots[target].fadeOut(scope, springMotion = glowEffect)
        } else {
            // Removing more than one dot at once always uses the tween path, even with glowEffect
            // on; for example, 4 to 0 fades indices 0 to 3.
            for (index in target until previous) {
                state.dots[index].fadeOut(scope, springMotion = false)
            }
        }
    }

    // Extra height below the dots gives the falling failure dots room to travel.
    val fallHeightDp = with(LocalDensity.current) { FALL_HEIGHT_PX.toDp() }
    // The brush is defined once in unit space, radius 1 at the origin, and is scaled per dot while
    // drawing.
    val glowBrush = remember { Brush.radialGradient(*GlowStops, center = Offset.Zero, radius = 1f) }

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(SimpleLockDefaults.DotSize + fallHeightDp)
            .then(
                if (contentDescription != null) {
                    Modifier.semantics { this.contentDescription = contentDescription }
                } else {
                    Modifier
                }
            )
    ) {
        val dotSize = SimpleLockDefaults.DotSize.toPx()
        val spacing = SimpleLockDefaults.DotSpacing.toPx()
        val radius = dotSize / 2f
        // Centers the row; with width 300, count 4, dotSize 20 and spacing 30 the row spans 170,
        // so startX is 65.
        val startX = (size.width - (count * dotSize + (count - 1) * spacing)) / 2f
        val isFour = count == 4
        // Any count other than 4 uses the six-entry table, so count must not exceed 6.
        val fallDelays = if (isFour) FallDelayFour else FallDelaySix
        val glowVisualRadius = radius + SimpleLockDefaults.GlowOffset.toPx()

        repeat(count) { index ->
            val cx = startX + index * (dotSize + spacing) + radius + state.shakeX
            val cy = radius
            val center = Offset(cx, cy)
            val dot = state.dots[index]

            // 背景轮廓只在动画或失败态绘制；完整 filled 且无 glow 时由前景 1:1 覆盖。
            if (!state.failing && dot.fill >= 1f && dot.scale == 1f && dot.glowAlpha <= 0f) {
                // Fully opaque covered dot; skip outline.
            } else {
                drawCircle(colors.outlinedColor, radius, center)
            }

            if (state.failing) {
                // Only the first failCount dots fall; the remaining dots show only their outline.
                if (index < state.failCount) {
                    // With fallY 100 and delay 38.5, the dot is drawn 61.5 px lower with alpha 1 -
                    // 61.5/150 ≈ 0.59.
                    val travel = max(0f, state.fallY - fallDelays[index])
                    val alpha = (1f - travel / FALL_HEIGHT_PX).coerceIn(0f, 1f)
                    if (alpha > 0f) {
                        drawCircle(
                            colors.filledColor,
                            radius,
                            Offset(cx, cy + travel),
                            alpha = alpha
                        )
                    }
                }
            } else {
                // fill serves as alpha and is clamped because the add spring overshoots; scale is
                // capped at MAX_DOT_SCALE.
                val fill = dot.fill.coerceIn(0f, 1f)
                if (fill > 0f) {
                    val sc = dot.scale.coerceIn(0f, MAX_DOT_SCALE)
                    if (sc > 0f) {
                        drawCircle(colors.filledColor, radius * sc, center, alpha = fill)
                    }
                }

                // 径向渐变画笔模拟发光，按 glowScale 缩放到圆点中心。
                val glowAlpha = dot.glowAlpha.coerceIn(0f, 1f)
                // Glow is drawn only while glowEffect is on, whatever glowAlpha the dot still
                // holds.
                if (glowEffect && dot.glowAlpha > 0f && dot.glowScale > 0f) {
                    val glowRadius = glowVisualRadius * dot.glowScale
                    translate(cx, radius) {
                        // Scaling the unit brush by glowRadius maps the gradient stops
                        // proportionally, so the glow ends at 0.54 × glowRadius.
                        scale(glowRadius, glowRadius, Offset.Zero) {
                            drawCircle(glowBrush, radius = 1f, center = Offset.Zero, alpha = glowAlpha)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Springs fill/scale in while a glow trajectory runs, then fades the remaining glow linearly.
 */
private fun SimpleLockDotState.springIn(scope: CoroutineScope) {
    // Cancelling first keeps a single coroutine writing this dot's fields, and the resets make the
    // spring start from empty.
    job?.cancel()
    fill = 0f
    scale = 0f
    glowScale = 0f
    glowAlpha = 0f
    job =
        scope.launch {
            // The glow trajectory runs as a parallel child for MORPH_DURATION_MS, and the spring
            // callback samples it each frame.
            val glowProgress = Animatable(0f)
            val glowJob =
                launch {
                    glowProgress.animateTo(
                        1f,
                        animationSpec =
                            tween(
                                durationMillis = MORPH_DURATION_MS,
                                easing = SimpleLockGlowEasing
                            )
                    )
                }

            var lastScale = 0f
            val anim = Animatable(0f)

            // AddSpring has damping 0.5, so current overshoots past 1 before settling; scale and
            // glowScale follow the overshoot while fill is clamped.
            anim.animateTo(1f, animationSpec = AddSpring) {
                val current = value
                scale = max(0f, current)
                glowScale = max(0f, current)
                fill = current.coerceIn(0f, 1f)

                // Glow follows the dot early in the trajectory, holds at full strength,
                // then steps down once the trajectory has finished.
                val progress = glowProgress.value
                // Up to progress 0.4 the glow tracks the spring, until 1 it holds full, and after
                // that each frame subtracts the larger of 1/17 or twice the spring's movement; a
                // 0.05 move subtracts 0.1.
                glowAlpha = when {
                    progress <= GLOW_FADE_IN_END -> current.coerceIn(0f, 1f)

                    progress < 1f -> 1f

                    else -> (glowAlpha - max(abs(current - lastScale) * 2f, GLOW_FADE_OUT_STEP)).coerceIn(0f, 1f)
                }
                lastScale = current
            }

            // Waits for the trajectory so the linear tail starts only after progress has reached
            // 1.
            glowJob.join()

            if (glowAlpha > 0f) {
                val startAlpha = glowAlpha
                // Keeps the per-frame step rate; startAlpha 0.5 gives 0.5 / 0.0588 × 16 ≈ 136 ms.
                val durationMs = (startAlpha / GLOW_FADE_OUT_STEP * FRAME_MS).toInt()
                val glowFade = Animatable(startAlpha)
                glowFade.animateTo(
                    targetValue = 0f,
                    animationSpec = tween(
                        durationMillis = durationMs,
                        easing = LinearEasing
                    )
                ) {
                    glowAlpha = value
                }
            }
        }
}

/**
 * Removes a dot, either with a spring on fill/scale or with a tween on fill only.
 */
private fun SimpleLockDotState.fadeOut(scope: CoroutineScope, springMotion: Boolean) {
    // The glow is dropped immediately, and only fill or scale animate out.
    job?.cancel()
    val startFill = fill
    glowAlpha = 0f
    glowScale = 0f
    job =
        scope.launch {
            if (springMotion) {
                val startScale = scale
                // The multiplier runs from 1 to 0 against the values captured at start, so a dot
                // interrupted mid-spring shrinks from where it was.
                val anim = Animatable(1f)
                anim.animateTo(0f, animationSpec = RemoveSpring) {
                    scale = (startScale * value).coerceAtLeast(0f)
                    fill = (startFill * value).coerceIn(0f, 1f)
                }
            } else {
                // The tween path pins scale at 1 and fades only alpha; a startFill of 0.6 reaches
                // 0 over 230 ms.
                scale = 1f
                val anim = Animatable(startFill)
                anim.animateTo(
                    targetValue = 0f,
                    animationSpec = tween(durationMillis = MORPH_DURATION_MS, easing = SimpleLockEase)
                ) {
                    fill = value
                }
            }
        }
}

/**
 * 失败抖动的关键帧（像素），振幅逐步衰减；按分段线性插值取值。
 */
private val ShakePoints =
    floatArrayOf(0f, 32f * 0.9375f, -32f * 0.875f, 16f * 0.875f, -8f * 1.0f, 4f, -4f * 0.75f, 0f)

/**
 * Eight keyframes give seven segments; fraction 0.5 gives scaled 3.5 and index 3, which lerps 14
 * toward -8 to give 3. The index cap means fraction 1 returns the last keyframe, 0.
 */
internal fun shakeAt(fraction: Float): Float {
    val t = fraction.coerceIn(0f, 1f)
    val scaled = t * (ShakePoints.size - 1)
    val index = scaled.toInt().coerceAtMost(ShakePoints.size - 2)
    return ShakePoints[index] + (ShakePoints[index + 1] - ShakePoints[index]) * (scaled - index)
}

// Per-dot fall delays, in pixels of fall travel, for the failure drop.
private val FallDelayFour = floatArrayOf(0f, 38.5f, 91f, 63f)
/**
 * Entries pair with dot index; a larger delay means that dot needs more fallY before it starts to
 * drop.
 */
private val FallDelaySix = floatArrayOf(0f, 38.5f, 91f, 63f, 38.5f, 70f)

/**
 * Solid white core out to 0.155 of the unit radius, then stepped half-strength alphas falling to
 * transparent from 0.54 outward.
 */
private val GlowStops =
    arrayOf(
        0.000f to Color.White,
        0.155f to Color.White,
        0.172f to Color.White.copy(alpha = 0.870f * 0.5f),
        0.210f to Color.White.copy(alpha = 0.612f * 0.5f),
        0.233f to Color.White.copy(alpha = 0.494f * 0.5f),
        0.260f to Color.White.copy(alpha = 0.392f * 0.5f),
        0.294f to Color.White.copy(alpha = 0.298f * 0.5f),
        0.350f to Color.White.copy(alpha = 0.164f * 0.5f),
        0.390f to Color.White.copy(alpha = 0.110f * 0.5f),
        0.433f to Color.White.copy(alpha = 0.062f * 0.5f),
        0.490f to Color.White.copy(alpha = 0.024f * 0.5f),
        0.540f to Color.Transparent,
        1.000f to Color.Transparent
    )
