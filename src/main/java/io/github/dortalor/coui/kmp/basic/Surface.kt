/*
 * Draws a shaped container with an optional shadow, an optional border, clipping and a background,
 * and passes a content color down to its children. Both Surface overloads follow the same path.
 * They convert the shadow elevation from Dp to pixels, provide LocalContentColor, and then host
 * the content in a Box whose modifier chain applies the private surface modifier. The clickable
 * overload also adds click handling after that modifier. Only the non-clickable overload marks its
 * Box as a semantics traversal group.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.unit.Dp
import androidx.compose.foundation.BorderStroke

import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.LocalContentColor

/**
 * COUI 基础表面组件
 * 提供元素形状、背景色、边框和阴影的基础容器
 */
@Composable
@NonRestartableComposable
fun Surface(
    modifier: Modifier = Modifier,
    // 形状
    shape: Shape = SurfaceDefaults.shape,
    // 背景色
    color: Color = COUITheme.colorScheme.backgroundWithCard,
    // 内容颜色 (用于主动向下注入 LocalContentColor)
    contentColor: Color = COUITheme.colorScheme.labelPrimary,
    // 描边
    border: BorderStroke? = null,
    // 阴影层级
    shadowElevation: Dp = SurfaceDefaults.shadowElevation,
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    // graphicsLayer expects pixels, so Dp is converted with the current density; for example, 4.dp
    // at density 2f gives 8f.
    val shadowElevationPx = with(density) { shadowElevation.toPx() }

    // Any descendant that reads LocalContentColor gets contentColor instead of the outer value.
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        // propagateMinConstraints passes the Box's minimum size on to the content, so a single
        // child fills at least the area the caller gives the surface.
        Box(
            modifier = modifier
                .semantics { isTraversalGroup = true }
                .surface(
                    shape = shape,
                    backgroundColor = color,
                    border = border,
                    shadowElevation = shadowElevationPx
                ),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = true
        ) {
            content()
        }
    }
}

/**
 * COUI 可点击表面组件
 * 提供元素形状、背景色、边框和阴影，并附带点击反馈
 */
@Composable
fun Surface(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    shape: Shape = SurfaceDefaults.shape,
    color: Color = COUITheme.colorScheme.backgroundWithCard,
    contentColor: Color = COUITheme.colorScheme.labelPrimary,
    border: BorderStroke? = null,
    shadowElevation: Dp = SurfaceDefaults.shadowElevation,
    interactionSource: MutableInteractionSource? = null,
    indication: Indication? = LocalIndication.current,
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    val shadowElevationPx = with(density) { shadowElevation.toPx() }

    // 如果外部没有传入 interactionSource，则创建并记住一个新的
    val actualInteractionSource = interactionSource ?: remember { MutableInteractionSource() }

    CompositionLocalProvider(LocalContentColor provides contentColor) {
        // Because clickable comes after the clip in the chain, the press indication is drawn
        // inside the shape rather than across the full rectangle.
        Box(
            modifier = modifier
                .surface(
                    shape = shape,
                    backgroundColor = color,
                    border = border,
                    shadowElevation = shadowElevationPx
                )
                .clickable(
                    interactionSource = actualInteractionSource,
                    indication = indication,
                    enabled = enabled,
                    onClick = onClick
                ),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = true
        ) {
            content()
        }
    }
}

/**
 * 核心渲染 Modifier：按照 阴影 -> 边框 -> 裁剪 -> 背景 的顺序绘制
 */
private fun Modifier.surface(
    shape: Shape,
    backgroundColor: Color,
    border: BorderStroke?,
    shadowElevation: Float
): Modifier =
    this
        .then(
            if (shadowElevation > 0f) {
                // The layer is only added for positive elevations, so zero or negative values add
                // no shadow. clip = false stops the layer from clipping content to the shape, and
                // the clip(shape) further down the chain does that instead.
                Modifier.graphicsLayer(shadowElevation = shadowElevation, shape = shape, clip = false)
            } else Modifier
        )
        .then(if (border != null) Modifier.border(border, shape) else Modifier)
        .clip(shape)
        .background(backgroundColor)
