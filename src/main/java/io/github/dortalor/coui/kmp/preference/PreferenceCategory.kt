/*
 * Renders a preference category title row. `PreferenceCategory` settles the padding and title
 * color, then passes everything to `PreferenceCategoryRow`. With no end widget, the end padding is
 * widened to at least the start padding, so the title has matching gutters. The two layout
 * modifiers size horizontal space from the measured child height, capped by a fixed dp value.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.calculateEndPadding
import androidx.compose.foundation.layout.calculateStartPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Stable
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.offset

import io.github.dortalor.coui.kmp.preference.internal.PreferenceCategoryRow

/**
 * Static local that defaults to `Small`. It reads `Small` unless a provider higher in the tree
 * supplies another title type.
 */
val LocalPreferenceCategoryTitleType = staticCompositionLocalOf { PreferenceCategoryTitleType.Small }

/**
 * 偏好设置的“分类标题（Category）”渲染组件。
 *
 * @param title 分类标题文本。
 * @param titleType 分类标题类型。
 * @param marginStartType 标题起始 padding 类型，用于派生默认的 [insideMargin]。
 * @param titleBadge 标题 badge 徽标文字（`null` 不显示）。
 * @param titleColor 标题文字颜色；默认 [Color.Unspecified] 由组件派生。
 * @param insideMargin 标题区域内边距；未提供 [endWidget] 时 end 取 start 与 end 的较大值。
 * @param titleIcon 分类标题图标（默认 `null` 不显示)。
 * @param endWidget 标题行右侧可选外部控件插槽（默认 `null` 不显示）。
 */
@Composable
public fun PreferenceCategory(
    title: String,
    modifier: Modifier = Modifier,
    titleType: PreferenceCategoryTitleType = PreferenceCategoryTitleType.Small,
    marginStartType: PreferenceCategoryMarginStartType = PreferenceCategoryMarginStartType.Large,
    titleBadge: String? = null,
    titleColor: Color = Color.Unspecified,
    insideMargin: PaddingValues = PreferenceCategoryDefaults.insideMargin(marginStartType),
    titleIcon: (@Composable () -> Unit)? = null,
    endWidget: (@Composable RowScope.() -> Unit)? = null,
) {
    val layoutDirection = LocalLayoutDirection.current
    val resolvedInsideMargin = if (endWidget != null) {
        insideMargin // 有外部控件时保留用户传入的 insideMargin
    } else {
        // Keyed on `insideMargin` and `layoutDirection`, because start/end are resolved per
        // direction and must be recomputed after an RTL switch. For example, start 16dp and end
        // 8dp give an end of 16dp.
        remember(insideMargin, layoutDirection) {
            PaddingValues(
                start = insideMargin.calculateStartPadding(layoutDirection),
                top = insideMargin.calculateTopPadding(),
                end = maxOf(insideMargin.calculateStartPadding(layoutDirection), insideMargin.calculateEndPadding(layoutDirection)),
                bottom = insideMargin.calculateBottomPadding(),
            )
        }
    }
    // The default color is used only when `titleColor` is `Unspecified`. That default depends on
    // both `titleType` and whether an icon is shown.
    val resolvedTitleColor = titleColor.takeOrElse { PreferenceCategoryDefaults.titleColor(titleType, hasTitleIcon = titleIcon != null) }
    PreferenceCategoryRow(title, resolvedTitleColor, resolvedInsideMargin, modifier, titleType, titleIcon, titleBadge, endWidget)
}

/**
 * 把 horizontal padding (START/END) 设为“高度一半”与 [fixPaddingEnd] 中较小值的 Modifier。
 *
 * 在 measure pass 中：
 * 1. 把约束的宽度收缩掉 START/END 各 [fixPaddingEnd]，
 * 2. 看收缩后子节点实际需要多高，算出"高度一半"和 [fixPaddingEnd] 的较小值，
 * 3. 在总宽度上把 START/END 各扩回该值，并在垂直方向居中放置。
 */
@Stable
internal fun Modifier.halfHeightHorizontalPadding(fixPaddingEnd: Dp): Modifier {
    return this.then(
        Modifier.layout { measurable, constraints ->
            val fixPaddingEndPx = fixPaddingEnd.roundToPx()
            // Setting `minWidth = 0` lets the child measure at its own width. The offset removes
            // the full fixed padding on both sides before measuring, so the child never claims
            // that space.
            val reducedConstraints = constraints.copy(minWidth = 0).offset(horizontal = -(fixPaddingEndPx * 2))
            val placeable = measurable.measure(reducedConstraints)
            // For example, with fix = 24px and a 30px-tall child, the padding is 15px each side,
            // and a 100px-wide child yields 130px. With a 60px-tall child, the padding is capped
            // at 24.
            val halfHeightPaddingPx = (placeable.height / 2).coerceAtMost(fixPaddingEndPx)
            val targetWidth = (placeable.width + halfHeightPaddingPx * 2).let { constraints.constrainWidth(it) }
            val targetHeight = constraints.constrainHeight(placeable.height)
            layout(targetWidth, targetHeight) {
                // The child is shifted right by the chosen padding. It is centered vertically when
                // `minHeight` exceeds the child height.
                placeable.placeRelative(halfHeightPaddingPx, (targetHeight - placeable.height) / 2)
            }
        },
    )
}

/**
 * 只在 END 上预留 "[fixPaddingEnd] - 高度一半" 宽度的 Modifier。
 *
 * 先把约束宽度收缩 [fixPaddingEnd] 测量子节点，再在总宽度的 END 上补回
 * `fixPaddingEnd - headerHeight / 2`，并夹紧到 `coerceAtLeast(0)`，避免出现负值。
 */
@Stable
internal fun Modifier.halfHeightEndMargin(fixPaddingEnd: Dp): Modifier {
    return this.then(
        Modifier.layout { measurable, constraints ->
            val fixPaddingEndPx = fixPaddingEnd.roundToPx()
            // Only one fixed padding is removed here, for the end side.
            val reducedConstraints = constraints.copy(minWidth = 0).offset(horizontal = -fixPaddingEndPx)
            val placeable = measurable.measure(reducedConstraints)
            // For example, with fix = 24px and a 30px-tall child, 24 − 15 = 9px is added at the
            // end. A child 48px or taller gets 0.
            val reduceEndPaddingPx = (fixPaddingEndPx - placeable.height / 2).coerceAtLeast(0)
            val targetWidth = (placeable.width + reduceEndPaddingPx).let { constraints.constrainWidth(it) }
            val targetHeight = constraints.constrainHeight(placeable.height)
            layout(targetWidth, targetHeight) {
                // The child is placed at x 0, so the extra width lies at the end. `placeRelative`
                // mirrors this in RTL layouts.
                placeable.placeRelative(0, (targetHeight - placeable.height) / 2)
            }
        },
    )
}
