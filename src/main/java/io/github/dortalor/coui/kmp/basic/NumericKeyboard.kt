/*
 * Draws and lays out a twelve-key numeric keypad with digits and two optional side keys. A custom
 * Layout places twelve fixed-size Spacers at centres taken from a shared KeyboardGeometry; the
 * Spacers carry only accessibility semantics, and drawWithCache paints all keys, digits, side keys
 * and press effects behind them. Touch input goes to a remembered NumericKeyboardPointerHandler.
 * pressKey and releaseKey animate per-key values in NumericKeyboardState, and the draw lambda
 * reads those values on every frame. Indices 9 and 11 are side slots that fade through
 * SideKeyHolder, and dispatchKey maps any index to a digit or a side callback.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathOperation
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalGraphicsContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.effect.COUIMaterialEffect
import io.github.dortalor.coui.kmp.effect.pressSpring
import io.github.dortalor.coui.kmp.utils.rememberCouiHaptic
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The same instance is kept for as long as the caller stays in composition, so the per-key
 * animation values survive recomposition.
 */
@Composable
fun rememberNumericKeyboardState(): NumericKeyboardState = remember { NumericKeyboardState() }

/**
 * 12 键数字键盘（0~9，左右各可挂一个侧键）。内部用自定义 [Layout] + 带缓存的 drawBehind 绘制（无离屏层），
 * 按键通过 [Spacer] 暴露语义供无障碍读屏。只负责数字输入，小数点 / 删除请通过 [leftKey] / [rightKey] 提供。
 */
