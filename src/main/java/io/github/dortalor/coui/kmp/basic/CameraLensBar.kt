/*
 * Draws a row of circular lenses with text labels on one Canvas and lets a tap choose a lens. The
 * caller owns selectedIndex, and the composable keeps its own shownIndex and previousIndex.
 * switchTo updates both indices, then animates two progress values from 0 to 1, and these blend
 * size, color and suffix between only those two lenses. A LaunchedEffect follows outside changes,
 * while a tap calls switchTo and then reports the new index. Pressing the current lens runs a
 * separate scale and fill animation that reverses on release, and lensCenter places lenses for
 * both hit testing and drawing.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

import io.github.dortalor.coui.kmp.anim.COUISpringEasing
import io.github.dortalor.coui.kmp.utils.CouiHapticEffect
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic

import kotlinx.coroutines.launch

import kotlin.math.floor

/**
 * Path in a 6 by 14 viewport, parsed once into the suffix; drawing scales it by suffix size over
 * the two viewport constants below.
 */
private const val LENS_SUFFIX_PATH =
    "M1.0764,4.6733L0.1735,5.5761L2.0967,7.4992L0.1729,9.4231L1.0776,10.3278L3.0014,8.4039L4.9238,10.3263L5.8266,9.4235L3.9042,7.5011L5.8278,5.5776L4.9231,4.6729L2.9995,6.5964L1.0764,4.6733Z"
private const val LENS_SUFFIX_VIEWPORT_WIDTH = 6f
private const val LENS_SUFFIX_VIEWPORT_HEIGHT = 14f
/**
 * Factor applied to the selected lens's circle, text and suffix while it is pressed.
 */
private const val PRESSED_SCALE = 0.85f

// 数字字形高度约为 em 的 0.7，用于让文字在圆心处竖直居中。
private const val LENS_DIGIT_INK_RATIO = 0.7f

// 未选中文字的字重；选中时用 Bold。
private const val LENS_TEXT_WEIGHT = 533

/**
 * Spaces lenses symmetrically about the middle, one diameter plus spacing apart, using the
 * unselected radius so slots never move. Example: count 3, width 300, radius 20, spacing 10 gives
 * a step of 50, so centers at 100, 150 and 200.
 */
private fun lensCenter(index: Int, count: Int, width: Float, radius: Float, spacing: Float) =
    width / 2f + (index - (count - 1) / 2f) * (spacing + radius * 2f)

/**
 * 相机镜头条。
 *
 * 圆点横向排开，选中那颗在文字后多出一个后缀。
 *
 *  - 切换时圆点大小在前后两颗之间过渡，文字颜色与后缀随后淡入淡出。
 *  - 点一颗镜头就能到达它，不用一张一张传过去。
 *
 * @param labels 各镜头的文字，不能为空。
 * @param selectedIndex 选中的镜头下标；调用方持有。
 * @param onSelectedIndexChange 选中下标变更回调（点击镜头触发，已跳过正在移动的情况）。
 */
