/*
 * Animates back-gesture progress back to zero, choosing the animatable and spec by whether a
 * dropdown item is expanded.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

internal suspend fun resetBackProgress(
    backExpandProgress: Animatable<Float, AnimationVector1D>,
    backEnterProgress: Animatable<Float, AnimationVector1D>,
    expandedItem: MutableState<DropdownItem?>,
) {
    // This matches BackProgressCollector's choice: a non-null expandedItem means the expand
    // progress was being driven, so only it is reset, with SubMenuSpring.
    if (expandedItem.value != null) backExpandProgress.animateTo(0f, SubMenuSpring)
    else backEnterProgress.animateTo(0f, ListPopupDefaults.resetAnimationSpec)
}

internal suspend fun Animatable<Float, AnimationVector1D>.animateBackProgressReset() {
    animateTo(
        targetValue = 0f,
        animationSpec = ListPopupDefaults.resetAnimationSpec
    )
}