@Composable
fun NumericKeyboard(
    onNumberClick: (Int) -> Unit,
    modifier: Modifier = Modifier,
    state: NumericKeyboardState = rememberNumericKeyboardState(),
    enabled: Boolean = true,
    hapticFeedbackEnabled: Boolean = true,
    leftKey: NumericKeyboardSideKey? = null,
    rightKey: NumericKeyboardSideKey? = null,
    pressEffect: NumericKeyboardPressEffect = NumericKeyboardPressEffect.Ripple,
    keySize: Dp = NumericKeyboardDefaults.keySize,
    colors: NumericKeyboardColors = NumericKeyboardDefaults.colors(),
    onLeftKeyClick: () -> Unit = {},
    onRightKeyClick: () -> Unit = {},
) {
    val scope = rememberCoroutineScope()
    // The state gets the composition-bound scope, which is cancelled when the keyboard leaves
    // composition, so coroutines launched on it stop with the keyboard.
    state.scope = scope
    // 手势回调读取最新值，避免参数变化时重启 pointerInput
    val currentHaptic = rememberUpdatedState(rememberCouiHaptic())
    val currentHapticFeedbackEnabled = rememberUpdatedState(hapticFeedbackEnabled)
    val currentOnNumberClick = rememberUpdatedState(onNumberClick)
    val currentOnLeftKeyClick = rememberUpdatedState(onLeftKeyClick)
    val currentOnRightKeyClick = rememberUpdatedState(onRightKeyClick)
    val currentPressEffect = rememberUpdatedState(pressEffect)
    val currentCircleMaxAlpha = rememberUpdatedState(colors.circleMaxAlpha)
    // This is the raw dp number rather than pixels, so a 72.dp key gives 72f; it is handed to the
    // pointer handler as currentKeyDp.
    val currentKeySize = rememberUpdatedState(keySize.value)

    // Each holder can keep the previous side key until its fade-out ends, so drawing reads
    // holder.key and not the leftKey/rightKey parameters.
    val leftHolder = rememberSideKey(leftKey)
    val rightHolder = rememberSideKey(rightKey)

    val density = LocalDensity.current
    // Up to 16 measured layouts are cached, and the draw code measures the ten digit strings plus
    // any side-key text with this measurer.
    val textMeasurer = rememberTextMeasurer(cacheSize = 16)
    // Converting a Dp size to sp through the density cancels font scaling when the text is
    // rendered, so the digits keep the same pixel size at any system font scale.
    val numberStyle = remember(density, colors.numberColor) {
        with(density) {
            TextStyle(
                color = colors.numberColor,
                fontSize = NumericKeyboardDefaults.numberTextSize.toSp(),
                fontWeight = FontWeight.Medium,
            )
        }
    }
    // A painter exists only when the current side key has an icon; drawSideKey falls back to text
    // when it gets null.
    val leftPainter = leftHolder.key?.icon?.let { rememberVectorPainter(it) }
    val rightPainter = rightHolder.key?.icon?.let { rememberVectorPainter(it) }
    // Slot 0 is always the left painter and slot 1 the right, which matches the index choice made
    // in the draw loop.
    val sidePainters = remember(leftPainter, rightPainter) {
        arrayOf(leftPainter, rightPainter)
    }

    // One mutable instance is updated by both measuring and drawing and is also passed to the
    // pointer handler, so all three agree on the key centres.
    val geometry = remember { KeyboardGeometry() }
    val shadowContext = LocalGraphicsContext.current.shadowContext

    // Remembered, since a new handler instance would restart the gesture detection.
    val pointerHandler = remember(state, enabled, geometry, leftHolder, rightHolder, scope) {
        NumericKeyboardPointerHandler(
            enabled = enabled,
            state = state,
            geometry = geometry,
            left = leftHolder,
            right = rightHolder,
            scope = scope,
            currentHapticEnabled = currentHapticFeedbackEnabled,
            currentHaptic = currentHaptic,
            currentEffect = currentPressEffect,
            currentCircleMaxAlpha = currentCircleMaxAlpha,
            currentKeyDp = currentKeySize,
            currentOnNumber = currentOnNumberClick,
            currentOnLeft = currentOnLeftKeyClick,
            currentOnRight = currentOnRightKeyClick,
        )
    }

    Layout(
        modifier = modifier
            .size(NumericKeyboardDefaults.width, NumericKeyboardDefaults.height)
            .pointerInput(state, enabled, pointerHandler)
            .drawWithCache {
                // Drawing uses the unrounded key size, while measuring uses roundToPx. Each pass
                // updates the geometry with its own value before reading any centres.
                val keyPx = keySize.toPx()
                geometry.update(size, keyPx, NumericKeyboardDefaults.additionalPressableArea.toPx())

                // Only the Light effect uses the recorded oval inner shadow; with Ripple the list
                // stays empty and is never drawn.
                val innerShadows = if (pressEffect == NumericKeyboardPressEffect.Light) {
                    recordLockInnerShadow(Size(keyPx, keyPx), shadowContext) { s ->
                        Path().apply { addOval(Rect(Offset.Zero, s)) }
                    }
                } else {
                    emptyList()
                }
                val lightRadius = NumericKeyboardDefaults.lightShaderRadius.toPx()
                // The list lines up with key indices. The -1 entries at the side slots give null,
                // so no digit is measured or drawn there.
                val numberMeasured = KeyboardNumbers.map { digit ->
                    if (digit < 0) null else textMeasurer.measure(text = digit.toString(), style = numberStyle)
                }
                val numberOffsetY = NumericKeyboardDefaults.numberOffsetY.toPx()
                val enterTranslatePx = NumericKeyboardDefaults.enterTranslateY.toPx()

                // The cache block reruns only when the size or state read inside it changes. This
                // lambda reads the animatable values, so it redraws on every animation frame
                // without rebuilding the cache.
                onDrawBehind {
                    val r = keyPx / 2f
                    // 键自身
                    for (i in 0 until 12) {
                        val key = state.keys[i]
                        // The entry offset moves the key along y by its animated fraction. For
                        // example, a translate of 0.5 with enterTranslateY at 40px draws the key
                        // 20px lower.
                        val center = geometry.center(i)
                        val translate = key.enterTranslate.value
                        val pos = Offset(center.x, center.y + translate * enterTranslatePx)
                        // Only Light shrinks or grows keys with the press; Ripple always draws at
                        // scale 1.
                        val scale = if (pressEffect == NumericKeyboardPressEffect.Light) {
                            keyScale(this, key, keyPx)
                        } else 1f

                        val sideHolder = when (i) {
                            SIDE_LEFT_INDEX -> leftHolder
                            SIDE_RIGHT_INDEX -> rightHolder
                            else -> null
                        }
                        if (sideHolder != null) {
                            // A hidden side slot draws nothing at all, not even the press circle.
                            if (sideHolder.visible) {
                                if (pressEffect == NumericKeyboardPressEffect.Ripple) {
                                    drawPressCircle(key, pos, r, colors)
                                }
                                drawSideKey(
                                    side = sideHolder,
                                    painter = sidePainters[if (i == SIDE_LEFT_INDEX) 0 else 1],
                                    center = pos,
                                    radius = r,
                                    scale = scale,
                                    alpha = key.enterAlpha.value,
                                    colors = colors,
                                    textMeasurer = textMeasurer,
                                )
                                val innerHl = key.light.inner.value
                                // The highlight ring is drawn only while a side key is actually
                                // present, so an empty visible slot never shows a ring.
                                if (pressEffect == NumericKeyboardPressEffect.Light && innerHl > 0f && sideHolder.key != null) {
                                    val path = Path().apply { addOval(Rect(pos, r * scale)) }
                                    drawLockInnerBorder(path, HighlightBorderColor, innerHl, BlendMode.Luminosity)
                                }
                            }
                        } else {
                            // The entry alpha is clamped because animated values can overshoot
                            // outside 0..1.
                            val alpha = key.enterAlpha.value.coerceIn(0f, 1f)
                            if (pressEffect == NumericKeyboardPressEffect.Ripple) {
                                // 先绘制按压圆，再绘制背景色盘
                                drawPressCircle(key, pos, r, colors)
                                // A fully transparent background colour skips the extra circle
                                // draw.
                                if (colors.numberBackgroundColor.alpha > 0f) {
                                    drawCircle(colors.numberBackgroundColor, r, pos, alpha = alpha)
                                }
                            } else {
                                // 顺序：内阴影 → 内亮 → 内暗
                                val path = Path().apply { addOval(Rect(pos, r * scale)) }
                                val topLeft = Offset(pos.x - r * scale, pos.y - r * scale)
                                drawLockInnerShadow(innerShadows, path, topLeft, scale, alpha)
                                val innerHl = key.light.inner.value
                                if (innerHl > 0f) {
                                    drawLockInnerBorder(path, HighlightBorderColor, innerHl, BlendMode.Luminosity)
                                }
                                drawLockInnerBorder(path, alpha = alpha)
                            }

                            // 数字
                            val measured = numberMeasured[i]
                            if (measured != null) {
                                // The digit's box is centred on the key and then lifted by
                                // numberOffsetY.
                                val tl = Offset(
                                    x = pos.x - measured.size.width / 2f,
                                    y = pos.y - measured.size.height / 2f - numberOffsetY,
                                )
                                val baseline = tl.y + measured.firstBaseline
                                // Scaling about the horizontal centre on the baseline keeps the
                                // digit centred while it shrinks with the key.
                                val pivot = Offset(pos.x, baseline)
                                val saved = drawContext.size
                                // The scale transform is undone in finally, so the next key in the
                                // loop starts from an unscaled canvas. Saving and restoring
                                // drawContext.size alongside it keeps the scope's size unchanged.
                                drawContext.canvas.save()
                                try {
                                    drawContext.transform.scale(scale, scale, pivot)
                                    drawText(measured, topLeft = tl, alpha = alpha)
                                } finally {
                                    drawContext.canvas.restore()
                                    drawContext.size = saved
                                }
                            }
                        }
                    }

                    // 光效
                    if (pressEffect == NumericKeyboardPressEffect.Light) {
                        // The light pass runs after every key is drawn, so the light lies over the
                        // keys' fills and borders.
                        for (srcIdx in 0 until 12) {
                            val srcKey = state.keys[srcIdx]
                            val innerA = srcKey.light.inner.value
                            val outerA = srcKey.light.outer.value
                            // Keys whose inner light is zero cast no light, and hidden side slots
                            // are skipped as well.
                            if (innerA <= 0f) continue
                            if (srcIdx == SIDE_LEFT_INDEX && !leftHolder.visible) continue
                            if (srcIdx == SIDE_RIGHT_INDEX && !rightHolder.visible) continue
                            val srcCenter = geometry.center(srcIdx)
                            val otherKeysPath = Path()
                            // This builds the union of all other digit keys at their current press
                            // scale. Side slots and the source key are left out, so they never
                            // receive light.
                            for (otherIdx in 0 until 12) {
                                if (otherIdx == srcIdx) continue
                                if (otherIdx == SIDE_LEFT_INDEX || otherIdx == SIDE_RIGHT_INDEX) continue
                                val otherKey = state.keys[otherIdx]
                                val s = keyScale(this, otherKey, keyPx)
                                otherKeysPath.addOval(Rect(geometry.center(otherIdx), s * r))
                            }
                            val srcCircle = Path()
                            srcCircle.addOval(Rect(srcCenter, lightRadius))
                            val lightArea = Path()
                            // The intersection clips the source's light circle to the neighbouring
                            // digit keys inside lightRadius. Gaps between keys stay unlit.
                            lightArea.op(srcCircle, otherKeysPath, PathOperation.Intersect)
                            drawLockLightEffect(srcCenter, lightArea, lightRadius, r, keyScale(this, srcKey, keyPx), innerA, outerA)
                        }
                    }
                }
            },
        content = {
            for (i in 0 until 12) {
                val sideHolder = when (i) {
                    SIDE_LEFT_INDEX -> leftHolder
                    SIDE_RIGHT_INDEX -> rightHolder
                    else -> null
                }
                // An empty side slot still emits a plain Spacer so there are always twelve
                // measurables, keeping placement indices aligned with geometry centres.
                if (sideHolder != null && sideHolder.key == null) {
                    Spacer(Modifier)
                    continue
                }
                // A side key uses its contentDescription. A digit slot uses its number, so index
                // 10 is read as "0".
                val label = sideHolder?.key?.contentDescription ?: KeyboardNumbers[i].toString()
                Spacer(
                    Modifier.semantics {
                        role = Role.Button
                        contentDescription = label
                        onClick {
                            // Returning false while disabled reports the action as not handled,
                            // and no callback runs.
                            if (!enabled) return@onClick false
                            dispatchKey(i, currentOnNumberClick.value, currentOnLeftKeyClick.value, currentOnRightKeyClick.value)
                            true
                        }
                    }
                )
            }
        },
        measurePolicy = remember(keySize, geometry) {
            // The policy is remembered per keySize and geometry, so a new key size re-measures
            // with fresh fixed constraints.
            MeasurePolicy { measurables, constraints ->
                val w = constraints.maxWidth
                val h = constraints.maxHeight
                val keyPx = keySize.roundToPx()
                // The geometry is updated here with the rounded key size, so the Spacers' integer
                // placement matches the centres the pointer handler reads.
                geometry.update(Size(w.toFloat(), h.toFloat()), keyPx.toFloat(), NumericKeyboardDefaults.additionalPressableArea.toPx())
                val placeables = measurables.map { it.measure(Constraints.fixed(keyPx, keyPx)) }
                val half = keyPx / 2f
                layout(w, h) {
                    placeables.forEachIndexed { i, p ->
                        val c = geometry.center(i)
                        // The top-left corner is the centre minus half a key. Converting with
                        // toInt drops any fraction.
                        p.place((c.x - half).toInt(), (c.y - half).toInt())
                    }
                }
            }
        },
    )
}

