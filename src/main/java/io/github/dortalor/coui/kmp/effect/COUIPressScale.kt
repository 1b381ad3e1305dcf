/*
 * Scales a composable down while it is pressed and springs it back on release, changing only
 * graphicsLayer scale. couiPressScale animates a 0..1 press amount with an Animatable and maps it
 * to a scale between 1 and COUIMaterialEffect.pressTargetScale for the current size. pressSpring
 * picks the spring from the shape's aspect ratio, and pressFractionSpring converts its visibility
 * threshold into press-amount units. The draw block writes the measured size into an array that
 * the effect reads on its next run, so before the first layer pass that size is 0 by 0.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer

/**
 * 不同长宽比的按压参数。
 *
 * 阈值、spring 与普通 / 果冻按压缩放统一维护。
 */
val PressAspectRatioThreshold = 2.0f

/**
 * Visibility threshold in scale units for release springs, ten times finer than
 * PressMinimumVisibleChange, the one used while pressing.
 */
val PressHandUpMinimumVisibleChange = 0.0001f

val PressMinimumVisibleChange = 0.001f

/**
 * Press springs are critically damped (ratio 1), while release springs are underdamped (0.4 jelly,
 * 0.5 candy), so a release overshoots rest before it settles.
 */
private val JellyPressSpring = spring<Float>(
    dampingRatio = 1.0f,
    stiffness = 631.65f,
)

private val JellyReleaseSpring = spring<Float>(
    dampingRatio = 0.4f,
    stiffness = 157.91f,
)

private val CandyPressSpring = spring<Float>(
    dampingRatio = 1.0f,
    stiffness = 438.65f,
)

private val CandyReleaseSpring = spring<Float>(
    dampingRatio = 0.5f,
    stiffness = 157.91f,
)

// 直接驱动缩放值的 spring，带按压 / 松手各自的可见变化阈值。
private val JellyPressScaleSpring = spring<Float>(
    dampingRatio = 1.0f,
    stiffness = 631.65f,
    visibilityThreshold = PressMinimumVisibleChange,
)

private val JellyReleaseScaleSpring = spring<Float>(
    dampingRatio = 0.4f,
    stiffness = 157.91f,
    visibilityThreshold = PressHandUpMinimumVisibleChange,
)

private val CandyPressScaleSpring = spring<Float>(
    dampingRatio = 1.0f,
    stiffness = 438.65f,
    visibilityThreshold = PressMinimumVisibleChange,
)

private val CandyReleaseScaleSpring = spring<Float>(
    dampingRatio = 0.5f,
    stiffness = 157.91f,
    visibilityThreshold = PressHandUpMinimumVisibleChange,
)

/**
 * Floor for the scale range in pressFractionSpring, which keeps the threshold division finite when
 * the target scale is 1 or more.
 */
private const val MinPressAmount = 0.001f

/** Aspect ratio beyond which a pressed shape counts as elongated, like a capsule, and shrinks less. */
internal const val pressAspectRatioThreshold = 2f

fun pressAspectRatio(
    width: Float,
    height: Float,
): Float {
    // Non-positive sizes, such as the 0 by 0 seen before the first layout, count as square;
    // otherwise the result is at least 1 for either orientation, so 200 by 50 and 50 by 200 both
    // give 4.
    if (width <= 0f || height <= 0f) return 1.0f
    return maxOf(
        width / height,
        height / width,
    )
}

fun pressSpring(
    width: Float,
    height: Float,
    pressed: Boolean,
): SpringSpec<Float> {
    // A ratio above 2 picks the candy springs: 300 by 100 gives 3 and uses candy, while 150 by 100
    // gives 1.5 and uses jelly.
    val isShortHighAspectRatio = pressAspectRatio(
        width = width,
        height = height,
    ) > PressAspectRatioThreshold

    return when {
        isShortHighAspectRatio && pressed -> CandyPressSpring
        isShortHighAspectRatio -> CandyReleaseSpring
        pressed -> JellyPressSpring
        else -> JellyReleaseSpring
    }
}

/**
 * Same selection as pressSpring, but the specs carry visibility thresholds in scale units, for
 * animating the scale value itself rather than a 0..1 fraction.
 */
