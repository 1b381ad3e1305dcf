/*
 * Holds the tuning constants for touch feedback and the stateless math that turns a drag into a
 * rubber-banded offset, per-axis deform scales and release springs. A drag distance goes through
 * rubberBand, and deformScale turns it into x/y scale pairs under the cap from deformMaxScale for
 * the surface size. deformEffectiveDistance runs that chain backwards to recover a distance from a
 * current scale. On release, handUpSpring, handUpInitialVelocity and handUpBounce pick response,
 * velocity and bounce, and spring turns a response/bounce pair into a Compose SpringSpec.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln

/**
 * 触控交互的运动参数与形变变换公式。
 *
 * 形变用的是橡皮筋曲线（接近极限时越拉越硬），不是匀速——这是"跟手形变感"的来源。
 */
object TouchMotion {
    // region 触控死区
    /** 触控死区 (px)：手指小幅移动不形变。 */
    val deadZonePx: Float = 5f
    // endregion

    // region 形变缩放模型
    /**
     * 形变最大缩放的补偿模型：
     *   面积不超过 SQUARE_AREA 时直接取 deformMaxScale；
     *   否则补偿 = min(SQRT_K2 / 1e6 * ln(面积 / SQUARE_AREA) + PERIMETER_COEFF / 1e3 * (长边 / 短边 - 1), 1)，
     *   最大缩放在 [MIN_DEFORM_SCALE, deformMaxScale] 间按 (1 - 补偿) 线性插值。
     *     补偿越大 → 最大缩放越小；到地板为止。
     *
     * 常量：
     * - deformMaxScale：小面积下的最大缩放（固定上限）。
     * - SQRT_K2：ln(面积比) 项系数（除以 1e6 使用）。
     * - PERIMETER_COEFF：长宽比项系数（除以 1e3 使用）。
     * - MIN_DEFORM_SCALE：任意尺寸的最大缩放地板，防止变得过小。
     */
    val deformMaxScale: Float = 1.2f
    private const val MIN_DEFORM_SCALE = 1.03f
    /**
     * 196 × 196 = 38416; surfaces up to this area keep the full 1.2 cap.
     */
    private const val SQUARE_AREA = 196f * 196f
    private const val PERIMETER_COEFF = 15
    private const val SQRT_K2 = 350_000
    // endregion

    // region 橡皮筋
    /** 平移拖拽的拉伸极限 (dp) —— 跟随手指伸展的最大可见距离。 */
    val maxStretchDistance: Dp = 28.dp

    /**
     * 橡皮筋曲线比例：越大越快变硬。
     * result = max * (1 - 1/(1 + ratio*|offset|/max))，带 offset 的符号。
     */
    val rubberCurveRatio: Float = 0.05f

    /**
     * 形变拖拽的最大橡皮筋拉伸距离 (dp)。
     * 想要更明显的形变：调大 maxDeformRubberDistance；想要更快变硬：调大 deformRubberCurveRatio。
     */
    val maxDeformRubberDistance: Dp = 150.dp

    /** 形变拖拽的橡皮筋曲线比例。 */
    val deformRubberCurveRatio: Float = 0.55f
    // endregion

    // region 手指跟随拖拽
    /** 手指跟随拖拽的弹簧参数。 */
    val dragSpringResponse: Float = 0.15f
    val dragSpringBounce: Float = 0.15f
    // endregion

    // region 抬手回弹
    /** 抬手回弹的弹簧参数（小面积）。 */
    val handUpSpringResponse: Float = 0.42f
    val handUpSpringBounce: Float = 0.65f
    /** 抬手回弹的弹簧参数（大面积）；按回弹面积在两组参数之间过渡。 */
    val handUpLargeAreaSpringResponse: Float = 0.45f
    val handUpLargeAreaSpringBounce: Float = 0.65f
    /** 抬手初速度的上限（绝对值）。 */
    val handUpMaxInitialVelocity: Float = 1_000f
    /** 回弹面积从 56x56 的小尺寸过渡到 100x100 的大尺寸 (dp)。 */
    val handUpSmallAreaRefWidthDp: Float = 56f
    val handUpLargeAreaRefWidthDp: Float = 100f
    /** 回弹面积过渡所用的 easing。 */
    private val HandUpAreaEasing = CubicBezierEasing(0.55026454f, 0f, 0.8915344f, 0.18783069f)

    /** 速度缩放系数。 */
    val velocityScale: Float = 0.3f
    // endregion

