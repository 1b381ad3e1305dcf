package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.progressBarRangeInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.drawText
import androidx.compose.ui.util.lerp

// region Sliders - Internal

/** 通知数值变化，并按步数与触感效果执行拖动反馈 */
private fun onVerticalSliderValueChange(
    feedbackState: SeekBarFeedbackState,
    onFeedback: (Float) -> Unit,
    onValueChangeState: State<(Float) -> Unit>,
    valueRangeState: State<ClosedFloatingPointRange<Float>>,
    stepsState: State<Int>,
    hapticEffectState: State<SliderDefaults.SliderHapticEffect>,
    value: Float,
    isDragStart: Boolean,
) {
    onValueChangeState.value(value)
    // Passes steps + 1 as the count when steps > 0, e.g. 4 steps gives 5. A value of 0 stands for
    // a continuous slider.
    feedbackState.perform(
        valueToFraction(value, valueRangeState.value),
        if (stepsState.value > 0) stepsState.value + 1 else 0,
        isDragStart,
        hapticEffectState.value,
        onFeedback
    )
}

/** 累加拖动偏移量，并把换算后的数值交给回调 */
private fun onVerticalSliderDrag(
    onValueChange: (Float, Boolean) -> Unit,
    scaleToUserValue: (Float) -> Float,
    rawOffsetState: MutableFloatState,
    valueTransformState: State<(Float) -> Float>,
    delta: Float,
) {
    // The offset builds up from unclamped deltas. Scaling to the user value and the value
    // transform are both applied to the running total, never to the single delta.
    rawOffsetState.floatValue += delta
    onValueChange(valueTransformState.value(scaleToUserValue(rawOffsetState.floatValue)), true)
}

