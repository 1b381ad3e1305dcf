package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.staticCompositionLocalOf
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * The value is null when nothing provides it, so readers must handle its absence.
 */
internal val LocalSearchBarIconExpand = staticCompositionLocalOf<SearchBarIconExpand?> { null }

/** Blur for the capsule icons: none at either end of the expand, peaking at progress 0.5. */
internal fun iconExpandCapsuleBlurPx(progress: Float): Float =
    maxOf(1f - abs(1f - progress - 0.5f) * 2f, 0f) * IconExpandBlurPx

/** Blur for the action icons, fading linearly to none at full progress. */
internal fun iconExpandActionBlurPx(progress: Float): Float =
    maxOf(1f - progress, 0f) * IconExpandBlurPx

/** The capsule width, linear from `height` to the full width, never below `height`. */
internal fun iconExpandCapsuleWidth(height: Float, fullWidth: Float, progress: Float): Float =
    maxOf(height, height + (fullWidth - height) * progress)

/** The trigger icon's measure-time width: grows with progress by up to [shrinkPx]; the shrunk width is used
 * instead when it is positive and within [EditFrameSnapThresholdPx] of the current width. */
internal fun searchBarEditFrameMeasureWidth(currentWidth: Int, shrinkPx: Int, progress: Float): Int {
    // A zero or negative shrink leaves the width unchanged.
    if (shrinkPx <= 0) return currentWidth
    // With width 100, shrink 40 and progress 0.5, width is 120. The shrunk width is then 80,
    // within 30 of 100, so 80 is returned.
    val width = currentWidth + (shrinkPx * progress).roundToInt()
    val shrunkWidth = width - shrinkPx
    // At progress 0 the shrunk width is currentWidth minus shrinkPx. Any shrink under 30 px that
    // leaves a positive width therefore snaps.
    return if (shrunkWidth > 0 && abs(currentWidth - shrunkWidth) < EditFrameSnapThresholdPx) {
        shrunkWidth
    } else {
        width
    }
}

/** Pop-scale for the action icons, from [IconExpandActionInitScale] up to 1; zero up to
 * [IconExpandActionHiddenProgress]. */
internal fun iconExpandActionScale(progress: Float): Float =
    if (progress <= IconExpandActionHiddenProgress) 0f
    else IconExpandActionInitScale + (1f - IconExpandActionInitScale) * progress

/**
 * Just past the 0.05 threshold the alpha jumps from 0 to that progress, then follows progress,
 * capped at 1.
 */
internal fun iconExpandActionAlpha(progress: Float): Float =
    if (progress <= IconExpandActionHiddenProgress) 0f else progress.coerceIn(0f, 1f)

/** The capsule info used by the metaball neck; null when none is provided. */
internal val LocalSearchBarCapsuleInfo = staticCompositionLocalOf<SearchBarCapsuleInfo?> { null }

/** The action icon's scale at the start of the expand. */
private const val IconExpandActionInitScale = 0.6f

/** At or below it the action icons are hidden (scale and alpha 0). */
private const val IconExpandActionHiddenProgress = 0.05f

/** The largest blur radius in px used by the icon expand. */
private const val IconExpandBlurPx = 30f

/** Snap distance in px for the edit frame's shrunk width. */
private const val EditFrameSnapThresholdPx = 30
