/*
 * Renders a status block: a canvas animation chosen by the state type, then a centered title and
 * an optional subtitle. CompleteState lays out the column and passes the type, the animate flag,
 * the replay key and the colors to CompleteStateAnimation. CompleteStateAnimation owns one
 * Animatable that holds the current frame number on a 60 fps timeline. Each draw reads that frame,
 * scales the 300x300 composition space to the measured size, and dispatches to drawSuccess,
 * drawFailed or drawWaiting. Those helpers derive alpha, trim, offset and angle from the frame
 * through keyframe and keyframes, and all geometry constants are in composition units.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlin.math.cos
import kotlin.math.sin

// Lottie 合成参数: 60 fps, 画布 300x300.

private const val LOTTIE_FRAME_RATE = 60f
/**
 * Final frame of each timeline. The tween lasts frame * 1000 / 60 ms, truncated, so 89 frames give
 * 1483 ms, 61 give 1016 ms and 180 give 3000 ms.
 */
private const val SUCCESS_LAST_FRAME = 89f
private const val FAIL_LAST_FRAME = 61f
private const val WAIT_LAST_FRAME = 180f
private const val COMPOSITION_SIZE = 300f
/**
 * Stroke width and ring radius are in composition units, so they grow with the drawn size: at 360
 * px wide the scale is 1.2 and strokes become 18 px.
 */
private const val STROKE_WIDTH = 15f
private const val RING_RADIUS = 102f
private val CompositionCenter = Offset(COMPOSITION_SIZE / 2f, COMPOSITION_SIZE / 2f)
/**
 * Pivot of the waiting hand, 6.031 units below the composition center. Both the growing horizontal
 * line and the rotating rectangle are placed relative to it.
 */
private val HandPivot = Offset(150f, 156.031f)

/**
 * 完成状态: 按 [type] 绘制由 Lottie 关键帧复刻的 Canvas 动画, 下方显示标题与可选副标题.
 * - Success: 圆环淡入 fr0..25, 对勾 trim fr9..39
 * - Failed: 圆环淡入 fr0..25, 竖线摆动 fr-3..27, 圆点 fr0..7
 * - Waiting: 圆弧 fr0..12/12..92/92..179, 指针 fr2 起出现并旋转
 */
@Composable
fun CompleteState(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    type: CompleteStateType = CompleteStateType.None,
    animate: Boolean = true,
    /**
     * 重播钥匙: 与 type 一同作为进度的 remember key, 值改变时重建进度并重新播放动画.
     * 例: replayKey = retryCount → 每点一次"重试"自增一次, 就重放失败动画.
     */
    replayKey: Any? = null,
    animationSize: Dp = CompleteStateDefaults.animationSize,
    colors: CompleteStateColors = CompleteStateDefaults.completeStateColors(),
    titleStyle: TextStyle = COUITheme.textStyles.headlineM,
    subtitleStyle: TextStyle = COUITheme.textStyles.bodyXS,
) {
    // Filling the width lets each Text fill it too and center its lines with TextAlign.Center.
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CompleteStateAnimation(
            type = type,
            animate = animate,
            replayKey = replayKey,
            colors = colors,
            modifier = Modifier
                .padding(horizontal = CompleteStateDefaults.textPaddingHorizontal)
                .size(animationSize),
        )
        // An empty title skips the Text together with its top margin.
        if (title.isNotEmpty()) {
            Text(
                text = title,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = CompleteStateDefaults.titleMarginTop)
                    .padding(horizontal = CompleteStateDefaults.textPaddingHorizontal),
                color = colors.titleColor,
                textAlign = TextAlign.Center,
                style = titleStyle,
            )
        }
        // Null and empty subtitles are both skipped, and the smart cast after isNullOrEmpty lets
        // subtitle pass as a non-null String.
        if (!subtitle.isNullOrEmpty()) {
            Text(
                text = subtitle,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = CompleteStateDefaults.subtitleMarginTop)
                    .padding(horizontal = CompleteStateDefaults.textPaddingHorizontal),
                color = colors.subtitleColor,
                textAlign = TextAlign.Center,
                style = subtitleStyle,
            )
        }
    }
}