@Composable
fun CameraLensBar(
    labels: List<String>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    radius: Dp = CameraLensBarDefaults.radius,
    selectedRadius: Dp = CameraLensBarDefaults.selectedRadius,
    itemSpacing: Dp = CameraLensBarDefaults.itemSpacing,
    textSize: Dp = CameraLensBarDefaults.textSize,
    colors: CameraLensBarColors = CameraLensBarDefaults.cameraLensBarColors(),
) {
    // The coerceIn(0, count - 1) calls below need count of at least one; an empty range would
    // throw.
    require(labels.isNotEmpty()) { "CameraLensBar needs at least one lens" }
    val count = labels.size
    val density = LocalDensity.current
    val haptic = rememberCouiHaptic()
    val scope = rememberCoroutineScope()
    val measurer = rememberTextMeasurer()
    // The pointerInput block does not restart when the callback changes, so it reads the latest
    // lambda through this state.
    val currentOnChange by rememberUpdatedState(onSelectedIndexChange)

    // Local selection that drives drawing; clamped so an out-of-range start still draws a lens.
    var shownIndex by remember { mutableIntStateOf(selectedIndex.coerceIn(0, count - 1)) }
    // Starts equal to shownIndex, so the first frame has no outgoing lens.
    var previousIndex by remember { mutableIntStateOf(shownIndex) }

    // Progress values start at 1, so the first frame is fully settled.
    val switchProgress = remember { Animatable(1f) }
    val colorProgress = remember { Animatable(1f) }
    val pressScale = remember { Animatable(1f) }
    val pressFill = remember { Animatable(0f) }

    // previousIndex must take the old shownIndex before it is overwritten. snapTo(0f) restarts any
    // animation still running. The color blend waits 100 ms behind the size change.
    fun switchTo(index: Int) {
        previousIndex = shownIndex
        shownIndex = index
        scope.launch {
            switchProgress.snapTo(0f)
            switchProgress.animateTo(1f, tween(400, easing = LensMoveEaseEasing))
        }
        scope.launch {
            colorProgress.snapTo(0f)
            colorProgress.animateTo(1f, tween(400, 100, LensStandardEasing))
        }
    }

    // 外部把选中切到别处时跟过去。
    LaunchedEffect(selectedIndex, count) {
        // Skips equal targets, so the parent echoing a tap's own index back does not restart the
        // animation.
        val target = selectedIndex.coerceIn(0, count - 1)
        if (target != shownIndex) switchTo(target)
    }

    // Dividing by fontScale keeps the text at textSize in Dp, ignoring the user's font scaling.
    val textStyle = remember(density, textSize) {
        TextStyle(
            fontSize = (textSize.value / density.fontScale).sp,
            fontWeight = FontWeight(LENS_TEXT_WEIGHT),
        )
    }
    val selectedTextStyle = remember(textStyle) { textStyle.copy(fontWeight = FontWeight.Bold) }
    // Both weights are measured up front, so drawing only picks a layout and never measures.
    val textLayouts = remember(labels, textStyle) {
        labels.map { measurer.measure(it, textStyle) }
    }
    val selectedTextLayouts = remember(labels, selectedTextStyle) {
        labels.map { measurer.measure(it, selectedTextStyle) }
    }
    val suffix = remember { PathParser().parsePathString(LENS_SUFFIX_PATH).toPath() }
    // Dp divided by Dp gives a plain Float ratio, for example 1.5 for 30 over 20.
    val scaleRatio = selectedRadius / radius

    Canvas(
        modifier = modifier
            .width(CameraLensBarDefaults.width(count, radius, selectedRadius, itemSpacing))
            .height(CameraLensBarDefaults.height)
            .semantics {
                role = Role.Button
                stateDescription = labels[shownIndex.coerceIn(0, count - 1)] + "×"
            }
            .pointerInput(enabled, count, radius, itemSpacing) {
                // When disabled, no detector is installed, so presses and taps do nothing.
                if (!enabled) return@pointerInput
                detectTapGestures(
                    onPress = { offset ->
                        val r = radius.toPx()
                        val gap = itemSpacing.toPx()
                        val cx = lensCenter(shownIndex, count, size.width.toFloat(), r, gap)
                        val cy = size.height / 2f
                        // 以当前镜头的外接方框判定按压是否落在它上面。
                        val inCurrent = offset.x in (cx - r)..(cx + r) &&
                            offset.y in (cy - r)..(cy + r)
                        if (inCurrent) {
                            scope.launch {
                                pressScale.animateTo(PRESSED_SCALE, tween(500, easing = PressInEasing))
                            }
                            scope.launch {
                                pressFill.animateTo(1f, tween(500, easing = PressFillInEasing))
                            }
                        }
                        tryAwaitRelease()
                        // 只要按压动画动过，松手后就回弹。
                        if (pressScale.value != 1f || pressFill.value != 0f) {
                            scope.launch {
                                pressScale.animateTo(1f, tween(280, easing = PressOutEasing))
                            }
                            scope.launch {
                                pressFill.animateTo(0f, tween(280, easing = PressFillOutEasing))
                            }
                        }
                    },
                    onTap = { offset ->
                        // 点哪颗去哪颗，不用一格一格走。
                        val slot = size.width.toFloat() / count
                        val target = floor(offset.x / slot).toInt().coerceIn(0, count - 1)
                        // 切换动画进行中时忽略点击。
                        if (!switchProgress.isRunning && target != shownIndex) {
                            haptic(CouiHapticEffect.Switch)
                            switchTo(target)
                            currentOnChange(target)
                        }
                    },
                )
            },
    ) {
        val r = radius.toPx()
        val gap = itemSpacing.toPx()
        val cy = size.height / 2f
        // 以数字字形高度让文字在圆心上下居中。
        val textBaseline = cy + textStyle.fontSize.toPx() * LENS_DIGIT_INK_RATIO / 2f
        val suffixW = CameraLensBarDefaults.suffixWidth.toPx()
        val suffixH = CameraLensBarDefaults.suffixHeight.toPx()
        val suffixGap = CameraLensBarDefaults.suffixSpacing.toPx()
        val suffixOffsetY = CameraLensBarDefaults.suffixOffsetY.toPx()

        val moveT = switchProgress.value
        val colorT = colorProgress.value
        // 按压只叠在选中镜头上，用目标态的容器色。
        val selectedTarget = lerp(colors.selectedContainerColor, colors.pressedSelectedContainerColor, pressFill.value)

        for (index in 0 until count) {
            val cx = lensCenter(index, count, size.width, r, gap)
            val selected = index == shownIndex
            // 移动只发生在前后两颗之间，其余直接归位。
            val (t, c) = when {
                selected -> moveT to colorT
                index == previousIndex -> (1f - moveT) to (1f - colorT)
                else -> 0f to 0f
            }
            // Blends the radius factor from 1 to scaleRatio. Example: ratio 1.5 and t 0.25 give
            // 1.125.
            val idleScale = (scaleRatio - 1f) * t + 1f
            val fill = if (selected) selectedTarget else colors.containerColor
            // 按压缩放只作用于选中镜头。
            val scale = if (selected) pressScale.value else 1f
            drawCircle(color = fill, radius = idleScale * r * scale, center = Offset(cx, cy))

            val label = if (selected) selectedTextLayouts[index] else textLayouts[index]
            val labelW = label.size.width.toFloat()
            // Shifts the label left by half of suffix width plus gap as t grows, keeping label and
            // suffix centered together once selected.
            val labelLeft = cx - labelW / 2f - (suffixW + suffixGap) / 2f * t

            // Text and suffix shrink about the lens center with the same press scale as the
            // circle.
            withTransform({ scale(scale, scale, pivot = Offset(cx, cy)) }) {
                drawText(
                    textLayoutResult = label,
                    color = lerp(colors.contentColor, colors.selectedContentColor, c),
                    topLeft = Offset(labelLeft, textBaseline - label.firstBaseline),
                )

                // The suffix's alpha follows c, so it fades in on the new lens and out on the old
                // one, and it is skipped at zero.
                if (c > 0f) {
                    val suffixLeft = labelLeft + labelW + suffixGap
                    // Centers the suffix on the label box's vertical middle, moved by
                    // suffixOffsetY.
                    val suffixTop = textBaseline - label.firstBaseline +
                        label.size.height / 2f + suffixOffsetY - suffixH / 2f
                    translate(suffixLeft, suffixTop) {
                        withTransform({
                            // Maps the path's viewport units to suffixW by suffixH pixels from the
                            // translated origin.
                            scale(suffixW / LENS_SUFFIX_VIEWPORT_WIDTH, suffixH / LENS_SUFFIX_VIEWPORT_HEIGHT, pivot = Offset.Zero)
                        }) {
                            drawPath(path = suffix, color = colors.suffixColor.copy(alpha = colors.suffixColor.alpha * c))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Curve for the size change between lenses.
 */
private val LensMoveEaseEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)
private val LensStandardEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
/**
 * Press-in and release use spring-shaped easings inside fixed-length tweens.
 */
private val PressInEasing: Easing = COUISpringEasing(0.5f, 0f)
private val PressOutEasing: Easing = COUISpringEasing(0.85f, 0.6f)
private val PressFillInEasing = CubicBezierEasing(0f, 0f, 0.1f, 1f)
private val PressFillOutEasing = CubicBezierEasing(0.3f, 0f, 1f, 1f)
