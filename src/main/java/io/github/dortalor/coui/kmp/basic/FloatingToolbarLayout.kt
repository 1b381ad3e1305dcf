package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.SpringSpec
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import io.github.dortalor.coui.kmp.effect.TouchMotion
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import kotlin.math.max

/** Opens and closes the gap between a group's items while they change. */
internal val FloatingToolbarGapSpec: SpringSpec<Float> = TouchMotion.spring(0.3f, 0f, 0.001f)

/** Slides and scales a group's items between the old and the new set. */
internal val FloatingToolbarItemSpring: SpringSpec<Float> = TouchMotion.spring(0.35f, 0.1f, 0.001f)

/** Moves a whole group to its new place when groups are added or removed. */
internal val FloatingToolbarHorizontalSpring: SpringSpec<Float> = TouchMotion.spring(0.55f, 0.35f, 0.5f)

/**
 * How the toolbar's groups share the row: [SpaceBetween] puts the first group at the start, the
 * last at the end and spreads the others evenly between; [Center] packs them in the middle.
 */
enum class FloatingToolbarGroupArrangement {
    SpaceBetween,
    Center,
}

/** A measured group and the slot width it was given. */
internal class FloatingToolbarMeasuredGroup(val placeable: Placeable, val allotted: Int)

/**
 * Measures the groups side by side: each gets an equal share of [availableWidth] after the
 * spacing, but at least [minWidthPx].
 */
internal fun measureFloatingToolbarGroups(
    normalMeasurables: List<Measurable>,
    availableWidth: Int,
    spacingPx: Int,
    minWidthPx: Int,
): List<FloatingToolbarMeasuredGroup> {
    if (normalMeasurables.isEmpty()) return emptyList()
    val count = normalMeasurables.size
    val allotted = max(minWidthPx, (availableWidth - spacingPx * (count - 1)) / count)
    return normalMeasurables.map { measurable ->
        FloatingToolbarMeasuredGroup(measurable.measure(Constraints(maxWidth = max(0, allotted))), allotted)
    }
}

/** The x of each group, from [leftPadding], laid out by [arrangement]. */
internal fun floatingToolbarGroupPositions(
    groupWidths: List<Int>,
    leftPadding: Int,
    availableWidth: Int,
    spacingPx: Int,
    arrangement: FloatingToolbarGroupArrangement,
): List<Int> {
    val count = groupWidths.size
    if (count == 0) return emptyList()
    val total = groupWidths.sum()
    val gap = when {
        arrangement == FloatingToolbarGroupArrangement.SpaceBetween && count > 1 ->
            max(spacingPx, (availableWidth - total) / (count - 1))
        else -> spacingPx
    }
    val used = total + gap * (count - 1)
    var x = leftPadding + if (count == 1 || arrangement == FloatingToolbarGroupArrangement.Center) {
        (availableWidth - used) / 2
    } else {
        0
    }
    return groupWidths.map { width -> x.also { x += width + gap } }
}

/**
 * How many leading items fit in [maxWidth] with [spacingPx] between them. When not all of them
 * fit, or there are more than [maxVisible], the overflow button takes the last place.
 */
internal fun floatingToolbarShownCount(
    widths: IntArray,
    overflowWidth: Int,
    spacingPx: Int,
    maxWidth: Long,
    maxVisible: Int,
): Int {
    fun rowWidth(count: Int): Long =
        if (count == 0) 0L else (0 until count).sumOf { widths[it].toLong() } + spacingPx.toLong() * (count - 1)
    if (widths.size <= maxVisible && rowWidth(widths.size) <= maxWidth) return widths.size
    var shown = minOf(widths.size, maxVisible - 1).coerceAtLeast(0)
    while (shown > 0 && rowWidth(shown) + spacingPx + overflowWidth > maxWidth) shown--
    return shown
}

/**
 * Corner weight for the toolbar's edge shader: circular corners without squircles, otherwise the
 * capsule weight when [radius] fully rounds the shorter side and the G2 weight when it does not.
 */
internal fun floatingToolbarCornerWeight(radius: Float, width: Float, height: Float, squircleEnabled: Boolean): Float = when {
    !squircleEnabled -> COUIRoundCorner.CircularWeight
    radius >= minOf(width, height) / 2f -> COUIRoundCorner.CapsuleWeight
    else -> COUIRoundCorner.DefaultG2Weight
}
