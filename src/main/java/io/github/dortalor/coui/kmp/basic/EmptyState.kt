/*
 * Shows a centred empty-state group whose layout depends on the space it gets. The outer
 * composable reads its incoming constraints and asks EmptyStateDefaults to resolve the requested
 * size type against them. When the result is Small, the illustration is dropped. The group is then
 * placed by a custom measure policy: it is centred horizontally and sits at a fixed fraction of
 * the leftover vertical space. EmptyStateGroup stacks an optional illustration box, a
 * height-capped scrollable title and subtitle block, and a pill-shaped action text, each emitted
 * only when it has content.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * Empty state with an optional illustration, a title, an optional subtitle and an optional action.
 */
@Composable
fun EmptyState(
    title: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    actionText: String? = null,
    onActionClick: (() -> Unit)? = null,
    sizeType: EmptyStateSizeType = EmptyStateSizeType.Auto,
    illustrationWidth: Dp = EmptyStateDefaults.illustrationWidth,
    illustrationHeight: Dp = EmptyStateDefaults.illustrationHeight,
    colors: EmptyStateColors = EmptyStateDefaults.emptyStateColors(),
    titleStyle: TextStyle = COUITheme.textStyles.headlineXS,
    subtitleStyle: TextStyle = COUITheme.textStyles.bodyXS,
    actionStyle: TextStyle = COUITheme.textStyles.buttonM,
    illustration: (@Composable () -> Unit)? = null
) {
    // BoxWithConstraints is used so the size type can be resolved from the space actually offered,
    // not from a fixed value.
    BoxWithConstraints(modifier = modifier) {
        // An unbounded axis is passed as Dp.Infinity rather than maxWidth or maxHeight, so the
        // resolver can tell an unconstrained axis from a real limit.
        val resolvedSizeType = EmptyStateDefaults.resolveSizeType(
            sizeType = sizeType,
            width = if (constraints.hasBoundedWidth) maxWidth else Dp.Infinity,
            height = if (constraints.hasBoundedHeight) maxHeight else Dp.Infinity
        )

        // Only the resolved Small type hides the illustration. Its size is zeroed and its content
        // nulled, so the group emits no illustration box at all.
        val showIllustration = resolvedSizeType != EmptyStateSizeType.Small
        val effectiveIllustrationWidth = if (showIllustration) illustrationWidth else 0.dp
        val effectiveIllustrationHeight = if (showIllustration) illustrationHeight else 0.dp
        val effectiveIllustration = if (showIllustration) illustration else null
        // With height 1000 px and a 400 px group there are 600 px to spare. Small uses 0.5 and
        // puts the group at y = 300, exactly centred; other types use 0.45, giving y = 270,
        // slightly above centre.
        val topRatio = if (resolvedSizeType == EmptyStateSizeType.Small) 0.5f else 0.45f

        // Centres the group horizontally and places it at topRatio of the free vertical space.
        val stackedMeasurePolicy = remember(topRatio) {
            // The policy is remembered keyed on topRatio, its only captured value, so it is
            // rebuilt only when the size type flips between Small and the others.
            MeasurePolicy { measurables, rawConstraints ->
                val placeable = measurables.first().measure(rawConstraints.copy(minWidth = 0, minHeight = 0))
                // The minimums are zeroed when the child is measured, so the child can be smaller
                // than the layout. On a bounded axis the layout fills the maximum; on an unbounded
                // axis it wraps the child, still honouring the incoming minimum.
                val width = if (rawConstraints.hasBoundedWidth) rawConstraints.maxWidth else rawConstraints.constrainWidth(placeable.width)
                val height = if (rawConstraints.hasBoundedHeight) rawConstraints.maxHeight else rawConstraints.constrainHeight(placeable.height)
                layout(width, height) {
                    // Integer division splits the horizontal slack evenly. A 301 px slack puts 150
                    // px on the left.
                    val x = (width - placeable.width) / 2
                    // The coercion keeps the child's top edge from ever being placed above the
                    // layout's origin.
                    val y = ((height - placeable.height) * topRatio).roundToInt().coerceAtLeast(0)
                    placeable.place(x, y)
                }
            }
        }

        // The single-child Layout exists so stackedMeasurePolicy can position the group; the
        // policy reads only the first measurable.
        Layout(
            content = {
                EmptyStateGroup(
                    title = title,
                    subtitle = subtitle,
                    actionText = actionText,
                    onActionClick = onActionClick,
                    illustrationWidth = effectiveIllustrationWidth,
                    illustrationHeight = effectiveIllustrationHeight,
                    colors = colors,
                    titleStyle = titleStyle,
                    subtitleStyle = subtitleStyle,
                    actionStyle = actionStyle,
                    illustration = effectiveIllustration
                )
            },
            measurePolicy = stackedMeasurePolicy
        )
    }
}