/** 侧键切换时淡入淡出（animateTo alpha）；首次组合不做动画。 */
@Composable
private fun rememberSideKey(key: NumericKeyboardSideKey?): SideKeyHolder {
    // The holder is created once with the first key; later changes arrive only through the effect
    // below.
    val holder = remember { SideKeyHolder(key) }
    LaunchedEffect(key) {
        // On first composition the effect only marks the holder as initialized, so the initial key
        // appears without animating its alpha.
        if (!holder.initialized) {
            holder.initialized = true
            return@LaunchedEffect
        }
        // A new key is swapped in at once and its alpha animates up from wherever it is. Replacing
        // one key with another therefore has no fade-out.
        if (key != null) {
            holder.disappearing = false
            holder.key = key
            holder.alpha.animateTo(1f, SideKeySpring)
        } else {
            // While disappearing is true the old key stays set and keeps drawing as alpha falls.
            // The key is cleared only once alpha reaches 0. If the fade is cancelled because a new
            // key arrives, finally still clears the flag and the next launch sets the key.
            holder.disappearing = true
            try {
                holder.alpha.animateTo(0f, SideKeySpring)
                holder.key = null
            } finally {
                holder.disappearing = false
            }
        }
    }
    return holder
}

/**
 * Side indices go to their own callbacks, and every other index goes through the digit table; for
 * example, index 0 gives 1 and index 10 gives 0.
 */
