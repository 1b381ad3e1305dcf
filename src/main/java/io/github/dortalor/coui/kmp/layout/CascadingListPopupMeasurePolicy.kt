/*
 * Lays out the root cascading popup and its optional submenu, with the window rectangle as the
 * frame. The main child is measured first, because its size decides where the position provider
 * puts it. That window rectangle is turned into host-local coordinates by subtracting the host's
 * window position. The main rect, gravity path, enter pivot, highlight band and submenu geometry
 * are all written into the shared CascadeGeometryHolder. The measured size goes into mainSize. The
 * submenu is measured at the main width and placed beside the active anchor row. Both children are
 * then placed, with the submenu drawn on top.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

import io.github.dortalor.coui.kmp.basic.DropdownItem
import io.github.dortalor.coui.kmp.basic.ListPopupDefaults
import io.github.dortalor.coui.kmp.basic.ListPopupLayoutInfo
import io.github.dortalor.coui.kmp.basic.PopupPositionProvider
import io.github.dortalor.coui.kmp.basic.popupEnterPivot
import io.github.dortalor.coui.kmp.basic.popupGravityPathFor
import io.github.dortalor.coui.kmp.basic.PopupListVerticalPadding

import kotlin.math.min

/**
 * 根 cascading popup 的自定义测量策略。
 *
 * 它的职责比一般 Column/Row 布局更重：
 * 1. 用 main content 的实测尺寸反推窗口坐标；
 * 2. 将 window/local 两套矩形同时写入 [CascadeGeometryHolder]；
 * 3. 决定 submenu 放在左侧还是右侧，并把结果回写给交互层；
 * 4. 在最终 place 阶段把两个子布局精确放到位。
 */
