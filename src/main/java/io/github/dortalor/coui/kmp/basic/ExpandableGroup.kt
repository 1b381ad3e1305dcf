/*
 * Builds an expandable group for lazy lists: a clickable header with a rotating arrow, and a
 * content area that grows and fades with the expansion state. expandableGroup adds the header and
 * the content as two separate lazy items, both driven by the same caller-owned expanded flag. The
 * header never changes that flag itself; it only reports requested toggles through
 * onExpandedChange, and the caller must feed the new value back. The arrow rotation and the
 * content expansion share the 400 ms duration, while the content measures its child at full height
 * and reports only a fraction of it.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.semantics.collapse
import androidx.compose.ui.semantics.expand
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

private const val ARROW_EXPANDED_ROTATION = 180f
private const val EXPAND_DURATION_MILLIS = 400
private val RotateEase = CubicBezierEasing(0.133f, 0.0f, 0.3f, 1.0f)

fun LazyListScope.expandableGroup(
    key: Any,
    title: String,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    summary: String? = null,
    enabled: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The prefixes keep the header and content keys apart, but the caller's key must still be
    // unique among groups in the same list or the lazy keys collide.
    item(key = "coui_expandable_group_header_$key") {
        ExpandableGroupHeader(
            title = title,
            expanded = expanded,
            onExpandedChange = onExpandedChange,
            summary = summary,
            enabled = enabled,
        )
    }
    item(key = "coui_expandable_group_content_$key") {
        ExpandableGroupContent(expanded = expanded, content = content)
    }
}

@Composable
fun ExpandableGroupHeader(
    title: String,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    summary: String? = null,
    enabled: Boolean = true,
    arrowColor: Color = ExpandableGroupDefaults.arrowColor(),
) {
    // The click lambda and the semantics actions read through this state, so they always call the
    // most recent callback.
    val onExpandedChangeUpdated by rememberUpdatedState(onExpandedChange)
    BasicComponent(
        modifier = modifier.semantics(mergeDescendants = false) {
            // Accessibility actions are exposed only while enabled, and only the action that leads
            // to the opposite state is offered; returning true marks the action as handled.
            if (enabled) {
                if (expanded) {
                    collapse {
                        onExpandedChangeUpdated(false)
                        true
                    }
                } else {
                    expand {
                        onExpandedChangeUpdated(true)
                        true
                    }
                }
            }
        },
        title = title,
        summary = summary,
        endActions = { ExpandableGroupArrow(expanded = expanded, color = arrowColor) },
        onClick = { onExpandedChangeUpdated(!expanded) },
        enabled = enabled,
    )
}

@Composable
fun ExpandableGroupArrow(
    expanded: Boolean,
    modifier: Modifier = Modifier,
    color: Color = ExpandableGroupDefaults.arrowColor(),
    size: Dp = ExpandableGroupDefaults.ArrowSize,
) {
    // Moves between 0 and 180 degrees, so the same icon points the other way when the group is
    // expanded.
    val rotation by animateFloatAsState(
        targetValue = if (expanded) ARROW_EXPANDED_ROTATION else 0f,
        animationSpec = tween(durationMillis = EXPAND_DURATION_MILLIS, easing = RotateEase),
    )
    Image(
        imageVector = expanderArrowIcon,
        contentDescription = null,
        colorFilter = remember(color) { ColorFilter.tint(color) },
        modifier = modifier
            .size(size)
            .graphicsLayer { rotationZ = rotation },
    )
}

@Composable
fun ExpandableGroupContent(
    expanded: Boolean,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Starts at the first composition's state, so a group that begins expanded appears at full
    // size without animating; later changes go through the effect below.
    val animatable = remember { Animatable(initialValue = if (expanded) 1f else 0f) }
    LaunchedEffect(expanded) {
        val targetValue = if (expanded) 1f else 0f
        // Skips the animation when the value already matches, for example on the first launch.
        if (animatable.value != targetValue) {
            // Collapsing scales the duration by the current fraction so the speed stays constant:
            // collapsing from 0.5 takes 200 ms. Expanding always takes the full 400 ms, even from
            // a partial fraction.
            val duration = if (expanded) {
                EXPAND_DURATION_MILLIS
            } else {
                (EXPAND_DURATION_MILLIS * animatable.value).roundToInt()
            }
            animatable.animateTo(
                targetValue = targetValue,
                animationSpec = tween(durationMillis = duration, easing = MoveEase),
            )
        }
    }
    // derivedStateOf triggers recomposition only when visibility flips, not on every animation
    // frame.
    val isContentVisible by remember {
        derivedStateOf { animatable.value > 0f }
    }
    // Measures the child at its full height and reports a height scaled by the expansion fraction.
    val measurePolicy = remember(animatable) {
        // Only the first child (the Column) is measured, with unbounded height. Its full height is
        // then scaled and clamped: 300 px at fraction 0.25 reports 75 px. With no child, the width
        // falls back to minWidth and the height to 0 within the constraints.
        MeasurePolicy { measurables, constraints ->
            val placeable = measurables.firstOrNull()?.measure(
                constraints.copy(minHeight = 0, maxHeight = Constraints.Infinity),
            )
            val fullHeight = placeable?.height ?: 0
            val width = placeable?.width ?: constraints.minWidth
            val height = constraints.constrainHeight((fullHeight * animatable.value).roundToInt())
            layout(width, height) {
                placeable?.placeRelative(0, 0)
            }
        }
    }

    Layout(
        modifier = modifier.graphicsLayer {
            clip = true
            alpha = animatable.value
        },
        content = {
            if (expanded || isContentVisible) {
                Column {
                    content()
                }
            }
        },
        measurePolicy = measurePolicy,
    )
}

/**
 * Built once on first use. The black fill is replaced at draw time by the tint color filter in
 * ExpandableGroupArrow.
 */
private val expanderArrowIcon: ImageVector by lazy {
    ImageVector.Builder(
        name = "ExpanderArrow",
        defaultWidth = 16.dp,
        defaultHeight = 24.dp,
        viewportWidth = 16f,
        viewportHeight = 24f,
    ).addPath(
        pathData = addPathNodes(
            "M8.595,13.743C8.751,13.901 8.829,13.981 8.921,14.003C8.973,14.016 9.027,14.016 9.079,14.003C9.171,13.981 9.249,13.901 9.405,13.743L15.035,8L16,8.975L9.795,15.202C9.489,15.509 9.336,15.663 9.154,15.707C9.053,15.731 8.947,15.731 8.846,15.707C8.664,15.663 8.511,15.509 8.205,15.202L2,8.975L2.966,8L8.595,13.743Z",
        ),
        pathFillType = PathFillType.EvenOdd,
        fill = SolidColor(Color.Black),
    ).build()
}
