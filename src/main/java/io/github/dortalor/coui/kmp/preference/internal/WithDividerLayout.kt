/*
 * Lays out two composables side by side: a main slot that starts at the left and a trailing slot
 * pinned to the right edge. Each slot is wrapped in a Box tagged with a layout id, and the measure
 * policy uses the ids to find them. Trailing is sized first from its max intrinsic width; main
 * then gets the rest of the width, and main's height becomes the height of the whole row. The file
 * also has a vertical divider and a trailing end padding, both sized from WithDividerDefaults, for
 * use in the trailing slot.
 */
package io.github.dortalor.coui.kmp.preference.internal

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.unit.Constraints
import io.github.dortalor.coui.kmp.basic.VerticalDivider

/**
 * The measure policy uses these ids to pick the two children out of measurables, so each Box must
 * keep its id.
 */
private const val MAIN_ID = "main"
private const val TRAILING_ID = "trailing"

/**
 * 一个自定义布局，将 [main] 放在最左边，将 [trailing] 放在最右边。
 *
 * trailing 内容按其最大固有宽度测量，main 内容获得剩余的全部宽度，
 * 布局高度由 main 内容决定。
 *
 * @param main 左侧的主要内容。
 * @param trailing 右侧的内容。
 * @param modifier 应用于 `WithDividerLayout` 整体的修饰符。
 */
@Composable
fun WithDividerLayout(
    main: @Composable () -> Unit,
    trailing: @Composable () -> Unit,
    modifier: Modifier = Modifier,
) {
    Layout(
        modifier = modifier,
        content = {
            Box(
                modifier = Modifier.layoutId(MAIN_ID),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = false
            ) {
                // Min constraints are not passed on, so main can be narrower than its slot.
                main()
            }
            Box(
                Modifier.layoutId(TRAILING_ID),
                contentAlignment = Alignment.TopStart,
                propagateMinConstraints = true
            ) {
                // Min constraints are passed on, so trailing content receives the fixed width and
                // main's height from step 4 as minimums and fills its slot.
                trailing()
            }
        },
        // 测量 trailing 内容，并给 main 内容提供所有剩余的空间。
        measurePolicy = remember {
            // Remembered with no keys because the policy reads only measurables and constraints,
            // so one instance serves every recomposition.
            MeasurePolicy { measurables, constraints ->
                val mainMeasurable = measurables.first { it.layoutId == MAIN_ID }
                val trailingMeasurable = measurables.first { it.layoutId == TRAILING_ID }

                // 1. 测量 trailing 的理想宽度，它只受父容器的最大宽度限制。
                val trailingWidth = trailingMeasurable.maxIntrinsicWidth(Constraints.Infinity)
                    .coerceAtMost(constraints.maxWidth)

                // 2. 测量 main 内容。其最大宽度是总宽度减去 trailing 的宽度。
                val mainPlaceable = mainMeasurable.measure(
                    constraints.copy(
                        minWidth = 0,
                        maxWidth = if (constraints.hasBoundedWidth) {
                            (constraints.maxWidth - trailingWidth).coerceAtLeast(0)
                        } else { // 宽度不受限时，由 main 自行决定宽度。
                            // Example with bounded width: maxWidth 360 and trailing width 48 give
                            // main a maxWidth of 312; a trailing width of 400 is cut to 360,
                            // leaving main 0.
                            Constraints.Infinity
                        }
                    )
                )

                // 3. 最终布局的高度取 main 的高度。
                val maxHeight = mainPlaceable.height

                // 4. 以固定的宽度和 main 的高度测量 trailing。
                val trailingPlaceable = trailingMeasurable.measure(Constraints.fixed(trailingWidth, maxHeight))

                // 5. 确定最终布局的总宽度。
                val totalWidth = if (constraints.hasBoundedWidth) {
                    // The row takes the full available width even when main is narrower, so
                    // trailing stays at the right edge.
                    constraints.maxWidth
                } else {
                    // With unbounded width the row only wraps its children, e.g. main 200 plus
                    // trailing 48 gives 248.
                    mainPlaceable.width + trailingWidth
                }

                // 6. 布局 mainPlaceable 和 trailingPlaceable
                layout(totalWidth, maxHeight) {
                    // 将 mainPlaceable 放置在最左边。
                    mainPlaceable.placeRelative(0, 0)
                    // 将 trailingPlaceable 放置在最右边。
                    trailingPlaceable.placeRelative(totalWidth - trailingWidth, 0)
                }
            }
        }
    )
}

/**
 * 用于 [WithDividerLayout] 的垂直分隔符，尺寸取自 [WithDividerDefaults]。
 *
 * @param color 分隔符的颜色。
 */
@Composable
fun WithDividerSeparator(
    color: Color
) {
    // A fixed-height divider with an end margin, so it does not stretch to the row's height.
    VerticalDivider(
        Modifier
            .padding(end = WithDividerDefaults.DividerMarginEnd)
            .height(WithDividerDefaults.DividerHeight),
        thickness = WithDividerDefaults.DividerWidth,
        color = color
    )
}

/**
 * 为 trailing 元素添加末端内边距的工具方法。
 */
fun Modifier.withDividerTrailingPadding () : Modifier = this.padding(end = WithDividerDefaults.TrailingPaddingEnd)