internal fun dispatchKey(index: Int, onNumber: (Int) -> Unit, onLeft: () -> Unit, onRight: () -> Unit) {
    when (index) {
        SIDE_LEFT_INDEX -> onLeft()
        SIDE_RIGHT_INDEX -> onRight()
        else -> onNumber(KeyboardNumbers[index])
    }
}

internal fun pressKey(
    key: NumericKeyDotState,
    scope: CoroutineScope,
    effect: NumericKeyboardPressEffect,
    maxAlpha: Float,
    keyDp: Float,
) {
    // In Ripple mode both animations run as children of one showJob. Cancelling it, here or in
    // releaseKey, stops any running press or fade before the new one starts.
    if (effect == NumericKeyboardPressEffect.Ripple) {
        key.showJob?.cancel()
        key.showJob = scope.launch {
            launch {
                // Blur restarts from 0 on each press and reaches 1 over 400ms. The solid circle
                // snaps to scale 1 at maxAlpha and grows to 2.15 in 100ms.
                key.blurProgress.snapTo(0f)
                key.blurProgress.animateTo(1f, tween(BLUR_DURATION_MS, easing = KeyCouiEase))
            }
            launch {
                key.normalScale.snapTo(1f)
                key.normalAlpha.snapTo(maxAlpha)
                key.normalScale.animateTo(SHOW_END_SCALE, tween(SHOW_DURATION_MS, easing = KeyCouiOutEase))
            }
        }
        return
    }
    // In Light mode the launched animations are not stored in showJob, so a quick release starts
    // animations that run alongside the press animations.
    scope.launch { key.press.animateTo(1f, pressSpring(keyDp, keyDp, true)) }
    scope.launch { key.light.animate(true) }
}

