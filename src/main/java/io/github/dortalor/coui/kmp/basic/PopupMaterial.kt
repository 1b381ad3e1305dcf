/*
 * Adds a touch-following spotlight and a material stroke to popup panels. Two input modifiers
 * watch pointers in the Initial pass without consuming them: one drives a per-item SpotLightState
 * through coroutines, the other drives a panel-wide PopupSpotLight directly and can hand tracking
 * to another finger. rememberPopupPanelLight keeps the panel light's animation running while it is
 * composed, and drawPopupSpotLight turns its position and progress into shader uniforms.
 * popupMaterialEffect chains stroke, panel input and drawing; without runtime shader support no
 * touches are collected and no spotlight is drawn.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import io.github.dortalor.coui.kmp.effect.MaterialStrokePresets
import io.github.dortalor.coui.kmp.effect.SpotLightShader
import io.github.dortalor.coui.kmp.effect.SpotLightState
import io.github.dortalor.coui.kmp.effect.SpotLightType
import io.github.dortalor.coui.kmp.effect.materialStroke
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asBrush
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlinx.coroutines.launch

/** 创建一组新的弹窗面板所需的按压高光状态，在弹窗内容被记忆一次即可。 */
@Composable
fun rememberPopupSpotLight(): SpotLightState = remember { SpotLightState() }

/**
 * 为点按开关、选择器等小弹窗列表项加上触屏跟随高光。
 *
 * 它不会消费任何指针事件，也不会改变原有点按或长按行为；调用方可在执行原有动作的同时
 * 驱动 [spotLight]。高光效果需要 Runtime Shader，因此仅在平台支持时才真正采集触点。
 */
@Composable
fun Modifier.popupSpotLightInput(
    spotLight: SpotLightState,
    enabled: Boolean,
    suppressed: () -> Boolean = { false },
): Modifier {
    if (!enabled || !isRuntimeShaderSupported()) return this
    val scope = rememberCoroutineScope()
    // Kept as updated state so the pointerInput block, which restarts only when spotLight changes,
    // still reads the latest suppressed lambda on every event.
    val isSuppressed = rememberUpdatedState(suppressed)
    return this.pointerInput(spotLight) {
        awaitEachGesture {
            // Listening in the Initial pass with requireUnconsumed = false lets the light see a
            // press before children handle it, even one already consumed, so the item's own click
            // handling is untouched.
            val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            // Launched in the composition scope so the gesture loop does not wait on the light
            // call; suppression is checked when the coroutine runs.
            scope.launch { if (!isSuppressed.value()) spotLight.glow(down.position) }
            var event = awaitPointerEvent(pass = PointerEventPass.Initial)
            while (true) {
                val change = event.changes.firstOrNull { it.id == down.id }
                // Only the first pointer is followed; the loop ends once it disappears, lifts or
                // stops being pressed, and other fingers are ignored.
                if (change == null || change.changedToUp() || !change.pressed) break
                scope.launch { if (!isSuppressed.value()) spotLight.follow(change.position) }
                event = awaitPointerEvent(pass = PointerEventPass.Initial)
            }
            // Not gated by suppression, so the light is always put out at the end of the gesture.
            scope.launch { spotLight.extinguish() }
        }
    }
}

/**
 * 监听整个弹窗面板的触点并跟踪一根手指；该手指抬起时，若仍有其他按下的手指，则改为跟踪它。
 *
 * 传入的 [PopupSpotLight] 会随按下、移动和抬起被同步驱动；跟踪的手指消失时熄灭高光。
 */
