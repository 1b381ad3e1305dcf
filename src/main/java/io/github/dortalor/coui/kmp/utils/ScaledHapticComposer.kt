package io.github.dortalor.coui.kmp.utils

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager

/**
 * Plays a [CouiHapticEffect] at a chosen strength through the platform's vibration primitives.
 * [create] gives null where primitives cannot be composed, so callers keep the fixed-strength
 * feedback constants there.
 */
internal class ScaledHapticComposer private constructor(private val vibrator: Vibrator) {

    /** Plays [effect] with [scale], clamped to 0..1, as the primitive's strength. */
    fun play(effect: CouiHapticEffect, scale: Float) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val primitive = when (effect) {
            CouiHapticEffect.Switch, CouiHapticEffect.Click, CouiHapticEffect.LongVibrate,
            CouiHapticEffect.ShortTripleVibrate -> VibrationEffect.Composition.PRIMITIVE_CLICK
            else -> VibrationEffect.Composition.PRIMITIVE_TICK
        }
        val composition = VibrationEffect.startComposition()
        // The triple effect is three clicks in a row; every other effect is a single primitive.
        repeat(if (effect == CouiHapticEffect.ShortTripleVibrate) 3 else 1) {
            composition.addPrimitive(primitive, scale.coerceIn(0f, 1f))
        }
        vibrator.vibrate(composition.compose())
    }

    companion object {
        /**
         * Null below Android 11, without the vibrate permission, without a vibrator, or when the
         * click and tick primitives are not supported.
         */
        fun create(context: Context): ScaledHapticComposer? {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return null
            if (context.checkSelfPermission(Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
                return null
            }
            val vibrator = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                context.getSystemService(VibratorManager::class.java)?.defaultVibrator
            } else {
                context.getSystemService(Vibrator::class.java)
            } ?: return null
            if (!vibrator.hasVibrator()) return null
            val supported = vibrator.areAllPrimitivesSupported(
                VibrationEffect.Composition.PRIMITIVE_CLICK,
                VibrationEffect.Composition.PRIMITIVE_TICK,
            )
            return if (supported) ScaledHapticComposer(vibrator) else null
        }
    }
}