internal fun releaseKey(
    key: NumericKeyDotState,
    scope: CoroutineScope,
    effect: NumericKeyboardPressEffect,
    maxAlpha: Float,
    keyDp: Float,
) {
    if (effect == NumericKeyboardPressEffect.Ripple) {
        key.showJob?.cancel()
        key.showJob = scope.launch {
            launch {
                // Fade-out takes the circle from its current scale to 2.5 while its alpha drops to
                // 0, both over 160ms.
                key.normalScale.animateTo(FADE_END_SCALE, tween(FADE_DURATION_MS, easing = FadeEase))
            }
            launch {
                // Alpha is raised back to maxAlpha first if it had not reached it, so every fade
                // starts from the same opacity.
                if (key.normalAlpha.value < maxAlpha) key.normalAlpha.snapTo(maxAlpha)
                key.normalAlpha.animateTo(0f, tween(FADE_DURATION_MS, easing = FadeEase))
            }
            launch {
                // If a release cuts the press's blur short, the blur is run to 1 so its circle
                // finishes and stops drawing.
                if (key.blurProgress.value < 1f) {
                    key.blurProgress.animateTo(1f, tween(BLUR_DURATION_MS, easing = KeyCouiEase))
                }
            }
        }
        return
    }
    scope.launch { key.press.animateTo(0f, pressSpring(keyDp, keyDp, false)) }
    scope.launch { key.light.animate(false) }
}

/**
 * These indices match the -1 entries in KeyboardNumbers, the slots left and right of 0 in the
 * bottom row.
 */
internal const val SIDE_LEFT_INDEX = 9
internal const val SIDE_RIGHT_INDEX = 11
private val SideKeySpring: SpringSpec<Float> = spring(Spring.DampingRatioNoBouncy, 986.96f)

// 动画时长与缩放
internal const val KEY_ENTER_STAGGER_MS = 16
internal const val KEY_ENTER_TRANSLATE_MS = 500
internal const val KEY_ENTER_ALPHA_DELAY_MS = 166
internal const val KEY_ENTER_ALPHA_MS = 167
private const val BLUR_DURATION_MS = 400
private const val SHOW_DURATION_MS = 100
private const val FADE_DURATION_MS = 160
private const val SHOW_END_SCALE = 2.15f
private const val FADE_END_SCALE = 2.5f
/**
 * This fraction is multiplied by the key radius and normalScale. With a 40px radius, the circle
 * starts at about 18.7px and reaches about 40.1px at scale 2.15.
 */
private const val NORMAL_CIRCLE_FRACTION = 0.46666667f

/**
 * Indices are laid out row by row, three per row: 1–9 in the first three rows, then left side, 0
 * and right side.
 */
private val KeyboardNumbers = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, -1)
private val HighlightBorderColor = Color(0xFF0000CC)

internal val KeyCouiOutEase = CubicBezierEasing(0.30f, 0f, 1.00f, 1.00f)
internal val FadeEase = CubicBezierEasing(0f, 0f, 0.6f, 1f)
/**
 * Only the alpha of these white stops matters. The circle is tinted with pressedColor through
 * ColorFilter.tint when drawn.
 */
private val BlurCircleStops = arrayOf(
    0.000f to Color.White,
    0.167f to Color.White,
    0.333f to Color.White.copy(alpha = 0.953f),
    0.467f to Color.White.copy(alpha = 0.843f),
    0.667f to Color.White.copy(alpha = 0.518f),
    0.833f to Color.White.copy(alpha = 0.220f),
    1.000f to Color.White.copy(alpha = 0.055f),
)

