/*
 * Animates the outer value to target, using the fast spring when pressed and the slow spring
 * otherwise.
 */
package io.github.dortalor.coui.kmp.basic

internal suspend fun LockLightEffectState.animateOuter(target: Float, pressed: Boolean) {
    outer.animateTo(target, if (pressed) LightSpringFast else LightSpringSlow)
}