/**
 * Holds the frame-number Animatable and draws the chosen type into a Spacer sized by the caller's
 * modifier.
 */
@Composable
private fun CompleteStateAnimation(
    type: CompleteStateType,
    animate: Boolean,
    replayKey: Any?,
    colors: CompleteStateColors,
    modifier: Modifier = Modifier,
) {
    // 各类型动画的终态帧.
    val lastFrame = when (type) {
        // None has an empty timeline: frame 0, a zero-length tween, and nothing drawn.
        CompleteStateType.None -> 0f
        CompleteStateType.Success -> SUCCESS_LAST_FRAME
        CompleteStateType.Failed -> FAIL_LAST_FRAME
        CompleteStateType.Waiting -> WAIT_LAST_FRAME
    }
    // replayKey 进了 remember key: 自增钥匙 → Animatable 换新实例 → 重新补间见动画。
    // 不改则保留原实例, 不重新播放。
    val progress = remember(type, replayKey) {
        // Starting at lastFrame when not animating means the first draw already shows the end
        // pose, before the effect runs its snap.
        Animatable(
            // 不播放动画时直接从终态帧开始.
            if (animate) 0f else lastFrame,
        )
    }
    // progress 或 animate 变化时重新启动.
    LaunchedEffect(progress, animate) {
        // animate is an effect key, so toggling it on an existing instance restarts this block:
        // off snaps to the end, and on replays from frame 0 through the snap below.
        if (!animate) {
            // 不播放动画: 直接跳到终态帧.
            progress.snapTo(lastFrame)
            return@LaunchedEffect
        }
        // 从第 0 帧按 Lottie 帧率线性播放到终态帧.
        progress.snapTo(0f)
        // Linear easing keeps progress equal to the elapsed frame number, and each helper applies
        // its own easing per keyframe.
        progress.animateTo(
            targetValue = lastFrame,
            animationSpec = tween(
                durationMillis = (lastFrame * 1000f / LOTTIE_FRAME_RATE).toInt(),
                easing = LinearEasing,
            ),
        )
    }

    // PathMeasure 与临时 Path 在缓存阶段创建, 每帧复用.
    Spacer(
        modifier = modifier.drawWithCache {
            val pathMeasure = PathMeasure().apply { setPath(SuccessCheckPath, false) }
            val scratch = Path()
            onDrawBehind {
                // progress.value is read only inside onDrawBehind, so each animation tick redraws
                // without rebuilding the cached PathMeasure.
                val frame = progress.value
                // Width and height are scaled separately, so a non-square size stretches circles
                // into ellipses.
                val scaleX = size.width / COMPOSITION_SIZE
                val scaleY = size.height / COMPOSITION_SIZE
                // 将 300x300 的合成坐标缩放到实际尺寸; finally 中恢复画布与尺寸.
                val transform = drawContext
                val savedSize = transform.size
                transform.canvas.save()
                try {
                    transform.transform.scale(scaleX, scaleY, pivot = Offset.Zero)
                    when (type) {
                        CompleteStateType.None -> Unit
                        CompleteStateType.Success -> drawSuccess(
                            frame, colors.successColor, pathMeasure, scratch,
                        )
                        CompleteStateType.Failed -> drawFailed(frame, colors.failedColor)
                        CompleteStateType.Waiting -> drawWaiting(frame, colors.waitingColor)
                    }
                } finally {
                    transform.canvas.restore()
                    transform.size = savedSize
                }
            }
        },
    )
}

