/*
 * Turns each CouiHapticEffect into an ordered chain of View haptic feedback constants and plays
 * the first one the view accepts. Vendor-specific constants lead each chain, and every chain ends
 * with an AOSP_ constant as the last resort. rememberCouiHaptic gives composables a callback bound
 * to the current LocalView, and performScrollEdgeHaptic reaches the same path from a modifier
 * node. For two effects, the lead constant also depends on a vendor feature that is probed once by
 * reflection.
 */
package io.github.dortalor.coui.kmp.utils

import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.platform.LocalView

private const val AOSP_CLOCK_TICK = 4
private const val AOSP_CONTEXT_CLICK = 6
private const val AOSP_KEYBOARD_TAP = 3
private const val AOSP_LONG_PRESS = 0
private const val AOSP_REJECT = 17
private const val EDGE_SQUEEZE = 14
private const val OPLUS_EDGE_LIST_VIBRATE = 307
private const val OPLUS_EDGE_SHORT_VIBRATE = 306
private const val OPLUS_GRANULAR_SHORT_VIBRATE = 302
private const val OPLUS_GRANULAR_SHORT_VIBRATE_SYNC = 308
private const val OPLUS_KEYBOARD_TOUCH_FEEDBACK = 301
private const val OPLUS_LONG_VIBRATE = 300
private const val OPLUS_SHORT_TRIPLE_VIBRATE = 304
private const val OPLUS_STEPPING_SHORT_VIBRATE = 305

@Composable
fun rememberCouiHaptic(): (CouiHapticEffect) -> Unit {
    val view = LocalView.current
    // Keyed on the view, so recompositions get the same lambda until the view changes.
    return remember(view) { { effect -> performCouiHaptic(view, effect) } }
}

/** Plays [CouiHapticEffect.ScrollEdge] on this node's view, when an overscroll reaches an edge. */
internal fun CompositionLocalConsumerModifierNode.performScrollEdgeHaptic() {
    performCouiHaptic(currentValueOf(LocalView), CouiHapticEffect.ScrollEdge)
}

private fun performCouiHaptic(
    view: View,
    effect: CouiHapticEffect,
) {
    // Try each constant in order until one is accepted by the device.
    for (constant in hapticChain(effect)) {
        // performHapticFeedback returns false when the view does not perform the constant, so for
        // Click a rejected 302 moves on to 6; if no constant is accepted, nothing plays.
        if (view.performHapticFeedback(constant)) break
    }
}

/**
 * With no else branch this when must be exhaustive, so a new CouiHapticEffect value will not
 * compile until it gets a chain here.
 */
private fun hapticChain(effect: CouiHapticEffect): IntArray = when (effect) {
    CouiHapticEffect.Switch, CouiHapticEffect.Click -> intArrayOf(
        OPLUS_GRANULAR_SHORT_VIBRATE,
        AOSP_CONTEXT_CLICK,
    )
    CouiHapticEffect.KeyboardTouch -> {
        val base = if (isLinearMotorVersion) {
            OPLUS_GRANULAR_SHORT_VIBRATE
        } else {
            OPLUS_KEYBOARD_TOUCH_FEEDBACK
        }
        intArrayOf(base, AOSP_KEYBOARD_TAP)
    }
    CouiHapticEffect.LongVibrate -> intArrayOf(OPLUS_LONG_VIBRATE, rejectFallback())
    CouiHapticEffect.ShortTripleVibrate -> {
        val base = if (isLinearMotorVersion) {
            OPLUS_SHORT_TRIPLE_VIBRATE
        } else {
            OPLUS_LONG_VIBRATE
        }
        intArrayOf(base, rejectFallback())
    }
    CouiHapticEffect.SteppingShort -> intArrayOf(
        OPLUS_STEPPING_SHORT_VIBRATE,
        AOSP_CLOCK_TICK,
    )
    CouiHapticEffect.Strength -> intArrayOf(
        OPLUS_GRANULAR_SHORT_VIBRATE_SYNC,
        OPLUS_GRANULAR_SHORT_VIBRATE,
        AOSP_CLOCK_TICK,
    )
    CouiHapticEffect.EdgeShort -> intArrayOf(
        OPLUS_EDGE_SHORT_VIBRATE,
        AOSP_CONTEXT_CLICK,
    )
    CouiHapticEffect.EdgeSqueeze -> intArrayOf(
        EDGE_SQUEEZE,
        AOSP_CONTEXT_CLICK,
    )
    CouiHapticEffect.ScrollEdge -> intArrayOf(
        OPLUS_EDGE_LIST_VIBRATE,
        AOSP_CLOCK_TICK,
    )
}

private fun rejectFallback(): Int = AOSP_REJECT

/**
 * Computed once, on first use, and then cached for the process.
 */
private val isLinearMotorVersion: Boolean by lazy {
    try {
        val featureConfigManagerClass = Class.forName("com.oplus.content.OplusFeatureConfigManager")
        val instance = featureConfigManagerClass.getMethod("getInstance").invoke(null)
        // A null or non-Boolean result counts as false.
        featureConfigManagerClass.getMethod("hasFeature", String::class.java)
            .invoke(instance, "oplus.software.vibrator_lmvibrator") as? Boolean ?: false
    } catch (e: Throwable) {
        false
    }
}
