package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState

import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults

private suspend fun resetBackProgress(
    backExpandProgress: Animatable<Float, AnimationVector1D>,
    backEnterProgress: Animatable<Float, AnimationVector1D>,
    expandedItem: MutableState<DropdownItem?>,
) {
    // Resets the same progress that BackProgressCollector drove, so both must pick the target the
    // same way.
    if (expandedItem.value != null) backExpandProgress.animateTo(0f, SubMenuSpring)
    else backEnterProgress.animateTo(0f, ListPopupDefaults.resetAnimationSpec)
}
