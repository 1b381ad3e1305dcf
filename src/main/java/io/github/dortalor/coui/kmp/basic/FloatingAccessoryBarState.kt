/*
 * Holds the layout and animation state for accessory items beside a floating navigation menu, and
 * works out where each accessory is drawn and how visible it is. accessoryRect places a side's
 * scaled size in the centre of a square slot, mirrored in right-to-left layouts.
 * accessoryOverlapRatio intersects that rect with the menu's span. accessoryAlpha turns that
 * overlap into an alpha. Set capsuleRect, availableWidth, slotSize, slotTop and rtl before calling
 * these methods.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Rect
import kotlin.math.max
import kotlin.math.min

class FloatingAccessoryBarState(
    private val menu: FloatingNavigationBarState
) {
    val start = FloatingAccessorySide()
    val end = FloatingAccessorySide()
    /**
     * The second argument is the visibility threshold, so the animation settles once it is within
     * 0.5 of its target.
     */
    val startLeft = Animatable(0f, 0.5f)
    val endLeft = Animatable(0f, 0.5f)

    /**
     * Backed by Compose state, so readers recompose when targets change; the plain vars below are
     * not observed.
     */
    private val targetsState = mutableStateOf<FloatingAccessoryBarTargets?>(null)
    var targets: FloatingAccessoryBarTargets?
        get() = targetsState.value
        set(value) {
            targetsState.value = value
        }
    var capsuleRect: Rect = Rect.Zero
    var availableWidth: Int = 0
    var slotSize: Float = 0f
    var slotTop: Float = 0f
    var rtl: Boolean = false

    fun accessoryRect(side: FloatingAccessorySide, slotLeft: Float): Rect {
        val size = side.size
        // A side with no measured size has no rect, and both callers then return 0.
        if (size.width <= 0f || size.height <= 0f) return Rect.Zero
        val centerX = slotLeft + slotSize / 2f
        // Example: slotLeft 10 and slotSize 56 give centerX 38; in RTL with availableWidth 400,
        // the centre becomes 362.
        val resolvedCenterX = if (rtl) {
            availableWidth - centerX
        } else {
            centerX
        }
        val centerY = slotTop + slotSize / 2f
        val scaledWidth = size.width * side.scale.value
        val scaledHeight = size.height * side.scale.value
        return Rect(
            left = resolvedCenterX - scaledWidth / 2f,
            top = centerY - scaledHeight / 2f,
            right = resolvedCenterX + scaledWidth / 2f,
            bottom = centerY + scaledHeight / 2f
        )
    }

    fun accessoryOverlapRatio(side: FloatingAccessorySide, slotLeft: Float): Float {
        val accessoryRect = accessoryRect(side, slotLeft)
        val accessoryArea =
            (accessoryRect.right - accessoryRect.left) *
                (accessoryRect.bottom - accessoryRect.top)
        if (accessoryArea <= 0f) return 0f

        // Until the menu state is initialized, the menu span comes from targets, or 0 if targets
        // is null.
        val menuLeft = if (menu.initialized) menu.menuLeft.value else targets?.menuLeft ?: 0f
        val menuWidth = if (menu.initialized) menu.menuWidth.value else targets?.menuWidth ?: 0f
        // Mirrors the left edge so the menu rect uses the same coordinate space as the mirrored
        // accessory centre.
        val mirroredMenuLeft = if (rtl) availableWidth - menuLeft - menuWidth else menuLeft
        val menuRect = Rect(
            left = mirroredMenuLeft,
            top = capsuleRect.top,
            right = mirroredMenuLeft + menuWidth,
            bottom = capsuleRect.bottom
        )
        val overlapWidth =
            max(0f, min(accessoryRect.right, menuRect.right) - max(accessoryRect.left, menuRect.left))
        val overlapHeight =
            max(0f, min(accessoryRect.bottom, menuRect.bottom) - max(accessoryRect.top, menuRect.top))
        // The result is the fraction of the accessory's area that is covered, capped at 1.
        return min(1f, overlapWidth * overlapHeight / accessoryArea)
    }

    fun accessoryAlpha(side: FloatingAccessorySide, slotLeft: Float): Float {
        val accessoryRect = accessoryRect(side, slotLeft)
        val area =
            (accessoryRect.right - accessoryRect.left) *
                (accessoryRect.bottom - accessoryRect.top)
        if (area <= 0f) return 0f
        return floatingNavigationExpansionAlpha(accessoryOverlapRatio(side, slotLeft))
    }
}
