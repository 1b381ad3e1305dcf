/*
 * Tracks whether the side navigation bar is open and drives a 0..1 progress Animatable toward that
 * state; open, close, toggle and snapTo all set isOpen first, then move the value. applyMode
 * reacts to mode changes. While docked, the last open state is kept in implicitDockedState, so a
 * return to docked can restore it, and a switch to overlay closes the bar unless that memory says
 * open, outside edit mode. Saver keeps only isOpen, so a restored state starts in Overlay with
 * implicitDockedState at -1.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import kotlin.math.abs
import kotlin.math.roundToInt

class SideNavigationBarState(initialOpen: Boolean = false) {

    var isOpen: Boolean by mutableStateOf(initialOpen)
        private set

    private val animatable = Animatable(if (initialOpen) 1f else 0f)

    val progress: Float
        get() = animatable.value

    var mode: SideNavigationBarMode by mutableStateOf(SideNavigationBarMode.Overlay)
        internal set
    private var modeInitialized = false

    // Open state remembered for docked mode: -1 unknown, 0 closed, 1 open.
    internal var implicitDockedState = -1

    suspend fun open() {
        animateTo(true)
    }

    suspend fun close() {
        animateTo(false)
    }

    suspend fun toggle() {
        animateTo(!isOpen)
    }

    suspend fun snapTo(open: Boolean) {
        updateOpen(open)
        animatable.snapTo(if (open) 1f else 0f)
    }

    /**
     * isOpen changes before any animation, so readers see the target state at once. The docked
     * memory is written only while the mode is Docked.
     */
    private fun updateOpen(open: Boolean) {
        isOpen = open
        if (mode == SideNavigationBarMode.Docked) {
            implicitDockedState = if (open) 1 else 0
        }
    }

    private suspend fun animateTo(open: Boolean) {
        updateOpen(open)
        val target = if (open) 1f else 0f
        val distance = abs(target - animatable.value)
        // Already at the target, so there is nothing to animate.
        if (distance == 0f) return

        // Longer moves last longer: distance 1 gives 256*2=512ms and distance 0.5 gives 384ms,
        // with a cap of 600ms.
        val durationMillis = (SETTLE_BASE_DURATION_MILLIS * (1f + distance))
            .roundToInt()
            .coerceAtMost(SETTLE_MAX_DURATION_MILLIS)

        animatable.animateTo(
            targetValue = target,
            animationSpec = tween(
                durationMillis = durationMillis,
                easing = SideNavigationBarDefaults.SettleEasing,
            ),
        )
    }

    internal suspend fun applyMode(newMode: SideNavigationBarMode, editMode: Boolean) {
        // The first call only adopts the mode and snaps nothing, so the initial open state stays
        // as constructed.
        if (modeInitialized && mode != newMode) {
            if (newMode == SideNavigationBarMode.Overlay) {
                if (!editMode && implicitDockedState != 1 && isOpen) {
                    isOpen = false
                    animatable.snapTo(0f)
                }
            } else {
                // In edit mode, entering docked records the current open state instead of forcing
                // the remembered one.
                if (editMode) {
                    implicitDockedState = if (isOpen) 1 else 0
                } else when {
                    implicitDockedState == 0 && isOpen -> {
                        isOpen = false
                        animatable.snapTo(0f)
                    }
                    implicitDockedState == 1 && !isOpen -> {
                        isOpen = true
                        animatable.snapTo(1f)
                    }
                }
            }
        }
        mode = newMode
        modeInitialized = true
        // The first time the bar is docked with no memory, the memory is seeded from the current
        // isOpen.
        if (mode == SideNavigationBarMode.Docked && implicitDockedState == -1) {
            implicitDockedState = if (isOpen) 1 else 0
        }
    }

    companion object {
        private const val SETTLE_BASE_DURATION_MILLIS = 256
        private const val SETTLE_MAX_DURATION_MILLIS = 600

        val Saver: Saver<SideNavigationBarState, Boolean> = Saver(
            save = { it.isOpen },
            restore = { SideNavigationBarState(it) },
        )
    }
}