internal class CascadingListPopupMeasurePolicy(
    private val layoutInfo: ListPopupLayoutInfo,
    private val minWidth: Dp,
    private val maxHeight: Dp?,
    private val popupPositionProvider: PopupPositionProvider,
    private val layoutDirection: LayoutDirection,
    private val alignment: PopupPositionProvider.Align,
    private val geometryHolder: CascadeGeometryHolder,
    private val density: Density,
    private val compact: Boolean,
    private val hostPositionInWindow: MutableState<IntOffset>,
    private val mainSize: MutableState<IntSize>,
    private val parentBounds: MutableState<IntRect>,
    private val displayedItem: MutableState<DropdownItem?>,
    private val anchorRows: SnapshotStateMap<DropdownItem, IntRect>,
) : MeasurePolicy {
    /**
     * This reads snapshot state (host position, parent bounds, displayed item, anchor rows), so
     * Compose remeasures whenever any of them changes.
     */
    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints, // 继承自父组件的尺寸约束
    ): MeasureResult {
        val windowBounds = layoutInfo.windowBounds
        val margin = layoutInfo.popupMargin
        val hostPositionPx = hostPositionInWindow.value
        // Floors the height at the minimum popup height, so a very short window still allows that
        // height; for example, a 100px window with a 200px minimum gives 200.
        val safeWindowHeight = windowBounds.height.coerceAtLeast(ListPopupDefaults.minPopupHeight.roundToPx())
        // Usable width excludes the horizontal margins; for example, 1080 - 16 - 16 = 1048. It is
        // floored at 0 so the constraints stay valid.
        val maxPopupWidthPx = (windowBounds.width - margin.left - margin.right).coerceAtLeast(0)

        // 测量主快显的尺寸
        val mainMeasurable = measurables.first { it.layoutId == SLOT_MAIN }
        // minWidth is capped at maxWidth, as Constraints requires. The maxHeight range is valid
        // because safeWindowHeight is never below the minimum popup height, and a null maxHeight
        // falls back to the whole safe height.
        val mainPlaceable =
            mainMeasurable.measure(
                Constraints(
                    // 1. 宽度：保证至少 minWidth，但绝对不能大于 maxPopupWidthPx
                    minWidth = minWidth.roundToPx().coerceAtMost(maxPopupWidthPx),
                    maxWidth = maxPopupWidthPx,
                    minHeight = 0,
                    maxHeight =
                        maxHeight?.roundToPx()?.coerceIn(
                            ListPopupDefaults.minPopupHeight.roundToPx(),
                            safeWindowHeight,
                        ) ?: safeWindowHeight,
                ),
            )
        val mainPopupSize = IntSize(mainPlaceable.width, mainPlaceable.height)

        // Written only on change, to avoid state writes that would invalidate readers for nothing.
        if (mainSize.value != mainPopupSize) {
            // 更新实体主菜单的实际大小到状态中
            mainSize.value = mainPopupSize
        }

        // Positioning uses the actual measured size, so the offset is in window coordinates.
        val mainPopupOffset =
            popupPositionProvider.calculatePosition(
                anchorBounds = parentBounds.value,
                windowBounds = windowBounds,
                layoutDirection = layoutDirection,
                popupContentSize = mainPopupSize,
                popupMargin = margin,
                alignment = alignment,
            )
        val mainWindowRect = IntRect(offset = mainPopupOffset, size = mainPopupSize)

        // Converts window coordinates to local ones; for example, a window top of 500 with the
        // host at y=100 gives a local top of 400.
        geometryHolder.mainRectLocal =
            Rect(
                left = (mainWindowRect.left - hostPositionPx.x).toFloat(),
                top = (mainWindowRect.top - hostPositionPx.y).toFloat(),
                right = (mainWindowRect.right - hostPositionPx.x).toFloat(),
                bottom = (mainWindowRect.bottom - hostPositionPx.y).toFloat(),
            )
        geometryHolder.gravityPath = popupGravityPathFor(
            parentBounds.value,
            mainPopupOffset,
            mainPopupSize,
            density,
        )
        val enterPivot = popupEnterPivot(
            parentBounds.value,
            mainPopupOffset,
            mainPopupSize,
        )
        // Assigned only when the pivot differs.
        if (geometryHolder.enterPivot != enterPivot) {
            geometryHolder.enterPivot = enterPivot
        }
        val activeItem = displayedItem.value
        // Null when nothing is displayed or that item has no recorded row. Rows are stored
        // relative to the main popup.
        val activeAnchorRect = activeItem?.let(anchorRows::get)
        // The band height is the row height cut at the popup's bottom; for example, a row at top
        // 380 with height 48 in a 400px popup gives min(48, 20) = 20. With no active row it is 0.
        geometryHolder.setBand(
            compact = compact,
            clipTop = PopupListVerticalPadding.toPx(),
            clipHeight = activeAnchorRect?.let { anchorRect ->
                min(
                    anchorRect.height,
                    mainPopupSize.height - anchorRect.top,
                ).toFloat()
            } ?: 0f,
        )

        // 2. 测量二级菜单 (Submenu)
        // 宽度与主菜单一致，高度上限为窗口高度减去顶部最小间距
        val subMeasurable: Measurable? = measurables.firstOrNull { it.layoutId == SLOT_SUB }
        // The width is fixed to the main width, and the height is capped at the safe height minus
        // the top gap (for example, 2000 - 48 = 1952), floored at 0.
        val subPlaceable: Placeable? = subMeasurable?.measure(
            Constraints.fixedWidth(mainPopupSize.width)
                .copy(maxHeight = (safeWindowHeight - SubMenuMinGapToTop.roundToPx()).coerceAtLeast(0)),
        )

        // Geometry exists only when both a submenu child and an active row exist. Otherwise it is
        // null, which also clears subRectLocal and skips placing the submenu.
        geometryHolder.submenu =
            if (subPlaceable != null && activeAnchorRect != null) {
                val subMeasuredSizeInRoot = IntSize(subPlaceable.width, subPlaceable.height)
                // Moves the anchor row from main-local to window coordinates using the main rect's
                // origin.
                val subAnchorRectFromRoot = activeAnchorRect.translate(
                    translateX = mainWindowRect.left,
                    translateY = mainWindowRect.top,
                )
                val submenuGeometry = computeSubmenuGeometry(
                    main = mainWindowRect,
                    anchorRow = subAnchorRectFromRoot,
                    popupAnchor = parentBounds.value,
                    subSize = subMeasuredSizeInRoot,
                    available = windowBounds,
                    compact = compact,
                    layoutDirection = layoutDirection,
                    verticalOverlap = MainSubMenuVerticalOverlap.roundToPx(),
                    horizontalOverlap = MainSubMenuHorizontalOverlap.roundToPx(),
                    minGap = SubMenuMinGapToTop.roundToPx(),
                    listInset = PopupListVerticalPadding.roundToPx(),
                )
                // Window top minus submenu top; for example, 0 - 120 = -120. It is only updated
                // when a submenu exists.
                geometryHolder.availableTopOffset = (windowBounds.top - submenuGeometry.subRect.top).toFloat()
                submenuGeometry
            } else {
                null
            }

        geometryHolder.subRectLocal = geometryHolder.submenu?.subRect?.let { subAbs ->
            Rect(
                left = (subAbs.left - hostPositionPx.x).toFloat(),
                top = (subAbs.top - hostPositionPx.y).toFloat(),
                right = (subAbs.right - hostPositionPx.x).toFloat(),
                bottom = (subAbs.bottom - hostPositionPx.y).toFloat(),
            )
        }

        // 窗口坐标减去宿主在窗口中的位置，得到本地放置坐标
        return layout(constraints.maxWidth, constraints.maxHeight) {
            // 放置主菜单
            mainPlaceable.place(
                x = mainWindowRect.left - hostPositionPx.x,
                y = mainWindowRect.top - hostPositionPx.y,
            )
            // Read back from the holder, so placement uses the same rect that was just stored;
            // zIndex 1 draws the submenu over the main popup.
            val subAbs = geometryHolder.submenu?.subRect
            if (subPlaceable != null && subAbs != null) {
                // 放置二级菜单，位于主菜单之上
                subPlaceable.place(
                    x = subAbs.left - hostPositionPx.x,
                    y = subAbs.top - hostPositionPx.y,
                    zIndex = 1f,
                )
            }
        }
    }
}
