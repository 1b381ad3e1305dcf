/*
 * Tracks whether a top app bar search is active, along with two animated values: the
 * expand/collapse transition and the results panel. Its derived getters turn those values into
 * content alpha and visibility flags, and only code in this module can flip isActive.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Imperative state holder for a search field inside a top app bar. */
@Stable
class TopAppBarSearchState(active: Boolean) {
    var isActive by mutableStateOf(active)
        internal set

    /**
     * Both animatables start at 1 when built active and at 0 otherwise, so a state created active
     * shows no entry animation.
     */
    internal val transition = Animatable(if (active) 1f else 0f)
    internal val results = Animatable(if (active) 1f else 0f)

    /** 0 is inactive, 1 is fully active. */
    val progress: Float get() = transition.value

    /** 1 is visible, 0 is hidden. */
    val resultsProgress: Float get() = results.value

    val contentAlpha: Float
        get() {
            val linear = (1f - transition.value).coerceIn(0f, 1f)
            // While active, the linear fade is cubed so content vanishes sooner: at progress 0.5,
            // alpha is 0.125 when active but 0.5 when inactive.
            return if (isActive) linear * linear * linear else linear
        }

    val isContentVisible: Boolean by derivedStateOf {
        contentAlpha > 0f
    }

    /**
     * The results stay visible after deactivation until the results animation reaches 0.
     */
    val isResultsVisible: Boolean by derivedStateOf {
        isActive || results.value > 0f
    }
}
