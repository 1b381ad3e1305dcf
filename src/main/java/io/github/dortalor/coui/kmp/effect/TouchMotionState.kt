/*
 * Drives a touch-feedback effect through Animatable channels: press, scaleX/scaleY for deformation
 * and translationX/translationY for a rubber-band offset. A gesture calls down first, then move
 * (with switchPointer when the main finger changes), then release. down chooses the start points
 * that move measures finger offsets from, and move maps those offsets through TouchMotion curves
 * into spring targets. down and dragTo share caughtVelocity: down stores the velocity of channels
 * that were still running, and the next dragTo on each channel uses it once. width and height
 * should be set before a gesture, because the deform limit and the release spring both read them.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.SpringSpec
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.max

/**
 * 触感运动状态:四通道 [Animatable](按压、scaleX/scaleY 变形、translationX/translationY 橡皮筋)
 * 及其手势逻辑——指针按下接住在动通道、多指切换、2D 拖拽(死区 + 橡皮筋 / 变形)、松手回弹。
 */
public class TouchMotionState {
    public val press: Animatable<Float, AnimationVector1D> =
        Animatable(1f, TouchMotion.pressMinimumVisibleChange)
    public val scaleX: Animatable<Float, AnimationVector1D> =
        Animatable(1f, TouchMotion.deformMinimumVisibleChange)
    public val scaleY: Animatable<Float, AnimationVector1D> =
        Animatable(1f, TouchMotion.deformMinimumVisibleChange)
    /**
     * Translations rest at 0 and scales rest at 1; release springs each channel back to these
     * values.
     */
    public val translationX: Animatable<Float, AnimationVector1D> =
        Animatable(0f, TouchMotion.rubberMinimumVisibleChange)
    public val translationY: Animatable<Float, AnimationVector1D> =
        Animatable(0f, TouchMotion.rubberMinimumVisibleChange)

    /** 视图尺寸(px),用于计算变形最大缩放与松手弹簧。 */
    public var width: Float = 0f
    public var height: Float = 0f
    /** 视图尺寸(dp)。 */
    public var widthDp: Float = 0f
    public var heightDp: Float = 0f
    public var densityOrNull: Density? = null

    /** 是否启用 scaleX/scaleY 变形;关闭时拖拽只驱动平移。 */
    public var deformEnabled: Boolean = true

    public var pressVelocity: Float = 0f

    /**
     * Compose snapshot state, so composition that reads it recomposes when it changes.
     */
    public var touching: Boolean by mutableStateOf(false)

    /**
     * The finger positions treated as zero offset for the rubber and deform channels. They differ
     * when down derives them from animations that are still running.
     */
    private var rubberStart: Offset = Offset.Zero
    private var deformStart: Offset = Offset.Zero
    private var lastPosition: Offset = Offset.Zero
    // 按下时接住仍在运动的通道速度,供下一次拖拽作初速度;NaN 表示该通道未在运动。
    private val caughtVelocity = floatArrayOf(Float.NaN, Float.NaN, Float.NaN, Float.NaN) // tX, tY, sX, sY

    private fun Density.maxStretch(): Float = TouchMotion.maxStretchDistance.toPx()
    private fun Density.maxDeform(): Float = TouchMotion.maxDeformRubberDistance.toPx()

    // 取出并清空该通道接住的速度:有则作为初速度继续拖拽动画,否则沿用当前速度。
    private fun dragTo(
        scope: CoroutineScope,
        axis: Animatable<Float, AnimationVector1D>,
        index: Int,
        target: Float,
        spec: SpringSpec<Float>,
    ) {
        // Clearing the slot means only the first move after a down reuses the caught velocity.
        val caught = caughtVelocity[index]
        caughtVelocity[index] = Float.NaN
        scope.launch {
            if (caught.isNaN()) axis.animateTo(target, spec) else axis.animateTo(target, spec, caught)
        }
    }

    /**
     * 指针按下:若通道仍在运动,把起点反推到当前动画值对应的位置(位移无跳变);
     * 给定 [scope] 时还会记下在动通道的速度并停止其动画。
     */
    public fun down(density: Density, position: Offset, scope: CoroutineScope? = null) { with(density) {
        val maxStretch = maxStretch()
        val rubberMoving = translationX.isRunning || translationY.isRunning
        // Shifting the start by the inverse-mapped current translation makes the first move at the
        // same finger position aim at the value already shown, so the element does not jump.
        rubberStart = if (rubberMoving) {
            val ix = TouchMotion.inverseRubberBand(translationX.value, TouchMotion.rubberCurveRatio, maxStretch)
            val iy = TouchMotion.inverseRubberBand(translationY.value, TouchMotion.rubberCurveRatio, maxStretch)
            position - Offset(ix, iy)
        } else position
        val deformMoving = scaleX.isRunning || scaleY.isRunning
        deformStart = if (deformMoving) {
            // Only the larger of the two scales is inverted, and the start moves along that axis
            // alone. With sx=1.04 and sy=0.98 the start shifts in x only, and the y deform offset
            // starts at zero.
            val maxScale = TouchMotion.deformMaxScale(width, height)
            val sx = scaleX.value; val sy = scaleY.value
            val largerScale = if (sx >= sy) sx else sy
            val effectiveDistance = TouchMotion.deformEffectiveDistance(largerScale, maxDeform(), maxScale)
            if (sx >= sy) position - Offset(effectiveDistance, 0f) else position - Offset(0f, effectiveDistance)
        } else position
        lastPosition = position
        // Stale velocities are cleared even when scope is null, so a down without a scope lets the
        // next moves keep each channel's current velocity.
        caughtVelocity.fill(Float.NaN)
        if (scope != null) {
            if (rubberMoving) {
                // Velocities are read before the stop coroutines are launched, so they hold the
                // in-flight values.
                caughtVelocity[0] = translationX.velocity
                caughtVelocity[1] = translationY.velocity
                scope.launch { translationX.stop() }
                scope.launch { translationY.stop() }
            }
            if (deformMoving) {
                caughtVelocity[2] = scaleX.velocity
                caughtVelocity[3] = scaleY.velocity
                scope.launch { scaleX.stop() }
                scope.launch { scaleY.stop() }
            }
        }
    } }

