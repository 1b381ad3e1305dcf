/*
 * Shows a recording duration as fixed-width digit boxes with drawn colons, optionally on a rounded
 * background and after a blinking dot. CameraRecordTimer fades the whole row in and out through
 * one Animatable alpha, splits timeMillis into hours, minutes and seconds via
 * CameraRecordTimeParts, and lays the pieces out left to right, with TimerDigit, TimerColon and
 * RecordingDot each drawing one piece. The alpha is read only inside graphicsLayer, so fading does
 * not recompose the row, and the composable stops emitting UI once a hide has finished.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

private const val HIDE_DURATION_MILLIS = 100
private const val SHOW_DELAY_MILLIS = 150
private const val SHOW_DURATION_MILLIS = 400
private val STANDARD_EASING = CubicBezierEasing(0.33f, 0.0f, 0.67f, 1.0f)

private val COLON_WIDTH = 7.0.dp
private val COLON_HEIGHT = 22.0.dp
private val COLON_DOT_SIZE = 2.67.dp
private val COLON_TOP_DOT_Y = 8.5.dp
private val COLON_BOTTOM_DOT_Y = 15.5.dp

/**
 * Compose Multiplatform 版相机录制时长组件。
 *
 * 数字用描边层与填充层叠加绘制。冒号使用 Canvas 居中绘制两个点。
 */
@Composable
fun CameraRecordTimer(
    timeMillis: Long,
    // 外部布局修饰符。
    modifier: Modifier = Modifier,
    // false 时播放淡出并最终移出 composition。
    visible: Boolean = true,
    countDown: Boolean = false,
    showBackground: Boolean = true,
    showRecordingDot: Boolean = false,
    fontWeight: FontWeight = CameraRecordTimerDefaults.regularFontWeight,
    colors: CameraRecordTimerColors = CameraRecordTimerDefaults.cameraRecordTimerColors(),
) {
    // Starts at 0, so the first composition with visible true fades in from transparent instead of
    // appearing at once.
    val timerAlpha = remember { Animatable(0f) }

    // Keyed on visible, so a change cancels the running animation and the new animateTo continues
    // from the current alpha; a hide started halfway through a show fades out from that partial
    // value.
    LaunchedEffect(visible) {
        if (visible) {
            // Waits 150 ms, then rises to 1 over 400 ms; the hide branch has no delay and takes
            // 100 ms.
            timerAlpha.animateTo(
                targetValue = 1f,
                animationSpec = tween(
                    durationMillis = SHOW_DURATION_MILLIS,
                    delayMillis = SHOW_DELAY_MILLIS,
                    easing = STANDARD_EASING,
                ),
            )
        } else {
            timerAlpha.animateTo(
                targetValue = 0f,
                animationSpec = tween(
                    durationMillis = HIDE_DURATION_MILLIS,
                    easing = STANDARD_EASING,
                ),
            )
        }
    }

    // derivedStateOf makes readers recompose only when alpha reaches or leaves exactly 0, not on
    // every animation frame.
    val hidden by remember { derivedStateOf { timerAlpha.value == 0f } }

    // Returns only once a hide has fully finished, so the fade-out stays on screen while it runs.
    // The effect above is already entered, so setting visible back to true restarts the fade-in. A
    // first composition with visible false draws nothing.
    if (!visible && hidden) {
        return
    }

    val parts = remember(timeMillis, countDown) {
        CameraRecordTimeParts.of(timeMillis, countDown)
    }
    val density = LocalDensity.current
    // Dividing by fontScale cancels the user's font scale: at fontScale 1.5 the sp value becomes
    // two thirds, which renders at the same pixel size as at scale 1, so digits keep fitting their
    // fixed boxes.
    val baseTextStyle = remember(density, fontWeight, colors.contentColor) {
        TextStyle(
            color = colors.contentColor,
            fontSize = (CameraRecordTimerDefaults.textSize.value / density.fontScale).sp,
            fontWeight = fontWeight,
            textAlign = TextAlign.Center,
        )
    }
    // Same style with a stroke drawStyle; the stroke width is converted to pixels with the current
    // density and rebuilt whenever the base style changes.
    val outlineTextStyle = remember(baseTextStyle, density, colors.strokeColor) {
        baseTextStyle.copy(
            color = colors.strokeColor,
            drawStyle = Stroke(
                width = with(density) { CameraRecordTimerDefaults.strokeWidth.toPx() },
            ),
        )
    }
    val shape = remember { RoundedCornerShape(CameraRecordTimerDefaults.cornerRadius) }
    val backgroundModifier = if (showBackground) {
        Modifier.background(
            color = colors.backgroundColor,
            shape = shape,
        )
    } else {
        Modifier
    }

    // Forces left-to-right so hours, minutes and seconds keep this order in right-to-left locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Row(
            modifier = modifier
                .graphicsLayer { alpha = timerAlpha.value }
                .clearAndSetSemantics {
                    contentDescription = parts.toString()
                }
                .then(backgroundModifier)
                .padding(
                    horizontal = CameraRecordTimerDefaults.horizontalPadding,
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (showRecordingDot) {
                RecordingDot(colors.dotColor)
                Spacer(modifier = Modifier.width(CameraRecordTimerDefaults.recordingDotGap))
            }

            // The hour pair and its colon appear only for a non-zero hour count; otherwise the row
            // starts at minutes.
            if (parts.hours > 0) {
                TimerDigit(
                    digit = parts.hours / 10,
                    textStyle = baseTextStyle,
                    outlineTextStyle = outlineTextStyle,
                    modifier = Modifier.padding(start = CameraRecordTimerDefaults.hourMarginStart),
                )
                TimerDigit(
                    digit = parts.hours % 10,
                    textStyle = baseTextStyle,
                    outlineTextStyle = outlineTextStyle,
                )
                TimerColon(colors.contentColor)
            }

            // Tens come from /10 and units from %10: 47 minutes gives digits 4 and 7.
            TimerDigit(parts.minutes / 10, baseTextStyle, outlineTextStyle)
            TimerDigit(parts.minutes % 10, baseTextStyle, outlineTextStyle)
            TimerColon(colors.contentColor)
            TimerDigit(parts.seconds / 10, baseTextStyle, outlineTextStyle)
            TimerDigit(parts.seconds % 10, baseTextStyle, outlineTextStyle)
        }
    }
}

