package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import io.github.dortalor.coui.kmp.effect.couiPressScale
import io.github.dortalor.coui.kmp.squircle.addSquircleRect
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import androidx.compose.ui.semantics.Role
import kotlin.math.min

// --- 文字颜色动画 ---
private val TextColorEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)

/**
 * 将测量结果交给 [SegmentButtonState] 记录，并把内容放在原点
 */
private fun Placeable.PlacementScope.placeSegmentContent(
    state: SegmentButtonState,
    density: Density,
    tabWidthsArray: FloatArray,
    tabPositionsArray: FloatArray,
    indicatorPadding: Dp,
    placeable: Placeable,
    overallWidth: Int,
    spaceBetweenPx: Float,
) {
    // Layout runs before drawing, so drawIndicator reads the geometry recorded here.
    state.onLayout(
        density,
        tabWidthsArray,
        tabPositionsArray,
        indicatorPadding,
        placeable.height,
        overallWidth,
        spaceBetweenPx
    )
    placeable.place(0, 0)
}

/**
 * 绘制容器背景与选中指示器（含阴影），指示器位置按滚动偏移和布局方向换算
 */
private fun DrawScope.drawIndicator(
    backgroundColor: Color,
    containerPath: Path,
    state: SegmentButtonState,
    progress: Float,
    cornerRadius: Float,
    indicatorShadowPath: Path,
    smooth: Boolean,
    offsetX: State<Float>,
    shadowSize: Float,
    shadowColor: Color,
    shadowSecondaryColor: Color,
    shadowEnabled: Boolean,
    indicatorColor: Color,
) {
    // A fully transparent background is not drawn, but the path is still used for clipping below.
    if (backgroundColor.alpha > 0f) {
        drawPath(containerPath, backgroundColor)
    }
    val rect1 = state.indicatorRect(progress)
    // Skips drawing when the indicator rect has no width or height, such as before any tab has
    // been measured.
    if ((rect1.right <= rect1.left).not() && (rect1.bottom <= rect1.top).not()) {
        val currentOffset = offsetX.value
        // In RTL the rect is mirrored across the container width and the scroll offset is added
        // instead of subtracted. For example, width 300, left 20, right 100 and offset 0 give 200
        // to 280.
        val actualIndicatorRect = if (layoutDirection == LayoutDirection.Rtl) {
            Rect(
                size.width - rect1.right + currentOffset,
                rect1.top,
                size.width - rect1.left + currentOffset,
                rect1.bottom
            )
        } else {
            Rect(
                rect1.left - currentOffset,
                rect1.top,
                rect1.right - currentOffset,
                rect1.bottom
            )
        }
        // Caps the radius at half the indicator height, so height 30 with radius 20 uses 15 and
        // the shape never goes past a pill.
        val actualCornerRadius = min(cornerRadius, actualIndicatorRect.height / 2f)
        // The path object is reused each frame, so it is cleared first or the old outline would
        // stay in it.
        indicatorShadowPath.rewind()
        indicatorShadowPath.addSquircleRect(
            actualIndicatorRect,
            actualCornerRadius,
            COUIRoundCorner.UnspecifiedWeight,
            smooth
        )

        // 指示器及其阴影只在容器轮廓内绘制
        clipPath(containerPath, ClipOp.Intersect) {
            // The shadow is drawn before the fill so the indicator body covers its inner part.
            drawSegmentIndicatorShadow(
                actualIndicatorRect,
                actualCornerRadius,
                indicatorShadowPath,
                size.height,
                shadowSize,
                shadowColor,
                shadowSecondaryColor,
                shadowEnabled
            )
            drawPath(
                path = indicatorShadowPath,
                color = indicatorColor
            )
        }
    }
}
@Composable
private fun SegmentTab(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit,
    minWidth: Dp,
    contentColor: Color,
    textStyle: TextStyle,
    alignment: Alignment,
    interactionSource: MutableInteractionSource?,
    indication: Indication?,
    onSelectedPressedChange : (Boolean) -> Unit,
) {
    // Without a caller source, one is remembered so press state survives recomposition; the same
    // source feeds the press scale, the touch-down handler and clickable.
    val effectiveInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val isPressed by effectiveInteractionSource.collectIsPressedAsState()
    // Lets the effect call the latest callback without restarting when a new lambda is passed.
    val updatedOnSelectedPressedChange by rememberUpdatedState(onSelectedPressedChange)

    // Keyed on both values, so releasing the press or losing selection reports false again.
    LaunchedEffect(isPressed, isSelected) {
        // 将“是否按下”的状态（Boolean）报告给父级。
        // 只有当当前项是被选中项且正被按下时，报告的值才为 true
        updatedOnSelectedPressedChange(isPressed && isSelected)
    }

    val animatedTextColor by animateColorAsState(
        targetValue = contentColor,
        animationSpec = tween(
            durationMillis = TextColorAnimationDuration,
            easing = TextColorEasing
        ),
        label = "segmentTextColor"
    )

    Box(
        modifier = Modifier
            .fillMaxHeight()
            .width(minWidth)
            .couiPressScale(isPressed)
            .tabTouchDownPress(
                effectiveInteractionSource,
                true
            )
            .clickable(
                interactionSource = effectiveInteractionSource,
                indication = indication,
                onClick = onClick
            )
            .semantics {
                this.role = Role.Tab
                this.selected = isSelected
            }
            .padding(horizontal = SegmentPaddingHorizontal),
        contentAlignment = alignment
    ) {
        // The tab width is fixed, so the label stays on one line and is cut with an ellipsis.
        Text(
            text = text,
            color = animatedTextColor,
            style = textStyle,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
    }
}

private fun writeBooleanState(
    state: MutableState<Boolean>,
    value: Boolean
) {
    state.value = value
}
private fun readIntState(state: MutableIntState): Int {
    return state.intValue
}
private fun readBooleanState(state: MutableState<Boolean>): Boolean {
    return state.value
}