private fun DrawScope.drawSuccess(
    frame: Float,
    color: Color,
    pathMeasure: PathMeasure,
    scratch: Path,
) {
    val easeOut = LottieEaseOut
    // Used as the ring's alpha multiplier, ramping from 0 to 1 over frames 0..25; at frame 12.5, t
    // is 0.5 before easing.
    val trimTo = keyframe(frame, 0f, 25f, 0f, 1f, easeOut)
    drawCircle(
        color = color.copy(alpha = color.alpha * trimTo),
        radius = RING_RADIUS,
        center = CompositionCenter,
        style = RoundStroke,
    )
    // Both trims start at 1 and move toward 0.20 and 0.80, and the end bound finishes earlier, at
    // frame 27.96. From frame 39 the segment covers 20% to 80% of the check path's length.
    val startTrim = keyframe(frame, 9f, 39f, 1f, 0.20f, easeOut)
    val endTrim = keyframe(frame, 9f, 27.958984f, 1f, 0.80f, easeOut)
    // min and max take the segment from the lower to the higher fraction, whichever trim is
    // smaller at a given frame.
    val start = minOf(startTrim, endTrim)
    val end = maxOf(startTrim, endTrim)
    // Up to frame 9 both trims equal 1, so the length is zero and the check is not drawn.
    if (end - start <= 0f) return
    // 清空上一帧的片段.
    scratch.reset()
    // The extracted piece opens with a moveTo at its own start point rather than a line from the
    // path origin.
    pathMeasure.getSegment(
        start * pathMeasure.length,
        end * pathMeasure.length,
        scratch,
        true, // startWithMoveTo
    )
    drawPath(path = scratch, color = color, style = CheckStroke)
}

private fun DrawScope.drawFailed(frame: Float, color: Color) {
    val easeOut = LottieEaseOut
    // The ring here uses butt caps. ringProgress also fades the bar and the dot, so all three fade
    // in together by frame 25.
    val ringProgress = keyframe(frame, 0f, 25f, 0f, 1f, easeOut)
    drawCircle(
        color = color.copy(alpha = color.alpha * ringProgress),
        radius = RING_RADIUS,
        center = CompositionCenter,
        style = ButtStroke,
    )
    var offsetX = CompositionCenter.x
    // Horizontal shake of the bar and the dot. At frame 0 the value is already halfway between the
    // -3 and 3 keys, and the symmetric easing gives 0.5 there, so the offset is 7.967 units.
    offsetX = offsetX + keyframes(
        frame = frame,
        frames = FailShakeFrames,
        values = FailShakeValues,
        easing = LottieStandardEasing,
    )
    // The bar runs from 55 units above the center to 11 units below it. The dot sits 39 units
    // below the center, 28 units past the bar's end.
    drawLine(
        color = color.copy(alpha = color.alpha * ringProgress),
        start = Offset(offsetX, CompositionCenter.y - 55f),
        end = Offset(offsetX, CompositionCenter.y + 11f),
        strokeWidth = STROKE_WIDTH,
        cap = StrokeCap.Round,
    )
    // The dot radius grows from 0 to 9 over frames 0..7; at frame 0 the radius is zero and the dot
    // is skipped.
    val dotProgress = keyframe(frame, 0f, 7f, 0f, 1f, easeOut)
    if (dotProgress > 0f) {
        drawCircle(
            color = color.copy(alpha = color.alpha * ringProgress),
            radius = 9f * dotProgress,
            center = Offset(offsetX, CompositionCenter.y + 39f),
        )
    }
}

