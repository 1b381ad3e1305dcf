package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Stable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.listSaver

/**
 * Snapshot state for [TopAppBar] collapse and overlap behavior.
 *
 * @param initialHeightOffsetLimit Initial minimum height offset; use a negative value for a
 * bar that can collapse by that amount.
 * @param initialHeightOffset Initial height offset for the bar.
 * @param initialContentOffset Initial content offset for the bar.
 */
@Stable
class TopAppBarState(
    initialHeightOffsetLimit: Float,
    initialHeightOffset: Float,
    initialContentOffset: Float,
) {
    /** Lower bound of [heightOffset]. */
    var heightOffsetLimit: Float = initialHeightOffsetLimit

    /**
     * NaN means no follow offset is set, and displayedHeightOffset then uses heightOffset.
     */
    private val followOffsetState = mutableFloatStateOf(Float.NaN)

    private val contentOffsetState = mutableFloatStateOf(initialContentOffset)
    private var _heightOffset = mutableFloatStateOf(initialHeightOffset)

    /**
     * followOffset is not saved, so a restored state starts with it NaN.
     */
    companion object {
        /** Saver for persisting [TopAppBarState]. */
        val Saver: Saver<TopAppBarState, *> = listSaver(
            save = { listOf(it.heightOffsetLimit, it.heightOffset, it.contentOffset) },
            restore = {
                TopAppBarState(
                    initialHeightOffsetLimit = it[0],
                    initialHeightOffset = it[1],
                    initialContentOffset = it[2],
                )
            },
        )
    }

    /** Offset shown in place of [heightOffset] while it is not NaN. */
    internal var followOffset: Float
        get() = followOffsetState.floatValue
        set(value) { followOffsetState.floatValue = value }

    /** Height offset, kept between [heightOffsetLimit] and 0. */
    var heightOffset: Float
        get() = _heightOffset.floatValue
        set(newOffset) {
            // heightOffsetLimit must not be positive, or this clamp range is empty and coerceIn
            // throws. Changing the limit later does not re-clamp the stored offset.
            _heightOffset.floatValue = newOffset.coerceIn(minimumValue = heightOffsetLimit, maximumValue = 0f)
        }

    /** Height offset to display: [followOffset] when set, otherwise [heightOffset]. */
    val displayedHeightOffset: Float
        get() {
            val pending = followOffset
            return if (pending.isNaN()) {
                heightOffset
            } else {
                // A pending follow offset gets the same clamp as heightOffset. It also needs a
                // non-positive limit.
                pending.coerceIn(minimumValue = heightOffsetLimit, maximumValue = 0f)
            }
        }

    /** Vertical content offset. */
    var contentOffset: Float
        get() = contentOffsetState.floatValue
        set(value) { contentOffsetState.floatValue = value }

    /**
     * A value representing the fraction that the bar is collapsed by, between 0 and 1 inclusive.
     *
     * The fraction is calculated as `heightOffset / heightOffsetLimit`, and reaches `1` when
     * the bar is fully collapsed based on the specified [heightOffsetLimit].
     */
    val collapsedFraction: Float
        get() =
            if (heightOffsetLimit != 0f) {
                // Both values are zero or negative. For example, limit -200 and offset -50 give
                // 0.25.
                heightOffset / heightOffsetLimit
            } else {
                // A zero limit means the bar cannot collapse, and returning 0 avoids dividing by
                // zero.
                0f
            }

    /**
     * A value representing if the content is overlapping the bar, between 0 and 1 inclusive.
     *
     * The fraction is calculated as `1 - (heightOffsetLimit - contentOffset) /
     * heightOffsetLimit`.
     */
    val overlappedFraction: Float
        get() =
            if (heightOffsetLimit != 0f) {
                // Example with limit -200 and contentOffset -50: -200 - (-50) = -150, and -150 /
                // -200 = 0.75, so the result is 0.25.
                1 - ((heightOffsetLimit - contentOffset).coerceIn(minimumValue = heightOffsetLimit, maximumValue = 0f) /
                    heightOffsetLimit)
            } else {
                0f
            }
}
