package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val HintTranslateEasing = CubicBezierEasing(0.30f, 0.00f, 0.20f, 1.00f)
private val HintFadeEasing = CubicBezierEasing(0.33f, 0.00f, 0.67f, 1.00f)

private fun hintEnterLayer(
    rowTop: Float,
    anim: Animatable<Float, AnimationVector1D>,
    sizeState: MutableIntState,
    scope: GraphicsLayerScope,
) {
    // Offset from rowTop that centers this layer within sizeState's height; e.g. rowTop 10,
    // sizeState 60, height 40 gives 20.
    val targetDistance = rowTop + (sizeState.intValue - scope.size.height) / 2f
    val p = anim.value
    // At p=0 there is no offset and full alpha; at p=1 the layer sits fully raised and invisible.
    scope.translationY = -targetDistance * HintTranslateEasing.transform(p)
    scope.alpha = 1f - HintFadeEasing.transform(p)
}

private fun hintExitLayer(
    rowTop: Float,
    anim: Animatable<Float, AnimationVector1D>,
    sizeState: MutableIntState,
    scope: GraphicsLayerScope,
) {
    val targetDistance = rowTop + (sizeState.intValue - scope.size.height) / 2f
    val p = anim.value
    // Mirrors enter: starts lowered and transparent, settling at zero offset and full alpha at
    // p=1.
    scope.translationY = targetDistance * (1f - HintTranslateEasing.transform(p))
    scope.alpha = HintFadeEasing.transform(p)
}

fun Modifier.searchBarLift(expanded: Boolean, targetTop: Dp = 0.dp): Modifier =
    this.then(SearchBarLiftElement(expanded, targetTop))