/**
 * Lays out the illustration, text block and action top to bottom, each centred horizontally.
 */
@Composable
private fun EmptyStateGroup(
    title: String,
    subtitle: String?,
    actionText: String?,
    onActionClick: (() -> Unit)?,
    illustrationWidth: Dp,
    illustrationHeight: Dp,
    colors: EmptyStateColors,
    titleStyle: TextStyle,
    subtitleStyle: TextStyle,
    actionStyle: TextStyle,
    illustration: (@Composable () -> Unit)?
) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (illustration != null) {
            Box(
                modifier = Modifier.size(illustrationWidth, illustrationHeight),
                contentAlignment = Alignment.Center
            ) {
                illustration()
            }
        }

        // With an empty title and a null or empty subtitle, no text block is emitted, so nothing
        // is reserved between the illustration and the action.
        if (title.isNotEmpty() || !subtitle.isNullOrEmpty()) {
            val textScrollState = rememberScrollState()
            // The block is capped at textMaxHeight. Scrolling is enabled only when maxValue > 0,
            // meaning the content actually exceeds the cap, so short text does not consume scroll
            // gestures.
            Column(
                modifier = Modifier
                    .heightIn(max = EmptyStateDefaults.textMaxHeight)
                    .verticalScroll(textScrollState, enabled = textScrollState.maxValue > 0),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title is limited to two lines at the fixed textWidth and ends with an
                // ellipsis if longer.
                if (title.isNotEmpty()) {
                    Text(
                        text = title,
                        modifier = Modifier.width(EmptyStateDefaults.textWidth),
                        color = colors.titleColor,
                        style = titleStyle,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                // The top margin is part of this branch, so it appears only when a subtitle is
                // shown. The subtitle allows three lines before ellipsis.
                if (!subtitle.isNullOrEmpty()) {
                    Text(
                        text = subtitle,
                        modifier = Modifier
                            .padding(top = EmptyStateDefaults.subtitleMarginTop)
                            .width(EmptyStateDefaults.textWidth),
                        color = colors.subtitleColor,
                        style = subtitleStyle,
                        textAlign = TextAlign.Center,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }

        // The action shows whenever its text is non-empty, even without a handler. In that case
        // clickable is disabled, so it renders but does not respond or act as an enabled button.
        if (!actionText.isNullOrEmpty()) {
            // The modifier order matters. The first padding is an outer margin outside the clip,
            // so the circle clip bounds the ripple and touch area. The last padding is inner space
            // inside that pill shape.
            Text(
                text = actionText,
                modifier = Modifier
                    .padding(top = EmptyStateDefaults.actionMarginTop)
                    .clip(CircleShape)
                    .clickable(
                        enabled = onActionClick != null,
                        role = Role.Button
                    ) { onActionClick?.invoke() }
                    .padding(EmptyStateDefaults.actionPadding),
                color = colors.actionColor,
                style = actionStyle,
                textAlign = TextAlign.Center
            )
        }
    }
}