    // region 形变能量、留存与窗口预算
    /** 形变松手后剩余能量低于该比例时视为静止。 */
    val deformRestEpsilon: Float = 0.002f
    /** 橡皮筋数值的最小可见变化（像素）。 */
    val rubberMinimumVisibleChange: Float = 0.5f
    /** 形变缩放的最小可见变化。 */
    val deformMinimumVisibleChange: Float = 0.0005f

    /** Smallest press-scale change the press animation shows. */
    val pressMinimumVisibleChange: Float = 0.0005f
    // endregion

    // region 变换公式
    /**
     * 橡皮筋曲线：把原始拖动量压到 (-maxDistance, maxDistance) 内，越接近上限越硬。
     * maxDistance 非正时返回 0。
     */
    fun rubberBand(offset: Float, curveRatio: Float, maxDistance: Float): Float {
        if (maxDistance <= 0f) return 0f
        // The output magnitude always stays below maxDistance and grows ever more slowly. For
        // example, offset 100, ratio 0.05 and max 28 give 28 × (1 − 1/1.1786) ≈ 4.24. signum maps
        // a zero offset to 0.
        return maxDistance * Math.signum(offset) * (1f - 1f / (curveRatio * abs(offset) / maxDistance + 1f))
    }

    /**
     * rubberBand 的逆变换。[result] 必须来自同一 maxDistance/curveRatio；
     * |result| 达到 maxDistance 时返回带符号的 maxDistance。
     */
    fun inverseRubberBand(result: Float, curveRatio: Float, maxDistance: Float): Float {
        if (maxDistance <= 0f) return result
        val remaining = maxDistance - abs(result)
        if (remaining <= 0f) return maxDistance * Math.signum(result)
        // curveRatio 非正时原样返回。
        if (curveRatio <= 0f) return result
        // Solving r = M(1 − 1/(k|x|/M + 1)) for |x| gives M|r| / (k(M − |r|)). With r 4.24, M 28
        // and k 0.05 this returns about 100, which undoes the rubberBand example.
        return maxDistance * Math.signum(result) * abs(result) / (curveRatio * remaining)
    }

    /**
     * 某 Surface 尺寸下形变可达的最大缩放（面积越大、长宽比越大，上限越小，直到地板）。
     */
    fun deformMaxScale(width: Float, height: Float): Float {
        // 面积先截断为整数再参与比较与对数
        val area = (width * height).toInt()
        val length = maxOf(width, height)
        val shortSide = minOf(width, height)
        if (area <= SQUARE_AREA || shortSide == 0f) return deformMaxScale
        // Both terms are non-negative here, because the area exceeds SQUARE_AREA and length ≥
        // shortSide. For 300 × 200: 0.35 × ln(60000/38416) ≈ 0.156, plus 0.015 × 0.5 = 0.0075,
        // gives 0.164. The cap is then 0.17 × 0.836 + 1.03 ≈ 1.172.
        val compensation = minOf(
            SQRT_K2 / 1_000_000.0 * ln(area.toDouble() / SQUARE_AREA) + PERIMETER_COEFF / 1_000.0 * ((length / shortSide) - 1f),
            1.0,
        )
        return maxOf((deformMaxScale - MIN_DEFORM_SCALE) * (1.0 - compensation).toFloat() + MIN_DEFORM_SCALE, MIN_DEFORM_SCALE)
    }

    /**
     * 形变 scale：按位移方向分量独立计算，再用绝对位移权重在对数域插值。
     */
    fun deformScale(
        dx: Float,
        dy: Float,
        maxDeformDistance: Float,
        maxScale: Float,
    ): Pair<Float, Float> {
        val absDx = abs(dx)
        val absDy = abs(dy)
        val horizontal = directionScale(absDx, maxDeformDistance, maxScale, horizontalAxis = true)
        val vertical = directionScale(absDy, maxDeformDistance, maxScale, horizontalAxis = false)
        val total = absDx + absDy
        return when {
            total <= 0f -> 1f to 1f
            absDy <= 0f -> horizontal
            absDx <= 0f -> vertical
            else -> {
                val horizontalWeight = absDx / total
                val verticalWeight = absDy / total
                // Blending logs with weights that sum to 1 gives a weighted geometric mean. Every
                // per-axis pair has width × height = 1, so the blended pair keeps that product and
                // the surface area is preserved. A diagonal drag with |dx| = |dy| weights both
                // axes 0.5.
                val horizontalLog = ln(horizontal.first) * horizontalWeight + ln(vertical.first) * verticalWeight
                val verticalLog = ln(horizontal.second) * horizontalWeight + ln(vertical.second) * verticalWeight
                exp(horizontalLog) to exp(verticalLog)
            }
        }
    }