private fun DrawScope.drawWaiting(frame: Float, color: Color) {
    val pivot = HandPivot
    val ringTopLeft = Offset(CompositionCenter.x - RING_RADIUS, CompositionCenter.y - RING_RADIUS)
    val ringSize = Size(RING_RADIUS * 2f, RING_RADIUS * 2f)
    // The background track is drawn at 40% of the color's alpha and fades in over frames 0..12.
    val ringAlpha = keyframe(frame, 0f, 12f, 0f, 1f, LottieStandardEasing)
    drawCircle(
        color = color.copy(alpha = color.alpha * 0.4f * ringAlpha),
        radius = RING_RADIUS,
        center = CompositionCenter,
        style = RoundStroke,
    )
    // There are two phases. Until frame 92, an arc starts as a full circle and shrinks as its
    // start angle moves clockwise from the top. With linear easing, frame 52 gives arcEnd 0.5: the
    // arc starts at 90 degrees and sweeps 180. At arcEnd 1 the sweep would be zero, so the arc is
    // skipped.
    if (frame < 92f) {
        val arcEnd = keyframe(frame, 12f, 92f, 0f, 1f, LottieLinearishEasing)
        if (arcEnd < 1f) {
            drawArc(
                color = color.copy(alpha = color.alpha * ringAlpha),
                startAngle = -90f + 360f * arcEnd,
                sweepAngle = 360f * (1f - arcEnd),
                useCenter = false,
                topLeft = ringTopLeft,
                size = ringSize,
                style = RoundStroke,
            )
        }
    } else {
        // From frame 92 the arc regrows from the top. Frame 179 gives a full 360-degree sweep,
        // which stays drawn through the final frame 180.
        val arcEnd = keyframe(frame, 92f, 179f, 0f, 1f, LottieLinearishEasing)
        if (arcEnd > 0f) {
            drawArc(
                color = color,
                startAngle = -90f,
                sweepAngle = 360f * arcEnd,
                useCenter = false,
                topLeft = ringTopLeft,
                size = ringSize,
                style = RoundStroke,
            )
        }
    }
    // handAppear falls from 1 to 0 over frames 0..12, and the line is skipped while it equals 1.
    // The start point slides from the pivot to 54 units right of it; at 0.5 it is at pivot.x + 27.
    val handAppear = keyframe(frame, 0f, 12f, 1f, 0f, LottieRevealEasing)
    if (handAppear < 1f) {
        drawLine(
            color = color,
            start = Offset(pivot.x + 54f + ((pivot.x - (pivot.x + 54f)) * handAppear), pivot.y - 0.031f),
            end = Offset(pivot.x, pivot.y - 0.031f),
            strokeWidth = STROKE_WIDTH,
            cap = StrokeCap.Round,
        )
    }
    // The rotating hand is hidden for the first two frames.
    if (frame < 2f) return
    // The hand stays upright until frame 12, then makes one full turn by frame 92 and a second by
    // frame 179. With linear easing, frame 52 gives 180 degrees.
    val angle = when {
        frame <= 12f -> 0f
        frame <= 92f -> keyframe(frame, 12f, 92f, 0f, 360f, LottieLinearishEasing)
        else -> keyframe(frame, 92f, 179f, 360f, 720f, LottieLinearishEasing)
    }
    // 指针绕 pivot 旋转; finally 中恢复画布与尺寸.
    val transform = drawContext
    val savedSize = transform.size
    transform.canvas.save()
    try {
        // Rotation is set before translation, so the rectangle is laid out in axes already turned
        // about the pivot, with their origin 6.281 units above it.
        transform.transform.rotate(degrees = angle, pivot = pivot)
        val tx = pivot.x
        val ty = pivot.y - 6.281f
        transform.transform.translate(left = tx, top = ty)
        try {
            // In that frame the rectangle spans y from -63 to 13.499, which is 69.281 units above
            // the pivot to 7.218 below it, so at angle 0 it points up.
            drawRoundRect(
                color = color,
                topLeft = Offset(-7.674f, -63f),
                size = Size(STROKE_WIDTH, 76.499f),
                cornerRadius = CornerRadius(STROKE_WIDTH / 2f, STROKE_WIDTH / 2f),
            )
        } finally {
            // The inverse translate runs even if drawing throws, and canvas.restore below then
            // undoes the rotation.
            transform.transform.translate(left = -tx, top = -ty)
        }
    } finally {
        transform.canvas.restore()
        transform.size = savedSize
    }
}

/**
 * Eased interpolation between two keyframes, clamped outside the range. Equal start and end frames
 * never divide by zero, because any frame hits an early return. With linear easing, frame 12.5
 * over 0..25 from 0 to 1 returns 0.5.
 */
private fun keyframe(
    frame: Float,
    startFrame: Float,
    endFrame: Float,
    from: Float,
    to: Float,
    easing: Easing,
): Float {
    if (frame <= startFrame) return from
    if (frame >= endFrame) return to
    val t = (frame - startFrame) / (endFrame - startFrame)
    return from + (to - from) * easing.transform(t)
}

