/*
 * Measures and places a collapsing top app bar from children found by layout id: navigation icon,
 * action icons, a small title, a large title, an optional subtitle and bottom content, plus
 * whatever measureGlow returns. It first works out the full expanded height and passes the
 * collapsible range to updateHeightOffsetLimit, and only then reads scrolledOffset. That offset
 * becomes a collapse fraction, which drives the large title's position, scale, width and alpha and
 * the swap to the small title. An optional TopAppBarSearchState shifts, scales and fades the
 * content on top of that. Nothing is kept between measure passes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.util.lerp
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * A NaN value in titlePadding, navigationIconPadding or actionIconPadding means "use the computed
 * horizontal padding". A NaN largeTitleBottomMargin means "use the default large title top
 * padding".
 */
internal class TopAppBarLayoutMeasurePolicy(
    private val statusBarInset: Dp,
    private val windowHeightPx: Int,
    private val titlePadding: Dp,
    private val navigationIconPadding: Dp,
    private val actionIconPadding: Dp,
    private val fadeLargeTitleOnCollapse: Boolean,
    private val largeTitleBottomMargin: Dp,
    private val expandedHeight: Dp,
    private val updateHeightOffsetLimit: (heightOffsetLimit: Int) -> Unit,
    private val scrolledOffset: () -> Float,
    private val hideSubtitleOnCollapse: Boolean,
    private val collapsedTitleScale: Float,
    private val searchState: TopAppBarSearchState?
) : MeasurePolicy {

    override fun MeasureScope.measure(
        measurables: List<Measurable>,
        constraints: Constraints
    ): MeasureResult {
        // Minimum sizes are cleared so the icons can be smaller than the bar, while the maximum
        // stays at the full bar size.
        val navigationIconConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        val navigationIconPlaceable = measurables
            .first { it.layoutId == "navigationIcon" }
            .measure(navigationIconConstraints)
        val actionIconConstraints = constraints.copy(minWidth = 0, minHeight = 0)
        val actionIconPlaceable = measurables
            .first { it.layoutId == "actionIcons" }
            .measure(actionIconConstraints)
        val statusBarInsetPx = statusBarInset.roundToPx()
        val horizontalPadding =
            TopAppBarDefaults.horizontalPadding(constraints.maxWidth.toDp(), windowHeightPx.toDp())
        // NaN works as the "unset" marker here, so the fallback comes from the bar width and the
        // window height.
        val titlePaddingPx = (
            if (titlePadding.value.isNaN()) {
                horizontalPadding
            } else {
                titlePadding
            }
        ).roundToPx()
        val navigationIconPaddingPx = (
            if (navigationIconPadding.value.isNaN()) {
                horizontalPadding
            } else {
                navigationIconPadding
            }
        ).roundToPx()
        val actionIconPaddingPx = (
            if (actionIconPadding.value.isNaN()) {
                horizontalPadding
            } else {
                actionIconPadding
            }
        ).roundToPx()
        // An icon slot with zero width counts as absent, and the title then starts at
        // titlePaddingPx rather than after the icon and its gap.
        val isNavigationIconPlaceable = navigationIconPlaceable.width > 0
        val isActionIconPlaceable = actionIconPlaceable.width > 0
        val titleHorizontalStart = if (isNavigationIconPlaceable) {
            navigationIconPaddingPx + navigationIconPlaceable.width +
                    TopAppBarDefaults.navigationIconGap.roundToPx()
        } else {
            titlePaddingPx
        }
        // With no icons, a 400 px bar and 16 px title padding, the title starts at 16 and gets 400
        // - 16 - 16 = 368 px. The result is clamped at 0 when padding and icons are wider than the
        // bar.
        val titleWidth = if (isActionIconPlaceable) {
            constraints.maxWidth - actionIconPaddingPx - actionIconPlaceable.width -
                    TopAppBarDefaults.actionIconGap.roundToPx()
        } else {
            constraints.maxWidth - titlePaddingPx
        }.minus(titleHorizontalStart).coerceAtLeast(0)
        val titlePlaceable = measurables
            .first { it.layoutId == "title" }
            .measure(
                constraints.copy(
                    minWidth = 0,
                    maxWidth = titleWidth,
                    minHeight = 0,
                )
            )
        // The large title may span the whole bar minus title padding on both sides, clamped at 0
        // for very narrow bars.
        val largeTitleMaxWidth = (constraints.maxWidth - (titlePaddingPx * 2)).coerceAtLeast(0)
        val largeTitleConstraints = constraints.copy(
            minWidth = 0,
            maxWidth = largeTitleMaxWidth,
            minHeight = 0,
        )
        val largeTitleMeasurable = measurables.first { it.layoutId == "largeTitle" }
        // A large title that does not fit is measured later with a width narrowed by the collapse progress
        val canMeasureLargeTitleWidth = fadeLargeTitleOnCollapse ||
            largeTitleMeasurable.maxIntrinsicWidth(Constraints.Infinity) <= largeTitleMaxWidth
        // When the large title is not measured yet, its height comes from its intrinsic height at
        // the widest allowed width, so the vertical layout below is still exact.
        val largeTitlePlaceable = if (canMeasureLargeTitleWidth) {
            largeTitleMeasurable.measure(largeTitleConstraints)
        } else {
            null
        }
        val largeTitleHeight =
            largeTitlePlaceable?.height ?: largeTitleMeasurable.maxIntrinsicHeight(largeTitleMaxWidth)
        // Only the subtitle may be missing. The other slots use first, which throws
        // NoSuchElementException if the id is absent.
        val subtitlePlaceable = measurables
            .firstOrNull { it.layoutId == "subtitle" }
            ?.measure(
                constraints.copy(
                    minWidth = 0,
                    maxWidth = largeTitleMaxWidth,
                    minHeight = 0,
                )
            )
        val bottomContentPlaceable = measurables
            .first { it.layoutId == "bottomContent" }
            .measure(constraints.copy(minWidth = 0, minHeight = 0))

        val collapsedHeight = TopAppBarDefaults.collapsedHeight.roundToPx()
        // With a margin set, the large title's bottom sits that far above expandedHeight. For
        // example, expanded 200, margin 20 and title height 40 give a top of 140.
        val largeTitleTop = if (largeTitleBottomMargin.value.isNaN()) {
            TopAppBarDefaults.largeTitleTopPadding.roundToPx()
        } else {
            expandedHeight.roundToPx() -
                    largeTitleBottomMargin.roundToPx() -
                    largeTitleHeight
        }
        val subtitleMarginTop = TopAppBarDefaults.subtitleMarginTop.roundToPx()
        val largeTitleBottomPadding = TopAppBarDefaults.largeTitleBottomPadding.roundToPx()
        val subtitleHeight = subtitlePlaceable?.height ?: 0
        val layoutContentHeight = largeTitleTop +
                largeTitleHeight +
                (subtitlePlaceable?.height?.plus(subtitleMarginTop) ?: 0)
        // The bar is at least expandedHeight plus the subtitle height, and grows if the title
        // stack plus bottom padding needs more room.
        val totalHeight = maxOf(
            expandedHeight.roundToPx() + subtitleHeight,
            layoutContentHeight + largeTitleBottomPadding
        )
        // This is the collapsible range. For example, a total of 250 and a collapsed height of 56
        // give 194, which is also the limit passed to updateHeightOffsetLimit.
        val graphHeightOffsetPx = (totalHeight - collapsedHeight).coerceAtLeast(0)
        updateHeightOffsetLimit(graphHeightOffsetPx)
        val latestScrolledOffset = scrolledOffset()
        // A NaN offset counts as zero, so the bar stays fully expanded.
        val intScrolledOffset =
            if (latestScrolledOffset.isNaN()) 0 else latestScrolledOffset.roundToInt()
        // An offset of -97 against a range of 194 gives a fraction of 0.5. A zero range skips the
        // division and stays expanded.
        val collapseFraction = if (graphHeightOffsetPx > 0) {
            (abs(intScrolledOffset).toFloat() / graphHeightOffsetPx).coerceIn(0f, 1f)
        } else {
            0f
        }
        // This is the bar's current visible height. With the numbers above it is 56 + 194 - 97 =
        // 153, and it never falls below collapsedHeight.
        val collapsedTitleTop = (
            collapsedHeight + graphHeightOffsetPx + intScrolledOffset
            ).coerceAtLeast(collapsedHeight)
        // The eased fraction drives title motion and the non-fading scale. Fades and the fade-mode
        // scale use the linear fraction.
        val easedCollapseFraction = CollapsingTitleEasing.transform(collapseFraction)
        val collapsedCenterTitleY = collapsedHeight / 2 - titlePlaceable.height / 2
        // When the subtitle stays visible, the small title is raised so the subtitle and its
        // margin fit beneath it inside the collapsed height.
        val collapsedEndTitleY =
            if (subtitlePlaceable == null || hideSubtitleOnCollapse) {
                collapsedCenterTitleY
            } else {
                (collapsedHeight - subtitleHeight - subtitleMarginTop - titlePlaceable.height)
                    .coerceAtLeast(0)
            }

        // collapsedTitleY includes the range because intScrolledOffset is added afterwards. At
        // full collapse the offset equals minus the range, so the title lands exactly on
        // collapsedEndTitleY.
        val titleX = lerp(titlePaddingPx.toFloat(), titleHorizontalStart.toFloat(), easedCollapseFraction)
        val expandedTitleY = largeTitleTop.toFloat()
        val collapsedTitleY = collapsedEndTitleY + graphHeightOffsetPx
        val titleY = lerp(expandedTitleY, collapsedTitleY.toFloat(), easedCollapseFraction) +
            intScrolledOffset
        val largeTitleScale = if (fadeLargeTitleOnCollapse) {
            lerp(1f, FadedLargeTitleScale, collapseFraction)
        } else {
            lerp(1f, collapsedTitleScale, easedCollapseFraction)
        }
        // Once past the swap fraction, the large title is hidden and the small title is shown in
        // its place.
        val useCollapsedEndTitle = !fadeLargeTitleOnCollapse &&
            collapseFraction >= CollapsedTitleSwapFraction
        val direction = layoutDirection
        // The pivot is on the leading edge, so scaling keeps the title anchored to its start in
        // both directions.
        val rtlTransformOriginX = if (direction == LayoutDirection.Rtl) 1f else 0f
        // A large title that did not fit narrows from the full width toward titleWidth, divided by
        // the scale so the scaled text fills that visual width. For example, 368 to 280 at 0.5 is
        // 324, and 324 / 0.8 = 405, which is clamped to 368.
        val currentLargeTitlePlaceable = largeTitlePlaceable ?: largeTitleMeasurable.measure(
            largeTitleConstraints.copy(
                maxWidth = lerp(
                    largeTitleMaxWidth.toFloat(),
                    titleWidth.toFloat(),
                    easedCollapseFraction
                ).div(largeTitleScale)
                    .roundToInt()
                    .coerceIn(0, largeTitleMaxWidth)
            )
        )
        // With no search state, progress is 0 and alpha is 1, so every search term below has no
        // effect.
        val searchProgress = searchState?.progress ?: 0f
        val searchContentAlpha = searchState?.contentAlpha ?: 1f
        // As search progress rises, the visible height shrinks toward 0 and the negative shift
        // moves content up. For example, a top of 153 at progress 0.5 gives 77 and a shift of -76.
        val searchTitleTop = (collapsedTitleTop * (1f - searchProgress)).roundToInt()
        val searchTitleShift = searchTitleTop - collapsedTitleTop
        // This adds a further upward move in proportion to progress, on top of the height shift.
        val searchTitleTravel = -(TopAppBarSearchDefaults.TitleTravel.toPx() * searchProgress)
            .roundToInt()
        val searchTitleY = searchTitleShift + searchTitleTravel
        // The title scale moves from TitleEndScale when content is hidden to 1 when it is fully
        // visible.
        val searchTitleScale = lerp(
            TopAppBarSearchDefaults.TitleEndScale,
            1f,
            searchContentAlpha
        )

        // The glow is taller than the layout by the status bar inset and is placed at minus that
        // inset, so it reaches under the status bar.
        val layoutHeight = bottomContentPlaceable.height + searchTitleTop
        val glowPlaceable = measureGlow(
            measurables = measurables,
            width = constraints.maxWidth,
            height = statusBarInsetPx + layoutHeight,
        )

        return layout(constraints.maxWidth, layoutHeight) {
            glowPlaceable?.let { placeable ->
                placeable.placeRelative(x = 0, y = -statusBarInsetPx)
            }
            currentLargeTitlePlaceable.placeRelativeWithLayer(
                titleX.roundToInt(),
                titleY.roundToInt() + searchTitleY
            ) {
                transformOrigin = TransformOrigin(pivotFractionX = rtlTransformOriginX, pivotFractionY = 0f)
                scaleX = largeTitleScale * searchTitleScale
                scaleY = largeTitleScale * searchTitleScale
                // In fade mode the large title fades linearly with collapse. Otherwise it switches
                // off at the swap point. The search alpha multiplies both cases.
                alpha = searchContentAlpha * if (fadeLargeTitleOnCollapse) {
                    1f - collapseFraction
                } else if (useCollapsedEndTitle) {
                    0f
                } else {
                    1f
                }
            }
            // The small title never moves with scroll. It stays at its collapsed position and only
            // its alpha changes at the swap point.
            titlePlaceable.placeRelativeWithLayer(
                titleHorizontalStart,
                collapsedEndTitleY + searchTitleY
            ) {
                transformOrigin = TransformOrigin(pivotFractionX = rtlTransformOriginX, pivotFractionY = 0f)
                scaleX = searchTitleScale
                scaleY = searchTitleScale
                alpha = if (useCollapsedEndTitle) searchContentAlpha else 0f
            }
            // The icons are centred in the collapsed height and follow only the search shift, not
            // scrolling.
            navigationIconPlaceable.placeRelativeWithLayer(
                navigationIconPaddingPx,
                collapsedHeight / 2 - navigationIconPlaceable.height / 2 + searchTitleShift
            ) {
                alpha = searchContentAlpha
            }
            actionIconPlaceable.placeRelativeWithLayer(
                constraints.maxWidth - actionIconPaddingPx - actionIconPlaceable.width,
                collapsedHeight / 2 - actionIconPlaceable.height / 2 + searchTitleShift
            ) {
                alpha = searchContentAlpha
            }
            // Expanded, the subtitle sits largeTitleBottomPadding above the bottom. That gap
            // shrinks to 0 as the bar collapses, while the subtitle also follows the scroll
            // offset.
            subtitlePlaceable?.placeRelativeWithLayer(
                titlePaddingPx,
                totalHeight - subtitleHeight - (
                    largeTitleBottomPadding * (1f - collapseFraction)
                ).roundToInt() + intScrolledOffset + searchTitleY
            ) {
                alpha = searchContentAlpha * if (hideSubtitleOnCollapse) {
                    1f - collapseFraction
                } else {
                    1f
                }
            }
            // The bottom content sits right under the bar's current height, which shrinks with
            // both scrolling and search.
            bottomContentPlaceable.placeRelative(0, searchTitleTop)
        }
    }
}
