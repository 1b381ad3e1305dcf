/*
 * Holds the mutable state of a floating navigation bar: item handles with their hit bounds,
 * animatables for the menu capsule, the slot, reordering and the expansion, plus plain layout
 * inputs such as available width, slot size and RTL. The methods read this state to hit-test a
 * pointer position, pick the current or large-icon item, and place the expansion rect. Until
 * `initialized` is true, positions come from `targets` instead of the animatables. The expansion's
 * alpha comes from how much of its area the menu capsule covers.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import kotlin.math.max
import kotlin.math.min

class FloatingNavigationBarState {
    /**
     * Index-aligned with `itemBounds` and `largeIconBounds`, and a null entry is returned as is by
     * the lookups.
     */
    var items: List<FloatingNavigationItemHandle?> = emptyList()
    var itemBounds: List<Rect> = emptyList()
    var largeIconBounds by mutableStateOf<List<Rect?>>(emptyList())
    var slideTarget by mutableStateOf<FloatingNavigationItemHandle?>(null)
    var capsuleTargetWidth by mutableIntStateOf(0)
    var targets by mutableStateOf<FloatingNavigationBarTargets?>(null)
    var initialized by mutableStateOf(false)
    /**
     * Starts at -1, a value no real list size can equal.
     */
    var lastItemCount = -1
    var reorderToken by mutableIntStateOf(0)
    val reorderProgress = Animatable(1f, 0.001f)
    /**
     * The second argument is the visibility threshold, so these position animations settle within
     * half a unit while the scale and progress use 0.001.
     */
    val menuLeft = Animatable(0f, 0.5f)
    val menuWidth = Animatable(0f, 0.5f)
    val slotLeft = Animatable(0f, 0.5f)
    val expansionScale = Animatable(FloatingNavigationBarDefaults.ExpansionHiddenScale, 0.001f)
    var capsuleRect = Rect.Zero
    var expansionSize = Size.Zero
    var expansionStarted = false
    var rtl = false
    var availableWidth = 0
    var slotSize = 0f
    var slotTop = 0f
    var reorderPending = false

    // Hit-tests both the regular item bounds and the optional large-icon bounds.
    fun itemAt(position: Offset): FloatingNavigationItemHandle? {
        // Only indexes present in `itemBounds` are tested, and the first match wins where bounds
        // overlap.
        itemBounds.forEachIndexed { index, bounds ->
            val largeIconBounds = largeIconBounds.getOrNull(index)
            if (bounds.containsInclusive(position) || largeIconBounds?.containsInclusive(position) == true) {
                return items.getOrNull(index)
            }
        }
        return null
    }

    fun largeIconItem(): FloatingNavigationItemHandle? {
        // With no non-null entry, `indexOfFirst` gives -1 and `getOrNull(-1)` returns null.
        val index = largeIconBounds.indexOfFirst { bounds -> bounds != null }
        return items.getOrNull(index)
    }

    /**
     * A pending `slideTarget` takes precedence over the item whose `selected` flag is set.
     */
    fun currentSelection(): FloatingNavigationItemHandle? = slideTarget ?: items.firstOrNull { item -> item?.selected == true }

    // Rect of the expansion, centered on the slot and scaled by [scale]; mirrored for RTL.
    fun expansionRect(scale: Float): Rect {
        // An unmeasured expansion yields `Rect.Zero`, which callers below treat as zero area.
        if (expansionSize.width <= 0f || expansionSize.height <= 0f) return Rect.Zero
        val slotLeftValue = if (initialized) slotLeft.value else targets?.slotLeft ?: 0f
        val normalizedCenterX = slotLeftValue + slotSize / 2f
        // For example, width 400, slot left 40 and slot size 60 give a normalized center of 70,
        // mirrored to 330 in RTL.
        val centerX = if (rtl) availableWidth - normalizedCenterX else normalizedCenterX
        val centerY = slotTop + slotSize / 2f
        val width = expansionSize.width * scale
        val height = expansionSize.height * scale
        return Rect(
            left = centerX - width / 2f,
            top = centerY - height / 2f,
            right = centerX + width / 2f,
            bottom = centerY + height / 2f,
        )
    }

    // Fraction of the expansion area covered by the menu capsule, capped at 1.
    fun expansionOverlapRatio(): Float {
        val expansion = expansionRect(expansionScale.value)
        val area = (expansion.right - expansion.left) * (expansion.bottom - expansion.top)
        if (area <= 0f) return 0f
        val menuLeftValue = if (initialized) menuLeft.value else targets?.menuLeft ?: 0f
        val menuWidthValue = if (initialized) menuWidth.value else targets?.menuWidth ?: 0f
        // The capsule is mirrored by its left edge plus its width: width 400, left 20 and capsule
        // width 100 give 280 in RTL.
        val normalizedLeft = if (rtl) availableWidth - menuLeftValue - menuWidthValue else menuLeftValue
        // Only the horizontal extent is animated, and the top and bottom are taken from
        // `capsuleRect`.
        val capsule = Rect(normalizedLeft, capsuleRect.top, normalizedLeft + menuWidthValue, capsuleRect.bottom)
        val intersectionWidth = min(expansion.right, capsule.right) - max(expansion.left, capsule.left)
        val intersectionHeight = min(expansion.bottom, capsule.bottom) - max(expansion.top, capsule.top)
        // Negative extents mean no intersection. For example, a 100×100 expansion sharing a 50×100
        // strip with the capsule gives 0.5.
        return ((intersectionWidth.coerceAtLeast(0f) * intersectionHeight.coerceAtLeast(0f)) / area).coerceIn(0f, 1f)
    }

    fun expansionAlpha(): Float {
        val expansion = expansionRect(expansionScale.value)
        // Returns 0 for an empty expansion without computing any overlap.
        if ((expansion.right - expansion.left) * (expansion.bottom - expansion.top) <= 0f) return 0f
        return floatingNavigationExpansionAlpha(expansionOverlapRatio())
    }
}