/**
 * Piecewise keyframe. frames must be ascending and match values in length, and both must be
 * non-empty because first() throws on empty arrays. The loop finds the first key after frame and
 * interpolates from the key before it: frame 6 on the shake keys picks 3..9 with t 0.5. Past the
 * last key, the last value holds.
 */
private fun keyframes(
    frame: Float,
    frames: FloatArray,
    values: FloatArray,
    easing: Easing,
): Float {
    if (frame <= frames.first()) return values.first()
    for (index in 0 until frames.size - 1) {
        if (frame < frames[index + 1]) {
            return keyframe(
                frame = frame,
                startFrame = frames[index],
                endFrame = frames[index + 1],
                from = values[index],
                to = values[index + 1],
                easing = easing,
            )
        }
    }
    return values.last()
}

// 对勾关键点: 坐标放大 3 倍, 按给定角度旋转后加上 origin.
private fun successCheckPoint(
    origin: Offset,
    cosAngle: Float,
    sinAngle: Float,
    x: Float,
    y: Float,
): Offset {
    // Points are scaled by 3 before rotating. With cos 0.7071 and sin -0.7071, the middle point
    // (-14, 7) becomes (-42, 21) and lands at about (134.70, 179.70).
    val scaledX = x * 3f
    val scaledY = y * 3f
    return Offset(
        x = origin.x + scaledX * cosAngle - scaledY * sinAngle,
        y = origin.y + scaledX * sinAngle + scaledY * cosAngle,
    )
}

/**
 * These strokes are created once and reused by every draw call.
 */
private val RoundStroke = Stroke(width = STROKE_WIDTH, cap = StrokeCap.Round)
private val ButtStroke = Stroke(width = STROKE_WIDTH, cap = StrokeCap.Butt)

private val CheckStroke = Stroke(width = STROKE_WIDTH, cap = StrokeCap.Round, join = StrokeJoin.Round)

/**
 * Built once. The path runs from the far end of its longer segment, about 128 units, to the
 * corner, then along a segment of about 85 units; PathMeasure trims along this order.
 */
private val SuccessCheckPath: Path = run {
    val origin = Offset(149.548f, 135.151f)
    // -π/4 radians, a 45-degree rotation applied to every point.
    val angle = -0.7853981633974483
    val cosAngle = cos(angle).toFloat()
    val sinAngle = sin(angle).toFloat()
    val start = successCheckPoint(origin, cosAngle, sinAngle, 28.61f, 6.997f)
    val middle = successCheckPoint(origin, cosAngle, sinAngle, -14f, 7f)
    val end = successCheckPoint(origin, cosAngle, sinAngle, -13.975f, -21.437f)
    Path().apply {
        moveTo(start.x, start.y)
        lineTo(middle.x, middle.y)
        lineTo(end.x, end.y)
    }
}

/**
 * Frame keys for the bar's horizontal offset. The first key lies before frame 0, so the shake is
 * already in motion at the start.
 */
private val FailShakeFrames = floatArrayOf(-3f, 3f, 9f, 15f, 21f, 27f)

/**
 * Offsets in composition units at each key, ending at 0 so the bar settles centered.
 */
private val FailShakeValues = floatArrayOf(0f, 15.934f, -17.862f, 3.000f, -5.000f, 0f)

private val LottieEaseOut = CubicBezierEasing(0.001f, 0.000f, 0.100f, 1.000f)

private val LottieStandardEasing = CubicBezierEasing(0.330f, 0.000f, 0.670f, 1.000f)

private val LottieRevealEasing = CubicBezierEasing(0.300f, 0.000f, 0.100f, 1.000f)

/**
 * Both control points lie on the diagonal, so this curve maps every t to itself and acts as linear
 * easing.
 */
private val LottieLinearishEasing = CubicBezierEasing(0.167f, 0.167f, 0.833f, 0.833f)
