/*
 * Holds the animation specs and distances that the search transition reads. The transition and
 * results-enter specs pass identical arguments to TouchMotion.spring, while the results-exit spec
 * differs only in its first argument.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.runtime.Stable
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.effect.TouchMotion

/** Shared tuning values for the search expand/collapse transition. */
@Stable
object TopAppBarSearchDefaults {
    val TransitionSpec: AnimationSpec<Float> = TouchMotion.spring(0.35f, 0f, 0.001f)
    val ResultsEnterSpec: AnimationSpec<Float> = TouchMotion.spring(0.35f, 0f, 0.001f)
    val ResultsExitSpec: AnimationSpec<Float> = TouchMotion.spring(0.1f, 0f, 0.001f)
    val ResultsOffset: Dp = 108.dp
    val TitleTravel: Dp = 57.dp
    val TitleEndScale: Float = 0.8f
}
