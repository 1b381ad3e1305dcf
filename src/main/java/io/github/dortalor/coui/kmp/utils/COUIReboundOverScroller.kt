/*
 * Simulates scroll motion along one axis in two modes: a fling that slows under friction, and a
 * rebound that pulls an out-of-range position back to the nearest bound with a spring. fling()
 * first dry-runs the friction integration through calculateFinalPosition to estimate distance and
 * duration. It scales both by speed and then replays the motion along a COUISpringInterpolator
 * curve. springBack() and notifyEdgeReached() instead switch the shared config to spring
 * parameters. The caller calls update() once per frame and reads position until update() returns
 * false; the dry runs save and restore the shared position, velocity and count fields.
 */
package io.github.dortalor.coui.kmp.utils

import kotlin.math.abs
import kotlin.math.max

/**
 * COUIReboundOverScroller 用于计算回弹与 fling 滚动。
 *
 */
class COUIReboundOverScroller(
    /**
     * 回弹阶段张力乘子，用于增强或减弱回弹效果。
     */
    private val springBackTensionMultiple: Float = 0.83f,
    private val isScrollView: Boolean = true
) {
    /**
     * fling 阶段的摩擦力（Origami 值）
     */
    private val flingFriction = FLING_FRICTION_NORMAL

    /**
     * 当前使用的物理参数，可设置摩擦力及张力。
     */
    private var config: Config
    /**
     * Friction-only parameters for flings, reused across flings. initFling reapplies its friction
     * and tension each time, which undoes the first-step friction override made in reboundStep.
     */
    private val flingConfig: Config

    /**
     * Spring parameters for rebounds; springBack reapplies friction and the scaled tension on
     * every call.
     */
    private val springBackConfig: Config

    /**
     * Built by fling() and read by curveStep(); while it is null, curveStep does nothing.
     */
    private var interpolator: COUISpringInterpolator? = null

    /**
     * update中，是否已接近回弹目标值
     */
    private var tensionAdjusted = false

    /**
     * 刷新计数。
     */
    private var count = 1

    /**
     * 目标位置
     */
    var endValue = 0.0
        /**
         * Written by setAtRest, setEndValue and fling. During a rebound it holds the bound being
         * returned to; during a curve fling it holds the clamped end of the estimated path.
         */
        private set

    /**
     * 标识是否处于回弹移动
     */
    private var isSpringBack = false

    /**
     * 标识模拟是否结束
     */
    private var finished: Boolean

    /**
     * 参与与计算的当前实时位置。
     */
    private var tempPosition = 0.0

    /**
     * 参与计算的当前实时速率。
     */
    private var tempVelocity = 0.0

    /**
     * fling 是否使用插值曲线计算
     */
    private var withSpring = false

    /**
     * 滑动起始值
     */
    private var startValue = 0.0

    /**
     * 模拟得到的 fling 时长（毫秒），已乘以时长缩放
     */
    private var simulateSplineDuration = 0

    /**
     * 模拟得到的 fling 距离，已乘以距离缩放
     */
    private var simulateSplineDistance = 0

    /**
     * 最新的滚动位置
     * 实时更新
     */
    var position = 0.0
        /**
         * Written by rk4, curveStep and edge snapping. calculateFinalPosition moves it during its
         * dry run and restores it afterwards, truncated to an Int.
         */
        private set

    /**
     * 最新的滑动速率
     * 实时更新
     */
    var velocity = 0.0

    /**
     * 模拟时最小有效的位置移动。
     */
    private var splineMinDelta = 0.0

    /**
     * fling 开始的时间
     */
    private var startTime = 0L

    /**
     * 每帧刷新间隔（秒）
     */
    private var refreshTime: Float

    /**
     * Starts in fling mode and marked finished. Fling friction 0.2 converts to (0.2 − 8) × 3 + 25
     * = 1.6. The spring-back config starts with friction 37.57 and tension (16 − 30) × 3.62 + 194
     * = 143.32 until springBack rescales the tension.
     */
    init {
        flingConfig = Config(flingFriction.toDouble(), 0.0)
        springBackConfig = Config(SPRING_BACK_FRICTION.toDouble(), SPRING_BACK_TENSION.toDouble())
        config = flingConfig
        finished = true
        refreshTime = SOLVER_TIMESTEP_SEC
    }

    /**
     * 物体是否已经静止。
     * 静止的判定与速率阈值和偏移阈值有关，张力为 0 时只看速率。
     */
    val isAtRest: Boolean
        get() {
            // Both the speed and, unless tension is zero, the distance to endValue must be small.
            // In fling mode tension is 0, so only |velocity| ≤ 20 counts.
            val atRestVelocity = Math.abs(velocity) <= REST_SPEED_THRESHOLD_SPRING
            val atRestDisplacement = (Math.abs(endValue - position)
                    <= DISPLACEMENT_FROM_REST_THRESHOLD) || (config.tension == 0.0)
            return atRestVelocity && atRestDisplacement
        }

    /**
     * 将目标值与当前位置对齐并清除速率，使物体静止。
     */
    fun setAtRest() {
        // With endValue equal to position, a later spring step feels no pull. tempPosition is
        // aligned too because rk4 reads it in its first slope.
        endValue = position
        tempPosition = endValue
        velocity = 0.0
        isSpringBack = false
    }

    /**
     * 设置当前位置
     * @param currentValue
     * @param atRest 是否同时置为静止
     */
    private fun setCurrentValue(
        currentValue: Double,
        atRest: Boolean
    ) {
        // startValue is the base that curveStep offsets from, so it must be the fling's start.
        // Velocity is left unchanged unless atRest is true.
        startValue = currentValue
        if (!isScrollView) {
            tempPosition = 0.0
        }
        position = startValue
        if (atRest) {
            setAtRest()
        }
    }

    /**
     * 设置目标位置
     * @param endValue
     */
    private fun setEndValue(endValue: Double) {
        // Setting the same target again returns early and leaves finished unchanged; otherwise the
        // motion restarts from the current position.
        if (this.endValue == endValue) {
            return
        }
        startValue = position
        this.endValue = endValue
        finished = false
    }

    /**
     * 回弹 start位置(x/y)到 min|max 之间
     *
     * @param start
     * @param min
     * @param max
     * @return 是否需要回弹
     */
    fun springBack(
        start: Int,
        min: Int,
        max: Int
    ): Boolean {
        // Position moves to start but velocity is kept, so a rebound after an edge hit carries the
        // fling's leftover speed into the spring.
        setCurrentValue(start.toDouble(), false)

        //在 范围内则不需要回弹
        if (min <= start && start <= max) {
            // Inside the range the config falls back to friction only (tension 0), so isAtRest
            // depends on velocity alone.
            config = Config(flingFriction.toDouble(), 0.0)
            return false
        }
        // Example: start 120 with range 0..100 targets 100; start −30 targets 0.
        setEndValue((if (start > max) max else min).toDouble())
        isSpringBack = true
        // Friction 12.19 converts to (12.19 − 8) × 3 + 25 = 37.57. With the default multiple 0.83,
        // tension is 13.28 in Origami units, which converts to (13.28 − 30) × 3.62 + 194 ≈ 133.47.
        springBackConfig.applyFriction(SPRING_BACK_FRICTION.toDouble())
        springBackConfig.applyTension((springBackTensionMultiple * SPRING_BACK_TENSION).toDouble())
        config = springBackConfig
        return true
    }

    /**
     * 提示边缘已到达以及 flinging 剩余的速度。
     *
     * @param start
     * @param edge
     * @param min
     * @param max
     */
    fun notifyEdgeReached(
        start: Int,
        edge: Int,
        min: Int,
        max: Int
    ) {
        // tempPosition seeds the first slope of the next rk4 call with the edge value; springBack
        // clears it again when isScrollView is false.
        position = start.toDouble()
        tempPosition = edge.toDouble()
        tempVelocity = velocity
        springBack(start, min, max)
    }

    /**
     * 开始模拟动的效果
     *
     * @param start             开始位置
     * @param velocity          初速度
     * @param nowMs             触发时当前时间
     * @param frameIntervalSec  每帧刷新间隔
     * @param min               最小边界
     * @param max               最大边界
     */
    fun fling(
        start: Int,
        velocity: Int,
        nowMs: Long,
        frameIntervalSec: Float,
        min: Int = Int.MIN_VALUE,
        max: Int = Int.MAX_VALUE
    ) {
        // Faster flings need a larger per-step movement before the dry run counts as stopped: 0.2
        // up to speed 5000, 0.3 up to 8000, then 0.35.
        splineMinDelta = splineMinDelta(abs(velocity).toFloat())
        finished = false
        // initFling puts the object at rest at start, so endValue equals start, and then gives it
        // the initial velocity.
        initFling(start, velocity, nowMs)

        interpolator = COUISpringInterpolator(
            DEFAULT_STIFFNESS,
            DEFAULT_DAMPING_RATIO,
            velocity.toDouble(),
            1.0f,
            DEFAULT_VELOCITY_UNIT,
            true
        )
        // refreshTime is the step size for both dry runs below, so it must be set before them.
        refreshTime = frameIntervalSec
        val durationScale = durationScale(abs(velocity).toFloat())
        val distanceScale = distanceScale(abs(velocity).toFloat())
        // Only the bound in the direction of travel can be hit; with the default arguments this is
        // Int.MAX_VALUE or Int.MIN_VALUE.
        val edge = if (velocity >= 0) max else min
        // The first dry run integrates plain friction to find the natural end and duration, and
        // both are then scaled by speed. Example at speed 4000: if friction stops 900 from start
        // after 1200 ms, the curve covers 900 × 0.9 = 810 over 1200 × 1.05 = 1260 ms.
        var positionAndTime = calculateFinalPosition(edge.toDouble(), false)
        simulateSplineDistance = ((positionAndTime[0] - start) * distanceScale).toInt()
        simulateSplineDuration = (positionAndTime[1] * durationScale).toInt()
        // The second dry run replays the scaled curve step by step to find where it actually
        // stops. Only that position is kept, clamped to min..max, as endValue.
        positionAndTime = calculateFinalPosition(edge.toDouble(), true)
        withSpring = true
        endValue = positionAndTime[0].coerceIn(min, max).toDouble()
    }

    /**
     * 初始化模拟前的准备数据
     * @param start
     * @param velocity
     * @param nowMs
     */
    private fun initFling(
        start: Int,
        velocity: Int,
        nowMs: Long
    ) {
        // count 1 marks the first step, which lets reboundStep apply its one-time friction
        // override.
        startTime = nowMs
        count = 1
        flingConfig.applyFriction(flingFriction.toDouble())
        flingConfig.applyTension(0.0)
        config = flingConfig
        setCurrentValue(start.toDouble(), true)
        this.velocity = velocity.toDouble()
    }

    /**
     * 可在真正的滚动开始之前计算最终位置与时间。
     * 计算结束后恢复计算前的位置、速率、计数与结束标识。
     *
     * @param edge              所计算的点位置
     * @param usePositionChange 是否使用插值曲线计算单步
     * @return [0] 的值为最终的位置, [1] 到达终点位置的时间。
     */
    private fun calculateFinalPosition(
        edge: Double,
        usePositionChange: Boolean
    ): IntArray {
        // Snapshot of the state the loop overwrites. Position and velocity are truncated to Int
        // here, so the restored values lose their fractions.
        val pos = position.toInt()
        val vel = velocity.toInt()
        val savedCount = count
        val isFinish = finished
        tempPosition = 0.0
        tempVelocity = 0.0
        count = 1
        var snappedToEdge = false

        var step = 0.0
        // The loop runs only while finished is false, which fling sets before either dry run. It
        // stops once speed falls below 5 or a step moves less than splineMinDelta.
        while (!finished) {
            step = position
            if (usePositionChange) {
                // Progress is simulated elapsed milliseconds (count × refreshTime × 1000) over the
                // scaled duration.
                curveStep(
                    count * refreshTime * 1000.0f / simulateSplineDuration
                )
            } else {
                reboundStep()
            }
            val nextStep = position
            if (abs(velocity) < SPLINE_MIN_VELOCITY) {
                finished = true
            }
            if (abs(nextStep - step) < splineMinDelta) {
                finished = true
            }
            // The first time a step crosses or lands on edge, position is pinned to edge and
            // stepping continues from there. An edge of −1 turns this off.
            if (edge != -1.0 && !snappedToEdge) {
                if ((step - edge) * (nextStep - edge) <= 0) {
                    position = edge
                    snappedToEdge = true
                }
            }
        }
        val result = IntArray(2)
        result[0] = position.toInt()
        // Duration counts steps, not wall time: count 76 with refreshTime 0.016 gives 1.216 s,
        // returned as about 1216 ms.
        val duration = count * refreshTime
        position = pos.toDouble()
        velocity = vel.toDouble()
        count = savedCount
        tempPosition = 0.0
        tempVelocity = 0.0
        finished = isFinish
        result[1] = (duration * 1000.0f).toInt()
        return result
    }

    /**
     * 模拟单步的阻尼动画
     * @param progress
     */
    private fun curveStep(progress: Float) {
        // Position is startValue plus the scaled distance times the curve fraction. Velocity is
        // getSpeed(progress) times distance, divided by the duration in ms and multiplied by 1000.
        val interpolator = interpolator ?: return
        val targetFraction = interpolator.getInterpolation(progress)
        position = startValue + simulateSplineDistance * targetFraction
        velocity = (interpolator.getSpeed(progress) * simulateSplineDistance / simulateSplineDuration * 1000.0f).toDouble()
        ++count
    }

    /**
     * Piecewise-linear in speed and continuous at each breakpoint: 1.3 up to 2000, falling to 0.8
     * at 6000, flat to 10000, then falling to 0.5 at 20000. Example: 4000 gives 1.3 − 0.5 × 0.5 ≈
     * 1.05.
     */
    private fun durationScale(velocity: Float): Float {
        return when {
            velocity <= 2000.0f -> {
                1.3f
            }

            velocity <= 6000.0f -> {
                1.3f - (velocity - 2000.0f) / 4000.0f * 0.49999994f
            }

            velocity <= 10000.0f -> {
                0.8f
            }

            velocity <= 20000.0f -> {
                0.8f - (velocity - 10000.0f) / 10000.0f * 0.3f
            }

            else -> {
                0.5f
            }
        }
    }

    /**
     * Uses the same breakpoints: 1.0 up to 2000, 0.8 from 6000 to 10000, and 0.4 from 20000.
     * Example: 15000 gives 0.8 − 0.5 × 0.4 = 0.6.
     */
    private fun distanceScale(velocity: Float): Float {
        return when {
            velocity <= 2000.0f -> {
                1.0f
            }

            velocity <= 6000.0f -> {
                1.0f - (velocity - 2000.0f) / 4000.0f * 0.19999999f
            }

            velocity <= 10000.0f -> {
                0.8f
            }

            velocity <= 20000.0f -> {
                0.8f - (velocity - 10000.0f) / 10000.0f * 0.4f
            }

            else -> {
                0.4f
            }
        }
    }

    /**
     * 按速率取模拟时最小有效的位置移动
     */
    private fun splineMinDelta(velocity: Float): Double {
        if (velocity <= 5000.0f) {
            return 0.2
        }
        if (velocity <= 8000.0f) {
            return 0.3
        }
        return 0.35
    }

    /**
     * 回弹阶段/模拟阶段的单步移动
     */
    private fun reboundStep() {
        //fling 开始时按速率微调摩擦力
        if (!isSpringBack && count == 1) {
            // Applies only on the first step of a fling, not a rebound. Below speed 10000 friction
            // is set to 2.5 directly, bypassing the Origami conversion; at 10000 and above it
            // stays 1.6.
            if (abs(velocity) > MID_VELOCITY_ADJUST_FRICTION && abs(velocity) < MAX_VELOCITY_ADJUST_FRICTION) {
                config.friction = MID_FLING_BASE_FRICTION
            } else if (abs(velocity) <= MID_VELOCITY_ADJUST_FRICTION) {
                config.friction = SLOW_FLING_BASE_FRICTION
            }
        }
        rk4(refreshTime)
        ++count
    }

    /**
     * Runge-Kutta（RK4）方法求解弹簧阻尼的单步积分。
     *
     * @param dt    每帧刷新间隔
     */
    private fun rk4(dt: Float) {
        // Integrates a = k × (end − x) − c × v over dt using four slope samples weighted 1, 2, 2,
        // 1 by RK4_WEIGHT (about 1/6). The first slope reads tempPosition, which the previous call
        // left at x0 + v2 × dt, not x0. With k = 0, c = 2.5, dt = 0.016 and v = 1000, velocity
        // becomes about 960.7 and position moves about 15.7.
        val x0 = position
        val v0 = velocity
        val k = config.tension
        val c = config.friction
        val end = endValue
        val k1 = (end - tempPosition) * k - c * v0
        val v1 = v0 + k1 * dt / 2
        val k2 = (end - (x0 + v0 * dt / 2)) * k - c * v1
        val v2 = v0 + k2 * dt / 2
        val k3 = (end - (x0 + v1 * dt / 2)) * k - c * v2
        val v3 = v0 + k3 * dt
        val k4 = (end - (x0 + v2 * dt)) * k - c * v3
        position = x0 + (v0 + (v1 + v2) * 2 + v3) * RK4_WEIGHT * dt
        velocity = v0 + dt * ((k1 + (k2 + k3) * 2 + k4) * RK4_WEIGHT)
        tempPosition = x0 + v2 * dt
        tempVelocity = v3
    }

    /**
     * 开始计算阻尼过程的当前位置与速率值，阻尼过程结束则返回 false
     *
     * 回弹阶段：与目标值距离足够小时直接取目标值结束，否则每次至少移动 [MIN_UPDATE_ONE_STEP]。
     *
     * 模拟阶段：越过目标值时直接设置 [position] 的值来作为最终结果。
     *
     * @param nowMs
     * @param frameDeltaSec 帧间隔
     * @return  返回是否需要动画过程
     */
    fun update(nowMs: Long, frameDeltaSec: Float): Boolean {
        // Deltas are raised to at least 0.008 s. Any delta above 0.025 s is replaced by 0.008 s
        // rather than capped, so 0.033 becomes 0.008.
        refreshTime = max(MIN_FRAME_INTERVAL, frameDeltaSec)
        if (refreshTime > ERROR_THRESHOLD) {
            refreshTime = MIN_FRAME_INTERVAL
        }
        if (isSpringBack) {
            if (isAtRest) {
                return false
            }
            val oldPos = position
            // The first call inside 180 only sets the flag. Snapping to endValue below 0.25 is
            // tested only once the flag is set, so the rebound ends at least one frame after
            // entering that zone.
            val displacement = abs(endValue - position)

            //足够小的移动直接近似为目标值，防止与目标值无限接近的极小移动
            if (!tensionAdjusted && displacement < SPRING_BACK_ADJUST_THRESHOLD) {
                tensionAdjusted = true
            } else if (displacement < SPRING_BACK_STOP_THRESHOLD) {
                //丢掉最小误差值，返回了false则到底了
                position = endValue
                tensionAdjusted = false
                isSpringBack = false
                return false
            }
            // Repeats solver steps within one frame until position has moved more than 0.5 or the
            // spring is at rest. Each frame therefore shows visible movement even while the spring
            // is slow.
            do {
                rk4(refreshTime)
            } while (!(abs(oldPos - position) > MIN_UPDATE_ONE_STEP) && isSpringBack && !isAtRest)
            ++count
        } else {
            if (isAtRest) {
                return false
            }
            //fling阶段的最小有效移动
            val oldPos = position
            // Without the curve, the fling integrates friction one step per frame. With the curve,
            // position is read at the wall-clock time since fling(), so dropped frames do not slow
            // it down.
            if (!withSpring) {
                reboundStep()
            } else {
                // This avoids dividing progress by a zero duration.
                if (simulateSplineDuration <= 0) {
                    return false
                }
                val duration = max(nowMs - startTime, 0L)
                curveStep(duration.toFloat() / simulateSplineDuration)
            }
            val newPos = position
            // These stop rules match the dry run: non-curve flings stop on steps below
            // splineMinDelta, curve flings on speed below 5.
            if (!withSpring && abs(newPos - oldPos) < splineMinDelta) {
                return false
            }
            if (withSpring && abs(velocity) < SPLINE_MIN_VELOCITY) {
                return false
            }
            //fling过程中的越界判断，一旦越界直接修正值来取得最终结果（无需更多的条件判断是否到底）
            if ((oldPos - endValue) * (newPos - endValue) <= 0) {
                // A step that crosses or touches endValue ends the fling there. Since endValue is
                // the clamped dry-run end, this also stops the curve at min or max.
                position = endValue
                return false
            } else if (velocity.isNaN() || position.isNaN()) {
                return false
            }
        }
        return true
    }

    /**
     * 弹簧参数：friction 为阻尼系数，tension 为弹性系数。
     * 构造与 apply 时由 Origami 数值换算。
     *
     */
    private class Config(friction: Double, tension: Double) {
        /**
         * Holds the coefficients rk4 uses, c as friction and k as tension. Origami inputs go
         * through the linear maps below, and 0 stays exactly 0, so zero tension means no spring
         * pull.
         */
        var friction: Double
        var tension: Double

        fun applyFriction(friction: Double) {
            this.friction = frictionFromOrigamiValue(friction)
        }

        fun applyTension(tension: Double) {
            this.tension = tensionFromOrigamiValue(tension)
        }

        /**
         * Example: 12.19 maps to 37.57 and 0.2 to 1.6. An input of 0 returns 0, although the
         * formula would give 1.
         */
        private fun frictionFromOrigamiValue(value: Double): Double {
            return if (value.toFloat() == 0f) {
                0.0
            } else ((value.toFloat() - 8.0f) * 3.0f + 25.0f).toDouble()
        }

        /**
         * Example: 16 maps to 143.32. Zero input stays 0, although the formula would give 85.4.
         */
        private fun tensionFromOrigamiValue(value: Double): Double {
            return if (value.toFloat() == 0f) {
                0.0
            } else ((value.toFloat() - 30.0f) * 3.62f + 194.0f).toDouble()
        }

        init {
            this.friction = frictionFromOrigamiValue(friction)
            this.tension = tensionFromOrigamiValue(tension)
        }
    }

    private companion object {
        //默认的每帧刷新间隔
        private const val SOLVER_TIMESTEP_SEC = 0.016f

        //回弹阶段的摩擦力（Origami 值）
        private const val SPRING_BACK_FRICTION = 12.19f

        //回弹开始时的回弹张力的基数
        private const val SPRING_BACK_TENSION = 16.0f

        //帧间隔超过此值时改用最小帧间隔
        private const val ERROR_THRESHOLD = 0.025f

        //用于回弹前的 Fling 移动时的参数设定。
        private const val FLING_FRICTION_NORMAL = 0.2f

        //fling 开始时按速率调整摩擦力的阈值与取值
        private const val MID_VELOCITY_ADJUST_FRICTION = 4000.0
        /**
         * Both overrides are already in solver units, not Origami units, because reboundStep
         * assigns them straight into config.friction.
         */
        private const val MAX_VELOCITY_ADJUST_FRICTION = 10000.0
        private const val MID_FLING_BASE_FRICTION = 2.5
        private const val SLOW_FLING_BASE_FRICTION = 2.5

        //最小帧刷新间隔
        private const val MIN_FRAME_INTERVAL = 0.008f

        //判断静止的速率值
        private const val REST_SPEED_THRESHOLD_SPRING = 20.0

        //判断静止的允许的偏移值
        private const val DISPLACEMENT_FROM_REST_THRESHOLD = 0.05

        //用于回弹 RK4函数 的常量系数
        private const val RK4_WEIGHT = 0.16699999570846558

        //在处于 SpringBack 阶段时与目标值的距离小于此值则判定为与目标值一致。
        private const val SPRING_BACK_STOP_THRESHOLD = 0.25

        //回弹过程中，与目标值距离小于此值时标记 tensionAdjusted
        private const val SPRING_BACK_ADJUST_THRESHOLD = 180.0

        //回弹阶段每次 update 的最小移动值。
        private const val MIN_UPDATE_ONE_STEP = 0.5

        //速率低于此值时判定模拟结束
        private const val SPLINE_MIN_VELOCITY = 5.0

        //插值器的默认刚度
        private const val DEFAULT_STIFFNESS = 40.0

        //插值器的默认速率单位
        private const val DEFAULT_VELOCITY_UNIT = 15000.0f

        //插值器的默认阻尼比
        private const val DEFAULT_DAMPING_RATIO = 1.15
    }
}