// 包内共享的缓动。
internal val KeyCouiEase = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
internal val KeyCouiInEase = CubicBezierEasing(0f, 0f, 0.1f, 1f)

/**
 * The result is interpolated between 1 and the press target scale by press progress. For example,
 * a target of 0.9 at press 0.5 gives 0.95.
 */
private fun keyScale(scope: DrawScope, key: NumericKeyDotState, keyPx: Float): Float {
    val keydp = keyPx / scope.density
    val target = COUIMaterialEffect.pressTargetScale(keydp, keydp)
    return 1f + (target - 1f) * key.press.value
}

private fun DrawScope.drawPressCircle(key: NumericKeyDotState, center: Offset, radius: Float, colors: NumericKeyboardColors) {
    val normalAlpha = key.normalAlpha.value
    if (normalAlpha > 0f) {
        drawCircle(colors.pressedColor, NORMAL_CIRCLE_FRACTION * radius * key.normalScale.value, center, alpha = normalAlpha.coerceIn(0f, 1f))
    }
    // Blur opacity rises and falls as a triangle over progress: 0.25 and 0.75 both give half of
    // circleMaxAlpha, and 0.5 gives the full value. Meanwhile the radius grows from r to 2r. At
    // progress 1 nothing is drawn.
    val progress = key.blurProgress.value
    if (progress < 1f) {
        val blurAlpha01 = if (progress < 0.5f) progress * 2f else (1f - progress) * 2f
        val blurAlpha = blurAlpha01 * colors.circleMaxAlpha
        if (blurAlpha > 0f) {
            val blurRadius = radius * (progress + 1f)
            drawCircle(
                brush = Brush.radialGradient(*BlurCircleStops, center = center, radius = blurRadius),
                radius = blurRadius,
                center = center,
                alpha = blurAlpha.coerceIn(0f, 1f),
                colorFilter = ColorFilter.tint(colors.pressedColor),
            )
        }
    }
}

private fun DrawScope.drawSideKey(
    side: SideKeyHolder,
    painter: Painter?,
    center: Offset,
    radius: Float,
    scale: Float,
    alpha: Float,
    colors: NumericKeyboardColors,
    textMeasurer: TextMeasurer,
) {
    // With no key there is nothing to draw, even during the holder's fade.
    val key = side.key ?: return
    // The fade alpha is multiplied by the entry alpha. For example, 0.5 × 0.8 draws at 0.4, and a
    // product of 0 skips all drawing.
    val a = (side.alpha.value * alpha).coerceIn(0f, 1f)
    if (a <= 0f) return
    if (colors.sideBackgroundColor.alpha > 0f) drawCircle(colors.sideBackgroundColor, radius * scale, center, alpha = a)
    if (painter != null) {
        // The icon keeps its intrinsic size scaled by the press scale, centred on the key. The
        // translate is reversed in finally so later keys are not offset.
        val intrinsic = painter.intrinsicSize
        val w = intrinsic.width * scale
        val h = intrinsic.height * scale
        val tl = Offset(center.x - w / 2f, center.y - h / 2f)
        drawContext.transform.translate(tl.x, tl.y)
        try {
            val filter = if (key.tintIcon) ColorFilter.tint(colors.numberColor) else null
            with(painter) { draw(Size(w, h), a, filter) }
        } finally {
            drawContext.transform.translate(-tl.x, -tl.y)
        }
    } else {
        val text = key.text
        if (!text.isNullOrEmpty()) {
            // An unspecified text colour falls back to the keyboard's wordTextColor.
            val color = if (key.textColor != Color.Unspecified) key.textColor else colors.wordTextColor
            val style = TextStyle(
                color = color,
                fontSize = key.textSize.toPx().toSp(),
                fontWeight = FontWeight.Bold,
            )
            val measured = textMeasurer.measure(text = text, style = style)
            // The side text is centred on the key and scaled about that centre, and the canvas and
            // size are restored afterwards just as they are for digits.
            val pivot = center
            val saved = drawContext.size
            drawContext.canvas.save()
            try {
                drawContext.transform.scale(scale, scale, pivot)
                drawText(measured, topLeft = Offset(pivot.x - measured.size.width / 2f, pivot.y - measured.size.height / 2f), alpha = a)
            } finally {
                drawContext.canvas.restore()
                drawContext.size = saved
            }
        }
    }
}
