package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.spring
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.PopupCornerRadius
import kotlin.math.max
import kotlin.math.min

internal val CascadingPopupCornerRadius = PopupCornerRadius

private const val SLOT_MAIN = "main"

private const val SLOT_SUB = "sub"

private const val GROUP_MIN_ITEMS = 3

private const val DEFAULT_MAIN_CONTENT_ALPHA = 0.7f

private const val COMPACT_MAIN_CONTENT_ALPHA = 0.3f

private const val MAIN_MENU_SHRINK_RATIO = 0.9f

private const val MAIN_AREA_DISMISS_DELAY_MILLIS = 500L

private const val SUB_MENU_BLUR_VISIBILITY_MIN_ALPHA = 0.1f

internal val MainSubMenuVerticalOverlap = 14.dp.value

internal val MainSubMenuHorizontalOverlap = 14.dp.value

internal val SubMenuMinGapToTop = 12.dp.value

private val SubMenuSpring: SpringSpec<Float> = spring(
    dampingRatio = 1f,
    stiffness = 322.27286f,
    visibilityThreshold = 0.0005f,
)

private var deeperChildrenWarned = false

internal fun computeSubmenuGeometry(
    main: IntRect,
    anchorRow: IntRect,
    popupAnchor: IntRect,
    subSize: IntSize,
    available: IntRect,
    compact: Boolean,
    layoutDirection: LayoutDirection,
    verticalOverlap: Int,
    horizontalOverlap: Int,
    minGap: Int,
    listInset: Int,
): SubmenuGeometry {
    val desiredM = (main.width * MAIN_MENU_SHRINK_RATIO).toInt()
    val desiredHeightM = (main.height * MAIN_MENU_SHRINK_RATIO).toInt()

    if (compact) {
        val horizontal = desiredM
        // Horizontal offset of the shrunk main menu, following the side the popup was anchored on
        val mainOffsetX = when {
            // A 1 px tolerance treats nearly centered anchors as centered.
            popupAnchor.center.x < main.center.x - 1 -> 0
            popupAnchor.center.x > main.center.x + 1 -> main.width - horizontal
            else -> (main.width - horizontal) / 2
        }
        val maxRightHere = main.top + minGap
        // If a submenu starting minGap below the main top would reach the available bottom,
        // everything shifts up by this delta.
        val deltaTop = if (maxRightHere + subSize.height >= available.bottom) {
            available.bottom - subSize.height - minGap - main.top
        } else {
            0
        }
        val mainLeft = main.left + mainOffsetX
        val mainScaleY = if (main.height > 0) desiredHeightM.toFloat() / main.height else 1f
        // The row offset is scaled by the main menu's vertical shrink so the submenu follows the
        // shrunk row. For example, a row 100 px below the main top at ratio 0.9 lands 90 px down,
        // then moves up by verticalOverlap.
        var subTop = (main.top + deltaTop + mainScaleY * (anchorRow.top - main.top)).toInt() -
            verticalOverlap
        val maxBottom = subTop + subSize.height
        // The submenu is clamped so its bottom never passes the available bottom, even if its top
        // ends up above the anchor row.
        if (maxBottom >= available.bottom) {
            subTop = available.bottom - subSize.height
        }
        val rect = IntRect(
            left = main.left,
            top = subTop,
            right = main.left + subSize.width,
            bottom = subTop + subSize.height,
        )
        // The pivot sits on whichever main edge the shrunk menu keeps fixed.
        val pivotX = when {
            main.left == mainLeft -> 0f
            main.right == mainLeft + horizontal -> 1f
            else -> 0.5f
        }
        val mainHorizontalOrigin = TransformOrigin(pivotX, 0f)
        // coerceAtLeast(1) avoids division by zero for a zero-width menu.
        val mainScale = horizontal.toFloat() / main.width.coerceAtLeast(1)
        val mainVerticalDelta = if (maxRightHere <= subTop) {
            0f
        } else {
            (subTop - minGap - main.top).toFloat()
        }
        val subMainHeight = max((available.top - main.top).toFloat(), mainVerticalDelta)
        val selectedListOffset = anchorRow.top - subTop - listInset
        return SubmenuGeometry(
            true,
            rect,
            mainHorizontalOrigin,
            mainScale,
            subMainHeight,
            COMPACT_MAIN_CONTENT_ALPHA,
            selectedListOffset.toFloat(),
            listInset.toFloat(),
            min(anchorRow.height, main.bottom - anchorRow.top),
            TransformOrigin.Center,
            (anchorRow.top - main.top).toFloat(),
        )
    } else {
        val shrunkLeft = main.center.x - desiredM / 2
        val shrunkRight = desiredM + shrunkLeft
        val isRtl = layoutDirection == LayoutDirection.Rtl
        // Place the submenu beside the shrunk main menu, flipping sides when it would leave the available area
        val subLeft = if (isRtl) {
            var candidate = shrunkRight - horizontalOverlap
            // The submenu flips to the start side when the end side would overflow.
            if (candidate + subSize.width >= available.right) {
                candidate = shrunkLeft + horizontalOverlap - subSize.width
            }
            candidate
        } else {
            var candidate = shrunkLeft + horizontalOverlap - subSize.width
            if (candidate <= available.left) {
                candidate = shrunkRight - horizontalOverlap
            }
            candidate
        }
        val selectedRowTop = anchorRow.top
        val subTop = if (selectedRowTop + subSize.height < available.bottom) {
            anchorRow.top
        } else {
            available.bottom - subSize.height
        }
        val rect = IntRect(
            left = subLeft,
            top = subTop,
            right = subLeft + subSize.width,
            bottom = subTop + subSize.height,
        )
        // The horizontal pivot faces the main menu.
        val sideX = if (rect.left > main.left) 0f else 1f
        // The vertical pivot is the anchor row's center as a fraction of the submenu height. A
        // center 50 px below the top of a 200 px submenu gives 0.25.
        val sideY = ((anchorRow.center.y - rect.top).toFloat() / subSize.height.coerceAtLeast(1))
            .coerceIn(0f, 1f)
        return SubmenuGeometry(
            false,
            rect,
            TransformOrigin.Center,
            MAIN_MENU_SHRINK_RATIO,
            0f,
            DEFAULT_MAIN_CONTENT_ALPHA,
            0f,
            0f,
            subSize.height,
            TransformOrigin(sideX, sideY),
        )
    }
}