@Composable
private fun VerticalSliderTrack(
    backgroundColor: Color,
    progressColor: Color,
    keyPointColor: Color,
    keyPointForegroundColor: Color,
    fractionProvider: () -> Float,
    enlargeProvider: () -> Float,
    keyPointFractions: FloatArray,
    reverseDirection: Boolean,
    textLayout: TextLayoutResult?,
    modifier: Modifier = Modifier
) {
    Canvas(modifier) {
        val enlarge = enlargeProvider()
        val trackWidth = VerticalSliderDefaults.trackWidth.toPx()
        val trackEnlargedWidth = lerp(
            trackWidth,
            trackWidth * VerticalSliderDefaults.trackEnlargeScale,
            enlarge,
        )
        val progressEnlargedWidth = lerp(
            trackWidth,
            trackWidth * VerticalSliderDefaults.progressEnlargeScale,
            enlarge,
        )
        // The thumb diameter always uses the enlarged scale, whatever the enlarge value.
        val trackProgressWidth = trackWidth * VerticalSliderDefaults.progressEnlargeScale
        // As enlarge rises, the padding grows to leave room for the wider track's rounded caps.
        val paddingVerticalPx = lerp(
            VerticalSliderDefaults.paddingVertical.toPx(),
            VerticalSliderDefaults.pressedPaddingVertical.toPx() + trackWidth / 2f * VerticalSliderDefaults.trackEnlargeScale,
            enlarge,
        )
        // This keeps trackHeight at zero or more when the canvas is shorter than both paddings
        // together.
        val sliderHeight = size.height.coerceAtLeast(paddingVerticalPx * 2f)
        val trackHeight = sliderHeight - paddingVerticalPx * 2f
        val trackTop = paddingVerticalPx
        val trackBottom = trackTop + trackHeight
        val trackCenterX = size.width / 2f

        val fraction = fractionProvider().coerceIn(0f, 1f)
        // Not reversed, fraction 0 sits at the bottom. With top 20 and height 200, fraction 0.25
        // gives progressY 170.
        val progressValue = if (!reverseDirection) 1f - fraction else fraction
        val progressY = trackTop + trackHeight * progressValue
        val cornerRadius = CornerRadius(trackEnlargedWidth / 2f, trackEnlargedWidth / 2f)

        // 底轨
        drawRoundRect(
            color = backgroundColor,
            topLeft = Offset(trackCenterX - trackEnlargedWidth / 2f, trackTop - trackEnlargedWidth / 2f),
            size = Size(trackEnlargedWidth, trackHeight + trackEnlargedWidth),
            cornerRadius = cornerRadius
        )

        val progressCorner = CornerRadius(progressEnlargedWidth / 2f, progressEnlargedWidth / 2f)
        val progressTop = trackTop - progressEnlargedWidth / 2f
        val progressBottom = trackBottom + progressEnlargedWidth / 2f
        // Not reversed, the fill runs from the thumb down to the bottom cap. Reversed, it runs
        // from the top cap down to the thumb. The half thumb width lets the fill reach under the
        // thumb.
        val progressRectTop = if (!reverseDirection) progressY - trackProgressWidth / 2f else progressTop
        val progressRectBottom = if (!reverseDirection) progressBottom else progressY + trackProgressWidth / 2f

        val clipPath = Path().apply {
            addRoundRect(
                RoundRect(
                    left = trackCenterX - progressEnlargedWidth / 2f,
                    top = progressTop,
                    right = trackCenterX + progressEnlargedWidth / 2f,
                    bottom = progressBottom,
                    cornerRadius = progressCorner
                )
            )
        }

        // The clip keeps the square ends of the progress rectangle inside the rounded capsule at
        // the track ends.
        clipPath(clipPath, ClipOp.Intersect) {
            // 进度轨
            drawRoundRect(
                color = progressColor,
                topLeft = Offset(
                    trackCenterX - progressEnlargedWidth / 2f,
                    progressRectTop
                ),
                size = Size(
                    progressEnlargedWidth,
                    (progressRectBottom - progressRectTop).coerceAtLeast(0f)
                ),
                cornerRadius = progressCorner
            )
        }

        // Key Point
        if (keyPointFractions.isNotEmpty()) {
            val keyRadius = SliderDefaults.KeyPointRadius.toPx()
            keyPointFractions.forEach { pointFraction ->
                val keyPos = if (!reverseDirection) 1f - pointFraction else pointFraction
                val y = trackTop + trackHeight * keyPos
                val currentProgressY = progressY

                // A key point takes the foreground color when it lies on the filled side of the
                // thumb.
                val keyColor = if (
                    if (reverseDirection) y <= currentProgressY else y >= currentProgressY
                ) keyPointForegroundColor else keyPointColor

                drawCircle(
                    color = keyColor,
                    radius = keyRadius,
                    center = Offset(trackCenterX, y)
                )
            }
        }

        // 滑块拇指
        drawCircle(
            color = progressColor,
            radius = trackProgressWidth / 2f,
            center = Offset(trackCenterX, progressY)
        )

        // 绘制文字
        textLayout?.let {
            // This centers the text horizontally.
            val textX = (size.width - it.size.width) / 2f
            val textY = VerticalSliderDefaults.textMarginTop.toPx()
            drawText(
                textLayoutResult = it,
                topLeft = Offset(textX, textY)
            )
        }
    }
}

// endregion

// region Semantics

private fun Modifier.verticalSliderSemantics(
    value: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    onValueChangeState: State<(Float) -> Unit>,
): Modifier = semantics {
    // A negative step count is reported as 0.
    progressBarRangeInfo = ProgressBarRangeInfo(
        value,
        valueRange.start..valueRange.endInclusive,
        if (steps <= 0) 0 else steps
    )
    // Requested values are only clamped to the range, not snapped to steps. The handler always
    // reports success.
    setProgress { targetValue ->
        val coerced = targetValue.coerceIn(valueRange.start, valueRange.endInclusive)
        onValueChangeState.value(coerced)
        true
    }
}

// endregion