fun pressScaleSpring(
    width: Float,
    height: Float,
    pressed: Boolean,
): SpringSpec<Float> {
    val isShortHighAspectRatio = pressAspectRatio(
        width = width,
        height = height,
    ) > PressAspectRatioThreshold

    return when {
        isShortHighAspectRatio && pressed -> CandyPressScaleSpring
        isShortHighAspectRatio -> CandyReleaseScaleSpring
        pressed -> JellyPressScaleSpring
        else -> JellyReleaseScaleSpring
    }
}

private fun pressFractionSpring(
    widthDp: Float,
    heightDp: Float,
    isPressed: Boolean,
): SpringSpec<Float> {
    val spec = pressSpring(
        width = widthDp,
        height = heightDp,
        pressed = isPressed,
    )
    // Distance the scale travels from 1 to the target: a target of 0.9 gives 0.1, so a press
    // threshold of 0.001 becomes 0.01 of press amount, the same visible change in scale.
    val scaleRange = (
        1f - COUIMaterialEffect.pressTargetScale(
            widthDp,
            heightDp,
        )
    ).coerceAtLeast(MinPressAmount)
    val visibilityThreshold =
        if (isPressed) PressMinimumVisibleChange
        else PressHandUpMinimumVisibleChange

    // 可见变化阈值按缩放幅度换算到 0..1 的按压进度上。
    return spring(
        dampingRatio = spec.dampingRatio,
        stiffness = spec.stiffness,
        visibilityThreshold = visibilityThreshold / scaleRange,
    )
}

/**
 * 按压缩放的状态层实现。
 *
 * 该实现只驱动 graphicsLayer.scaleX / scaleY，不改变真实 layout
 * bounds，因此不会触发布局变化。
 */
@Composable
fun Modifier.couiPressScale(
    pressed: Boolean,
    enabled: Boolean = true,
): Modifier {
    // Press progress, 0 at rest and 1 fully pressed; an underdamped release can carry it below 0.
    val pressAmount = remember { Animatable(0f) }
    // Shared between the draw block and the effect: the draw block writes [0] width dp and [1]
    // height dp, and the animateTo callback writes [2], the last velocity.
    val handledPressState = remember { floatArrayOf(0f, 0f, 0f) }
    LaunchedEffect(pressed, enabled) {
        val isPress = enabled && pressed
        val targetAmount = if (isPress) 1f else 0f
        // 松手时沿用被打断动画的速度；按压时从静止开始。
        val initialVelocity =
            if (isPress) 0f else handledPressState[2]
        handledPressState[2] = initialVelocity
        // Skips animateTo when the value already rests at the target, for example when only
        // enabled changes while released.
        if (
            pressAmount.value != targetAmount ||
                initialVelocity != 0f
        ) {
            pressAmount.animateTo(
                targetValue = targetAmount,
                animationSpec = pressFractionSpring(
                    widthDp = handledPressState[0],
                    heightDp = handledPressState[1],
                    isPressed = isPress,
                ),
                initialVelocity = initialVelocity,
            ) {
                // Records velocity every frame so that a restarted effect, which cancels this one,
                // can continue the release at that speed.
                handledPressState[2] = velocity
            }
        }
        // Reached only when the animation completes or is skipped; cancellation jumps past this
        // line, which leaves the velocity for the next run.
        handledPressState[2] = 0f
    }
    return graphicsLayer {
        // Converts to dp, the unit that pressTargetScale and the aspect-ratio checks receive here.
        val widthDp = size.width / density
        val heightDp = size.height / density
        handledPressState[0] = widthDp
        handledPressState[1] = heightDp
        val amount = pressAmount.value
        // At rest the scale is exactly 1, without calling pressTargetScale.
        if (amount == 0f) {
            scaleX = 1f
            scaleY = 1f
        } else {
            // Linear interpolation from 1 toward the target: a target of 0.9 at amount 0.5 gives
            // 0.95; with a target below 1, a negative amount gives a scale above 1.
            val targetScale =
                1f +
                    (
                        COUIMaterialEffect.pressTargetScale(
                            widthDp,
                            heightDp,
                        ) - 1f
                    ) * amount
            scaleX = targetScale
            scaleY = targetScale
        }
    }
}