    // 多指中途切换主指:按新位置重定起点,保持已有位移连续。
    public fun switchPointer(newPosition: Offset) {
        // The offset from start to the last position is carried over to the new finger. With start
        // (100,100), last (130,100) and new finger (300,50), the new start is (270,50) and the
        // offset stays (30,0).
        val oldOffsetX = lastPosition.x - rubberStart.x
        val oldOffsetY = lastPosition.y - rubberStart.y
        rubberStart = newPosition - Offset(oldOffsetX, oldOffsetY)
        val oldDeformOffsetX = lastPosition.x - deformStart.x
        val oldDeformOffsetY = lastPosition.y - deformStart.y
        deformStart = newPosition - Offset(oldDeformOffsetX, oldDeformOffsetY)
        lastPosition = newPosition
    }

    /**
     * 移动:平移走橡皮筋,变形走 deformScale;各自以起点位移判死区,死区内不更新目标。
     */
    public fun move(density: Density, position: Offset, scope: CoroutineScope) { with(density) {
        // Updated even inside the dead zone, so a later switchPointer works from the latest finger
        // position.
        lastPosition = position
        val offsetX = position.x - rubberStart.x
        val offsetY = position.y - rubberStart.y
        val deformOffsetX = position.x - deformStart.x
        val deformOffsetY = position.y - deformStart.y
        val deadZone = TouchMotion.deadZonePx
        val rubberSpec = TouchMotion.spring(TouchMotion.dragSpringResponse, TouchMotion.dragSpringBounce, TouchMotion.rubberMinimumVisibleChange)
        // Crossing the dead zone on either axis drives both translation axes. Inside it no target
        // is set and any caught velocity stays unused.
        if (abs(offsetX) >= deadZone || abs(offsetY) >= deadZone) {
            val maxStretch = maxStretch()
            val tx = TouchMotion.rubberBand(offsetX, TouchMotion.rubberCurveRatio, maxStretch)
            val ty = TouchMotion.rubberBand(offsetY, TouchMotion.rubberCurveRatio, maxStretch)
            dragTo(scope, translationX, 0, tx, rubberSpec)
            dragTo(scope, translationY, 1, ty, rubberSpec)
        }
        // Deformation is measured from deformStart, which can differ from rubberStart after a down
        // on moving channels.
        if (deformEnabled) {
            if (abs(deformOffsetX) >= deadZone || abs(deformOffsetY) >= deadZone) {
                val deformSpec = TouchMotion.spring(TouchMotion.dragSpringResponse, TouchMotion.dragSpringBounce, TouchMotion.deformMinimumVisibleChange)
                // The maximum scale comes from the current px size, so a zero width or height
                // reaches deformMaxScale as zero.
                val (sx, sy) = TouchMotion.deformScale(deformOffsetX, deformOffsetY, maxDeform(), TouchMotion.deformMaxScale(width, height))
                dragTo(scope, scaleX, 2, sx, deformSpec)
                dragTo(scope, scaleY, 3, sy, deformSpec)
            }
        }
    } }

    /** 抬手:速度(px/s)换算为初速度,平移归 0、变形归 1;变形已近 1 时直接吸附。 */
    public fun release(density: Density, velocityX: Float, velocityY: Float, scope: CoroutineScope) { with(density) {
        caughtVelocity.fill(Float.NaN)
        // Pointer velocity in px/s is divided by 1000 to get px/ms and then scaled. For example,
        // 2000 px/s becomes 2 × velocityScale.
        val vx = velocityX / 1000f * TouchMotion.velocityScale
        val vy = velocityY / 1000f * TouchMotion.velocityScale
        // Keeps the reference distance at 1 px or more.
        val maxDistance = max(maxStretch(), 1f)
        val (springResponse, springBounce) = TouchMotion.handUpSpring(width, height, density.density)

        // 按剩余距离加权初速度,并据此决定回弹弹性。
        fun handUp(
            animatable: Animatable<Float, AnimationVector1D>,
            target: Float,
            velocity: Float,
            minimumVisibleChange: Float,
        ) {
            // The remaining distance to the rest value is passed in, so the spring's initial
            // velocity and bounce depend on how far the channel still has to travel.
            val initialVelocity = TouchMotion.handUpInitialVelocity(velocity, maxDistance, abs(animatable.value - target))
            val spec = TouchMotion.spring(springResponse, TouchMotion.handUpBounce(initialVelocity, springBounce), minimumVisibleChange)
            scope.launch { animatable.animateTo(target, spec, initialVelocity) }
        }

        handUp(translationX, 0f, vx, TouchMotion.rubberMinimumVisibleChange)
        handUp(translationY, 0f, vy, TouchMotion.rubberMinimumVisibleChange)
        // The scale axes reuse the same x and y release velocities as the translation axes.
        for ((axis, velocity) in listOf(scaleX to vx, scaleY to vy)) {
            // A scale already within deformRestEpsilon of 1 is set to 1 directly, and no spring is
            // started for it.
            if (abs(axis.value - 1f) < TouchMotion.deformRestEpsilon) {
                scope.launch { axis.snapTo(1f) }
            } else {
                handUp(axis, 1f, velocity, TouchMotion.deformMinimumVisibleChange)
            }
        }
    } }
}