    private fun directionScale(
        distance: Float,
        maxDeformDistance: Float,
        maxScale: Float,
        horizontalAxis: Boolean,
    ): Pair<Float, Float> {
        if (distance <= 0f || maxDeformDistance <= 0f) return 1f to 1f
        val stretched = rubberBand(distance, deformRubberCurveRatio, maxDeformDistance)
        // With distance and maxDeformDistance both 150 and maxScale 1.2: stretched ≈ 53.2, width ≈
        // 1.071 and height ≈ 0.934. A vertical drag swaps the pair, so y grows instead of x.
        val width = 1f + stretched / maxDeformDistance * (maxScale - 1f)
        val height = if (width > 0f) 1f / width else 1f
        return if (horizontalAxis) width to height else height to width
    }

    /**
     * 求目标缩放对应的有效拉伸距离（经 inverseRubberBand 反解）。
     */
    fun deformEffectiveDistance(scale: Float, maxDeformDistance: Float, maxScale: Float): Float {
        if (scale == 1f) return 0f
        val range = maxScale - 1f
        if (range <= 0f) return 1f
        if (maxDeformDistance <= 0f) return 0f
        // The scale becomes a 0..1 fraction of the range, capped at 1, so the target never exceeds
        // maxDeformDistance; at that limit inverseRubberBand returns the limit itself. Scale 1.071
        // with cap 1.2 gives a fraction of 0.355 and recovers a distance of about 150, matching
        // the directionScale example.
        val clampedScale = (scale - 1f).coerceAtMost(range) / range
        return inverseRubberBand(maxDeformDistance * clampedScale, deformRubberCurveRatio, maxDeformDistance)
    }

    /** 按回弹面积经 easing 插值出弹簧 response 和 bounce。 */
    fun handUpSpring(width: Float, height: Float, density: Float): Pair<Float, Float> {
        val area = width * height
        if (area <= 0f) return handUpSpringResponse to handUpSpringBounce
        val small = handUpSmallAreaRefWidthDp * density
        val large = handUpLargeAreaRefWidthDp * density
        // The area is in pixels, so both reference widths are multiplied by density before
        // squaring. At density 1, a 78 × 78 area gives (6084 − 3136) / (10000 − 3136) ≈ 0.43
        // before easing. Areas outside the two references clamp to 0 or 1.
        val fraction = ((area - small * small) / (large * large - small * small)).coerceIn(0f, 1f)
        val progress = HandUpAreaEasing.transform(fraction)
        val response = handUpSpringResponse + (handUpLargeAreaSpringResponse - handUpSpringResponse) * progress
        // Both bounce constants are 0.65, so bounce stays 0.65 at every area and only response
        // moves, from 0.42 to 0.45.
        val bounce = handUpSpringBounce + (handUpLargeAreaSpringBounce - handUpSpringBounce) * progress
        return response to bounce
    }

    /**
     * 松手速度按 rest / totalDistance 换算，并限制在 ±handUpMaxInitialVelocity 内。
     */
    fun handUpInitialVelocity(velocity: Float, totalDistance: Float, rest: Float): Float {
        if (totalDistance <= 0f) return 0f
        // For example, velocity 2000, totalDistance 100 and rest 1.2 give 24. Results beyond 1000
        // in either direction are clamped.
        return (velocity / totalDistance * rest).coerceIn(-handUpMaxInitialVelocity, handUpMaxInitialVelocity)
    }

    /**
     * 取初速度占上限的比例与基础 bounce 绝对值中的较大者，结果不超过 1。
     */
    fun handUpBounce(initialVelocity: Float, springBounce: Float): Float {
        val factor = abs(initialVelocity) / handUpMaxInitialVelocity
        val baseDampRatio = abs(springBounce.coerceIn(-1f, 1f))
        // With bounce 0.65, velocity 500 gives max(0.5, 0.65) = 0.65, and a velocity of 1000 or
        // more gives 1.
        return minOf(maxOf(minOf(factor, 1f), baseDampRatio), 1f)
    }

    /**
     * With unit mass, the stiffness (2π / response)² makes response the oscillation period;
     * response 0.15 gives about 1755. The damping ratio is 1 − bounce, floored at 0, so bounce
     * 0.15 gives 0.85 and a bounce of 1 or more gives an undamped spring.
     */
    fun spring(
        response: Float,
        bounce: Float,
        visibilityThreshold: Float,
    ): SpringSpec<Float> = spring(
        dampingRatio = (1f - bounce).coerceAtLeast(0f),
        stiffness = (2f * PI.toFloat() / response).let { it * it },
        visibilityThreshold = visibilityThreshold,
    )
    // endregion
}
