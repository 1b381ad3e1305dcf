package io.github.dortalor.coui.kmp.layout

import kotlin.ranges.coerceAtLeast

/**
 * Vertical geometry for the sheet panel. Centered mode keeps [bottomMarginPx] below the panel and
 * splits the remaining free space; otherwise the panel extends to the window bottom. A collapsed
 * panel stays [peekPx] visible.
 *
 * @param windowHeightPx the full window height.
 * @param topInsetPx     top region the panel slides beneath.
 */
internal class SheetGeometry(
    val centered: Boolean,
    val handlePanel: Boolean,
    val landscape: Boolean,
    val windowHeightPx: Float,
    val topInsetPx: Float,
    val bottomMarginPx: Float,
    val peekPx: Float,
    val pullUpMaxPx: Float,
) {
    /** vertical space available (between the top inset and the window bottom). */
    val containerPx: Float get() = (windowHeightPx - topInsetPx).coerceAtLeast(0f)

    /** max panel height — the [containerPx]. */
    val maxHeightPx: Float get() = containerPx

    /**
     * A handle panel always takes the full available height, ignoring the measured size.
     */
    fun panelHeightPx(measuredPx: Int): Float = if (handlePanel) maxHeightPx else measuredPx.toFloat()

    /** The slide travel of the panel; the full window height while the panel is unmeasured. */
    fun travelPx(heightPx: Float): Float = when {
        // An unmeasured panel (height zero or less) travels the whole window height.
        heightPx <= 0f -> windowHeightPx
        // A non-centered panel reaches the window bottom, so its travel equals its height.
        !centered -> heightPx
        else -> windowHeightPx - topInsetPx - topSpacePx(heightPx)
    }

    /** Empty space above the panel. */
    fun topSpacePx(heightPx: Float): Float = when {
        // Free space left after the bottom margin is split evenly; e.g. window 1000, inset 100,
        // margin 40, height 500 gives (1000-100-40-500)/2 = 180, and travel 720.
        centered -> ((windowHeightPx - topInsetPx - bottomMarginPx - heightPx) / 2f).coerceAtLeast(0f)
        else -> (windowHeightPx - topInsetPx - heightPx).coerceAtLeast(0f)
    }

    /** Maximum pull-up distance, limited by [pullUpMaxPx] and the space above the panel. */
    fun maxPullUpPx(heightPx: Float): Float = when {
        // An unmeasured panel cannot be pulled up.
        heightPx <= 0f -> 0f
        else -> minOf(pullUpMaxPx, topSpacePx(heightPx))
    }

    /** Where the panel sits at [PanelState.expanded]. */
    fun expandedOffset(): Float = 0f

    // Offset that leaves HalfExpandedRatio of the window height visible.
    fun halfOffset(heightPx: Float): Float = (heightPx - windowHeightPx * HalfExpandedRatio).coerceAtLeast(0f)

    /** Where the panel sits at [PanelState.collapsed] = slide travel minus the peek. */
    fun collapsedOffset(heightPx: Float): Float = (travelPx(heightPx) - peekPx).coerceAtLeast(0f)

    /**
     * Any state other than half-expanded or collapsed maps to offset 0.
     */
    fun offsetFor(state: Int, heightPx: Float): Float = when (state) {
        PanelState.halfExpanded -> halfOffset(heightPx)
        PanelState.collapsed -> collapsedOffset(heightPx)
        else -> 0f
    }
}

/** Keeps a drag offset between the pull-up limit above expanded and the full window height below. */
internal fun clampOffset(geometry: SheetGeometry, offset: Float): Float =
    offset.coerceIn(-geometry.pullUpMaxPx, geometry.windowHeightPx)