@Composable
fun Modifier.popupPanelLightInput(
    spotLight: PopupSpotLight,
    enabled: Boolean,
    suppressed: () -> Boolean = { false },
): Modifier {
    if (!enabled || !isRuntimeShaderSupported()) return this
    val isSuppressed = rememberUpdatedState(suppressed)
    return this.pointerInput(spotLight) {
        awaitEachGesture {
            val first = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
            if (!isSuppressed.value()) spotLight.onDown(first.position)
            var tracked = first.id
            while (true) {
                val event = awaitPointerEvent(pass = PointerEventPass.Initial)
                val trackedChange = event.changes.firstOrNull { it.id == tracked }
                // A tracked pointer missing from the event ends the gesture with extinguish rather
                // than onUp.
                if (trackedChange == null) {
                    if (!isSuppressed.value()) spotLight.extinguish()
                    break
                }
                if (!trackedChange.pressed) {
                    // When the tracked finger lifts and another is still down, the first such
                    // pointer takes over. For example, if A lifts while B stays pressed, tracking
                    // moves to B and the light jumps to B's position with no onUp.
                    val handoff = event.changes.firstOrNull { it.pressed && it.id != tracked }
                    if (handoff != null) {
                        tracked = handoff.id
                        if (!isSuppressed.value()) spotLight.onMove(handoff.position)
                    } else {
                        if (!isSuppressed.value()) spotLight.onUp(trackedChange.position)
                        break
                    }
                } else {
                    if (!isSuppressed.value()) spotLight.onMove(trackedChange.position)
                }
            }
        }
    }
}

/** 创建弹窗本身的光源，并在其存续期间运行光源动画，离开组合时取消。 */
@Composable
fun rememberPopupPanelLight(): PopupSpotLight {
    val spotLight = remember { PopupSpotLight() }
    LaunchedEffect(spotLight) {
        // The effect keys on the same instance, so it starts once; leaving composition cancels it
        // and the finally block cancels the light.
        try { spotLight.run() } finally { spotLight.cancel() }
    }
    return spotLight
}

/** 在弹窗面板上绘制聚光高光；光源进度为零时什么也不绘制。 */
fun DrawScope.drawPopupSpotLight(
    shader: RuntimeShader,
    light: PopupSpotLight,
    isDark: Boolean,
    offset: Offset = Offset.Zero,
) {
    val progress = light.progress
    if (progress <= 0f) return
    val profile = SpotLightType.TranslucentLarge1
    SpotLightShader.setUniforms(
        shader = shader,
        x = light.x - offset.x,
        y = light.y - offset.y,
        radius = SpotLightShader.radius(progress, light.extinguishing, profile.endRadius),
        alpha = profile.endIntensity(isDark) * progress,
    )
    drawRect(brush = shader.asBrush(), blendMode = BlendMode.SrcOver)
}

/**
 * 把 COUI 的 Material 描边与跟随触摸的聚光高光组合成同一个修饰符，供弹窗面板复用。
 */
@Composable
fun Modifier.popupMaterialEffect(
    enabled: Boolean,
    spotLight: PopupSpotLight,
    trackTouches: Boolean = true,
    spotLightSuppressed: () -> Boolean = { false },
    spotLightOffset: (() -> Offset)? = null,
): Modifier {
    if (!enabled) return this
    // Created once per composition; null when runtime shaders are unsupported, which also drops
    // the draw step below.
    val shader = remember { if (isRuntimeShaderSupported()) RuntimeShader(SpotLightShader.source) else null }
    val isDark = COUITheme.colorScheme.isDark
    return this
        .materialStroke(
            light = MaterialStrokePresets.popupLight,
            dark = MaterialStrokePresets.popupDark,
            topCornerRadius = PopupCornerRadius,
            bottomCornerRadius = PopupCornerRadius,
            weight = PopupCornerWeight,
        )
        .then(if (trackTouches) Modifier.popupPanelLightInput(spotLight, enabled = true, suppressed = spotLightSuppressed) else Modifier)
        .then(
            if (shader == null) {
                Modifier
            } else {
                Modifier.drawBehind {
                    // The offset lambda is read at draw time, so a changing offset reaches the
                    // shader without recomposing.
                    drawPopupSpotLight(shader, spotLight, isDark, spotLightOffset?.invoke() ?: Offset.Zero)
                }
            },
        )
}
