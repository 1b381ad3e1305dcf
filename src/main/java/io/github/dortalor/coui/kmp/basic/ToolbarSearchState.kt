package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Rect
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Controls an inline AppBar search affordance: the expanded flag plus the icon and toolbar
 * progress animations used while switching between the toolbar and the search field.
 */
class ToolbarSearchState(initiallyExpanded: Boolean = false) {
  var expanded by mutableStateOf(initiallyExpanded)
    internal set

  /**
   * Starts at the end matching the flag, so a restored expanded state shows without animating.
   */
  internal val iconExpandProgress = Animatable(if (initiallyExpanded) 1f else 0f)
  internal val toolbarProgress = Animatable(if (initiallyExpanded) 1f else 0f)

  /** Final scale of the toolbar at the end of its progress. */
  internal var toolbarScaleEnd by mutableFloatStateOf(ExpandToolbarEndScale)

  /** When set, the toolbar progress uses the plain expand/collapse springs. */
  internal var fade by mutableStateOf(false)

  /** Icon's bounds in the root coordinates. */
  internal var entryBoundsInRoot by mutableStateOf(Rect.Zero)

  /** x (px) center of the icon, or NaN when its bounds are empty. */
  internal val entryCenterXPx: Float
    get() = if (entryBoundsInRoot.isEmpty) Float.NaN else entryBoundsInRoot.center.x

  /** Visible while expanded or while the icon progress is not yet back at zero. */
  internal val barVisible: Boolean
    get() = expanded || iconExpandProgress.value != 0f

  /**
   * Clamped so progress outside 0..1 still gives a valid alpha: 1 at progress 0, 0 at progress 1.
   */
  internal fun toolbarAlpha(): Float = (1f - toolbarProgress.value).coerceIn(0f, 1f)

  val toolbarTitleAlpha: Float
    get() = toolbarAlpha()

  /** Interpolates from 1 towards [toolbarScaleEnd] as the toolbar progress goes to 1. */
  internal fun toolbarScale(): Float =
    toolbarScaleEnd + (1f - toolbarScaleEnd) * (1f - toolbarProgress.value)

  fun expand() {
    expanded = true
  }

  fun collapse() {
    expanded = false
  }

  /**
   * If a collapse is still running and has not passed [InterruptCollapseProgress],
   * snaps the icon to collapsed and stops the toolbar animation.
   */
  internal suspend fun onEntryDownWhileInvisible() {
    // Interrupts only a collapse still in progress and not past the threshold; an expanded state
    // or a finished or nearly finished collapse is left alone.
    if (expanded || !iconExpandProgress.isRunning || iconExpandProgress.value > InterruptCollapseProgress) {
      return
    }
    iconExpandProgress.snapTo(0f)
    toolbarProgress.stop()
  }

  /** Animates the icon and toolbar progress towards [expanded]. */
  internal suspend fun animateTo(expanded: Boolean) = coroutineScope {
    // Read once so both launched animations use the same spring choice even if fade changes while
    // they run.
    val fadeOnly = fade
    if (expanded) {
      toolbarScaleEnd = ExpandToolbarEndScale
      launch { iconExpandProgress.animateTo(1f, ExpandSpring) }
      launch { toolbarProgress.animateTo(1f, if (fadeOnly) ExpandSpring else ExpandToolbarSpring) }
    } else {
      // Set before the animations start, so the toolbar scale is computed against the collapse end
      // value for the whole run.
      toolbarScaleEnd = CollapseToolbarInitScale
      launch { iconExpandProgress.animateTo(0f, CollapseSpring) }
      launch { toolbarProgress.animateTo(0f, if (fadeOnly) CollapseSpring else CollapseToolbarSpring) }
    }
  }

  companion object {
    /**
     * Only the expanded flag survives; scale end, fade and icon bounds return to their defaults.
     */
    val Saver: Saver<ToolbarSearchState, Boolean> = Saver(
      save = { it.expanded },
      restore = { restored -> ToolbarSearchState(restored) }
    )
  }
}