/**
 * Stacks two texts in a fixed-size centered box, so every digit takes the same width whatever its
 * glyph width.
 */
@Composable
private fun TimerDigit(
    digit: Int,
    textStyle: TextStyle,
    outlineTextStyle: TextStyle,
    modifier: Modifier = Modifier,
) {
    val value = digit.toString()
    Box(
        modifier = modifier.size(
            width = CameraRecordTimerDefaults.digitWidth,
            height = CameraRecordTimerDefaults.digitHeight,
        ),
        contentAlignment = Alignment.Center,
    ) {
        // The outline is drawn first and the fill on top, so the fill covers the stroke's inner
        // half and only the outer edge shows as a rim.
        BasicText(text = value, style = outlineTextStyle)
        BasicText(text = value, style = textStyle)
    }
}

@Composable
private fun TimerColon(color: Color) {
    Canvas(modifier = Modifier.size(COLON_WIDTH, COLON_HEIGHT)) {
        // The Canvas is 7 by 22 dp; dots of radius 1.335 dp sit horizontally centered, 8.5 dp and
        // 15.5 dp from the top.
        val radius = (COLON_DOT_SIZE / 2f).toPx()
        val centerX = size.width / 2f
        drawCircle(
            color = color,
            radius = radius,
            center = Offset(centerX, COLON_TOP_DOT_Y.toPx()),
        )
        drawCircle(
            color = color,
            radius = radius,
            center = Offset(centerX, COLON_BOTTOM_DOT_Y.toPx()),
        )
    }
}

@Composable
private fun RecordingDot(color: Color) {
    var visible by remember { mutableStateOf(true) }

    // Loops until the dot leaves composition, which cancels the coroutine; each cycle waits one
    // blink interval, then flips visibility.
    LaunchedEffect(Unit) {
        while (true) {
            delay(CameraRecordTimerDefaults.blinkIntervalMillis)
            visible = !visible
        }
    }

    Box(
        modifier = Modifier
            .size(CameraRecordTimerDefaults.recordingDotSize)
            .graphicsLayer { alpha = if (visible) 1f else 0f }
            .background(color = color, shape = CircleShape),
    )
}
