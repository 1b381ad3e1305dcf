/*
 * Defines a key dot's press animation as a suspend function of a coroutine scope.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.tween

import kotlinx.coroutines.CoroutineScope

/**
 * Snapping to 1 first makes each press grow from 1 to 2.15 over 100 ms, whatever scale was left.
 */
private class PressKeyAnimation(private val key: NumericKeyDotState) : suspend (CoroutineScope) -> Unit { override suspend fun invoke(scope: CoroutineScope) { key.normalScale.snapTo(1f); key.normalScale.animateTo(2.15f, tween(durationMillis = 100, delayMillis = 0, easing = KeyCouiOutEase)) } }
