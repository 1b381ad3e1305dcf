/*
 * Animates the state's inner value to target with the LightSpringFast spring.
 */
package io.github.dortalor.coui.kmp.basic

internal suspend fun LockLightEffectState.animateInner(target: Float) {
    inner.animateTo(target, LightSpringFast)
}
