/*
 * Renders a notification badge as a dot, a numeric capsule or an ellipsis capsule, and can pin it
 * to a piece of content. Both Badge overloads reduce their input to an ellipsis flag and a target
 * width. They then pass control through BadgeScaleVisibility, which hands a scale modifier to
 * DotBadge or CapsuleBadge. CapsuleBadge animates toward that width, draws its squircle background
 * and crossfades between the label text and BadgeEllipsis. BadgeBox stands apart: its measure
 * policy relies on the content being the first layout child and the badge the second.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.offset
import io.github.dortalor.coui.kmp.squircle.addLegacySquircleRect
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.min

/**
 * Duration of the crossfade between a label and the ellipsis, and between two different labels.
 */
private val CountFadeDurationMillis = 150
/**
 * Threshold shared by both overloads: numeric values at or above it show the ellipsis instead of
 * digits.
 */
private val OverflowCount = 1000
/**
 * Only the capsule width animation uses this duration; the visibility scale takes its duration
 * from BadgeDefaults.
 */
private val WidthAnimDurationMillis = 517

/** 数字 / 省略号切换时的淡入淡出曲线（余弦缓动）。 */
val CountFadeEasing: Easing = Easing { fraction -> (cos((fraction + 1f) * PI) / 2.0 + 0.5).toFloat() }

/**
 * Shared by the width animation and the show/hide scale animation.
 */
private val WidthAnimEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)

/**
 * Badge 徽章组件。
 *
 * 三种内容状态由 [count] 决定：
 * - [count] <= 0：小圆点。
 * - 1 <= [count] < 1000：带数字的胶囊（背景 + 居中数字）。
 * - [count] >= 1000：省略号胶囊（背景 + 三个圆点）。
 *
 * @param count 数字 badge 的数值，<=0 时退化为小圆点。默认 0。
 * @param visible badge 显隐；变化时触发缩放过渡；默认 true。
 * @param stroke 是否带描边；默认 false。
 * @param colors badge 配色；默认 [BadgeDefaults.badgeColors]。
 * @param dotDiameter 小圆点直径；默认 [BadgeDefaults.DotDiameter]。
 * @param height 胶囊高度；默认 [BadgeDefaults.Height]。
 * @param navigation 是否走导航栏尺寸表；默认 false。
 */
@Composable
fun Badge(
    modifier: Modifier = Modifier,
    count: Int = 0,
    visible: Boolean = true,
    stroke: Boolean = false,
    colors: BadgeColors = BadgeDefaults.badgeColors(),
    dotDiameter: Dp = BadgeDefaults.DotDiameter,
    height: Dp = BadgeDefaults.Height,
    navigation: Boolean = false,
) {
    // Wrapping both branches means hiding shrinks whichever form is shown; the scale modifier is
    // chained after the caller's modifier.
    BadgeScaleVisibility(visible = visible) { scaleModifier ->
        if (count <= 0) {
            // Zero and negative counts both take this branch, so height and navigation are ignored
            // here.
            DotBadge(
                stroke = stroke,
                colors = colors,
                dotDiameter = dotDiameter,
                modifier = modifier.then(scaleModifier),
            )
        } else {
            // The label is always the full number; for 1500 ellipsis is true, so the digits are
            // never drawn. The width becomes MediumWidth, or height if larger, outside navigation,
            // and MediumWidth inside it.
            CapsuleBadge(
                label = count.toString(),
                ellipsis = count >= OverflowCount,
                targetWidth = if (navigation) naviBadgeWidth(count) else badgeWidth(count, height),
                stroke = stroke,
                colors = colors,
                height = height,
                modifier = modifier.then(scaleModifier),
            )
        }
    }
}

/**
 * Badge 文本重载。
 *
 * @param text 文本 badge 内容；非纯数字文本走文本宽度分档，纯数字（如 "123"）按数字处理走 [badgeWidth] 算法。
 * @param visible badge 显隐；变化时触发缩放过渡；默认 true。
 * @param stroke 是否带描边；默认 false。
 * @param colors badge 配色；默认 [BadgeDefaults.badgeColors]。
 * @param height 胶囊高度；默认 [BadgeDefaults.Height]。
 * @param navigation 是否走导航栏尺寸表；默认 false。
 */
@Composable
fun Badge(
    text: String,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    stroke: Boolean = false,
    colors: BadgeColors = BadgeDefaults.badgeColors(),
    height: Dp = BadgeDefaults.Height,
    navigation: Boolean = false,
) {
    // Only all-digit text is treated as a count; digits that overflow Int make toIntOrNull return
    // null, so such text falls back to width levels.
    val numericCount = remember(text) {
        if (text.isNotEmpty() && text.all { it.isDigit() }) text.toIntOrNull() else null
    }
    val density = LocalDensity.current
    // Size and weight match the Text drawn in CapsuleBadge, so the measured widths track the
    // rendered label.
    val textStyle = TextStyle(
        fontSize = with(density) { BadgeDefaults.TextSize.toSp() },
        fontWeight = FontWeight.Medium,
    )
    val textMeasurer = rememberTextMeasurer()

    // 非数字文本按实际宽度与 "10" / "100" / "1000" 的宽度比较分档
    val textSizeLevel = remember(text, numericCount, textStyle, textMeasurer) {
        // -1 marks numeric or empty text; for those the level is never consulted, so empty text
        // never becomes an ellipsis.
        if (numericCount != null || text.isEmpty()) {
            -1
        } else {
            val textWidth = textMeasurer.measure(text = text, style = textStyle).size.width

            // Comparisons are strict. Text exactly as wide as "10" lands in level 1, and level 3
            // means at least as wide as "1000", which later turns on the ellipsis.
            when {
                textWidth < textMeasurer.measure(text = "10", style = textStyle).size.width -> 0
                textWidth < textMeasurer.measure(text = "100", style = textStyle).size.width -> 1
                textWidth < textMeasurer.measure(text = "1000", style = textStyle).size.width -> 2
                else -> 3
            }
        }
    }

    // Width is chosen by kind of text: numeric text reuses the count tables, empty text gets the
    // smallest width, and other text uses its measured level.
    val targetWidth = if (numericCount != null) {
        if (navigation) naviBadgeWidth(numericCount) else badgeWidth(numericCount, height)
    } else if (text.isEmpty()) {
        // Empty text still yields a capsule, not a dot; off navigation this is SmallWidth or
        // height, whichever is larger.
        if (navigation) BadgeDefaults.NaviSmallWidth else badgeWidth(0, height)
    } else {
        // Levels 1 and 3 both fall to MediumWidth. Unlike naviBadgeWidth, level 2 here can give
        // LargeWidth in navigation.
        if (navigation) {
            when (textSizeLevel) {
                0 -> BadgeDefaults.NaviSmallWidth
                2 -> BadgeDefaults.LargeWidth
                else -> BadgeDefaults.MediumWidth
            }
        } else {
            // The height floor keeps the capsule at least as wide as it is tall, so short text
            // renders as a circle.
            val minWidth = height
            val textWidthLevel = when (textSizeLevel) {
                0 -> BadgeDefaults.SmallWidth
                2 -> BadgeDefaults.LargeWidth
                else -> BadgeDefaults.MediumWidth
            }
            maxOf(textWidthLevel, minWidth)
        }
    }

    // ellipsis is decided by the count threshold for numeric text and by level 3 for other text.
    BadgeScaleVisibility(visible = visible) { scaleModifier ->
        CapsuleBadge(
            label = text,
            ellipsis = if (numericCount != null) numericCount >= OverflowCount else textSizeLevel == 3,
            targetWidth = targetWidth,
            stroke = stroke,
            colors = colors,
            height = height,
            modifier = modifier.then(scaleModifier),
        )
    }
}

/**
 * Badge 可见性缩放动画：visible 变化时 scale 0↔1。
 */
@Composable
private fun BadgeScaleVisibility(
    visible: Boolean,
    content: @Composable (Modifier) -> Unit,
) {
    // The animation starts at its first target, so a badge first composed visible appears at full
    // scale without animating.
    val scale = animateFloatAsState(
        targetValue = if (visible) 1f else 0f,
        animationSpec = tween(
            durationMillis = BadgeDefaults.ScaleAnimDurationMillis,
            easing = WidthAnimEasing,
        ),
        label = "badgeScale",
    )

    // derivedStateOf makes readers recompose only when the boolean flips, not on every animation
    // frame.
    val isFullyVisible by remember(scale) { derivedStateOf { scale.value == 1f } }

    // derivedStateOf，lambda 在读 State 时求值，scale 变化只重算该布尔。
    val isFullyInvisible by remember(scale) { derivedStateOf { scale.value == 0f } }

    // Content leaves composition only after the hide animation reaches 0; while shrinking it stays
    // composed.
    if (!visible && isFullyInvisible) return

    // At full scale no graphics layer is added, so a settled badge carries no extra layer.
    val scaleModifier = if (isFullyVisible) {
        Modifier
    } else {
        // scale.value is read inside the layer block, so per-frame changes update the layer
        // without recomposing content.
        Modifier.graphicsLayer {
            scaleX = scale.value
            scaleY = scale.value
        }
    }
    content(scaleModifier)
}

/**
 * BadgeBox 容器组件：把一个 [Badge] 锚定到内容右上角。
 *
 * [overhang] 为正时，badge 越出内容右上角 [overhang]；为负时，badge 向内缩进。
 *
 * @param badge badge slot（通常是 [Badge]）。
 * @param overhang badge 相对内容右上角的延伸量。默认 [BadgeDefaults.DotOverhang]。
 * @param content 被锚定的内容（通常是 IconBox / Icon），BadgeBox 用作布局基准。
 */
@Composable
fun BadgeBox(
    badge: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    overhang: Dp = BadgeDefaults.DotOverhang,
    content: @Composable () -> Unit,
) {
    // The policy is rebuilt only when overhang changes. measurables[0] is the content and
    // measurables[1] the badge, following the order of children in Layout below.
    val measurePolicy = remember(overhang) {
        object : MeasurePolicy {
            override fun MeasureScope.measure(
                measurables: List<Measurable>,
                constraints: Constraints,
            ): MeasureResult {
                // Example at density 2: overhang 4dp gives ovPx 8, extra 8 and inset 0, while -4dp
                // gives extra 0 and inset 8.
                val ovPx = overhang.roundToPx()
                // overhang 为正时容器在右侧与上方预留的空间
                val extra = maxOf(ovPx, 0)
                // overhang 为负时 badge 距容器右上角的内缩量
                val inset = maxOf(-ovPx, 0)
                // 内容约束在宽高两个方向都收缩 extra，为 badge 的溢出留出空间
                val contentConstraints = constraints.offset(-extra, -extra)
                // Content is measured first with the shrunken constraints, since the container
                // size derives from it.
                val mainPlaceable = measurables[0].measure(contentConstraints)
                // Badge 只去掉最小尺寸约束，保留上限
                val bodyConstraints = constraints.copy(minWidth = 0, minHeight = 0)
                // The badge sees the container's full maximum, so it is not squeezed by the room
                // reserved for extra.
                val bodyPlaceable = measurables[1].measure(bodyConstraints)
                // 容器总尺寸：内容尺寸 + extra
                val width  = constraints.constrainWidth( mainPlaceable.width  + extra)
                // Example: a 24×24 px content with extra 8 gives a 32×32 container. The content
                // sits at y 8, and a 12 px badge lands at x 20, y 0, sticking out 8 px right of
                // and above the content.
                val height = constraints.constrainHeight(mainPlaceable.height + extra)
                // placeRelative mirrors positions in right-to-left layouts, so the badge then sits
                // at the top-left.
                return layout(width, height) {
                    // 内容左对齐，向下让出 extra
                    mainPlaceable.placeRelative(0, extra)
                    // Badge 右上放置，按 inset 向内缩进
                    bodyPlaceable.placeRelative(width - bodyPlaceable.width - inset, inset)
                }
            }
        }
    }
    // Child order here is relied on by the measure policy indexes.
    Layout(
        content = {
            Box(Modifier) { content() }
            Box(Modifier) { badge() }
        },
        modifier = modifier,
        measurePolicy = measurePolicy,
    )
}

// ── 内部渲染 ─────────────────────────────────────────────────────────────────

/** 小圆点 badge：[stroke] 时外圆 strokeColor + 内圆 containerColor（带内边距）。 */
@Composable
private fun DotBadge(
    stroke: Boolean,
    colors: BadgeColors,
    dotDiameter: Dp,
    modifier: Modifier = Modifier,
) {
    // The dot is a fixed square of dotDiameter; the circle radius is half its shorter side.
    Box(
        modifier
            .size(dotDiameter)
            .drawBehind {
                // With stroke, the inner circle is drawn over the outer one, leaving a ring
                // StrokeWidth thick in strokeColor.
                val radius = size.minDimension / 2f
                if (stroke) {
                    drawCircle(
                        color = colors.strokeColor,
                        radius = radius,
                    )
                    drawCircle(
                        color = colors.containerColor,
                        radius = radius - BadgeDefaults.StrokeWidth.toPx(),
                    )
                } else {
                    drawCircle(
                        color = colors.containerColor,
                        radius = radius,
                    )
                }
            },
    )
}

/**
 * 数字/省略号胶囊 badge。数字或省略号叠放在容器上以便 crossfade。
 *
 * 宽度随 [targetWidth] 动画过渡，高度固定为 [height]。
 */
@Composable
private fun CapsuleBadge(
    label: String,
    ellipsis: Boolean,
    targetWidth: Dp,
    stroke: Boolean,
    colors: BadgeColors,
    height: Dp,
    modifier: Modifier = Modifier,
) {
    // Width animates when the target changes, for example from SmallWidth to MediumWidth as a
    // count goes from 9 to 10.
    val animatedWidth by animateDpAsState(
        targetValue = targetWidth,
        animationSpec = tween(
            durationMillis = WidthAnimDurationMillis,
            easing = WidthAnimEasing,
        ),
        label = "badgeWidth",
    )
    val density = LocalDensity.current
    // The same size as the text measurement in the Badge(text) overload, so width levels match
    // what is shown.
    val fontSize = with(density) { BadgeDefaults.TextSize.toSp() }
    val bgColor = colors.containerColor
    val strokeColor = colors.strokeColor

    Box(
        modifier = modifier
            .layout { measurable, constraints ->
                // 以动画宽度与固定高度（受外部约束限制）精确测量内容
                val w = constraints.constrainWidth(animatedWidth.roundToPx())
                val h = constraints.constrainHeight(height.roundToPx())
                // Fixed constraints give the child exactly the badge size, which Crossfade's
                // matchParentSize then fills.
                val placeable = measurable.measure(Constraints.fixed(w, h))
                layout(w, h) { placeable.place(0, 0) }
            }
            // 容器与描边路径仅在首次组合 / 配色 / 尺寸变化时重建，每帧直接复用缓存 Path。
            .drawWithCache {
                // Half the shorter side produces fully rounded ends on the capsule.
                val radius = min(size.width, size.height) / 2f
                val outer = Path()
                outer.addLegacySquircleRect(size.width, size.height, radius)
                if (stroke) {
                    // The inner shape is smaller by 2·sw in each dimension with radius reduced by
                    // sw. Being drawn after the outer path, it leaves a stroke-colored border.
                    val sw = BadgeDefaults.StrokeWidth.toPx()
                    val inner = Path()
                    inner.addLegacySquircleRect(
                        size.width - 2 * sw,
                        size.height - 2 * sw,
                        radius - sw,
                        sw,
                        sw,
                    )
                    // Order matters: the outer path is painted first and the inner one covers it.
                    onDrawBehind {
                        drawPath(path = outer, color = strokeColor)
                        drawPath(path = inner, color = bgColor)
                    }
                } else {
                    onDrawBehind { drawPath(path = outer, color = bgColor) }
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        // 数字 / 省略号同位 fill，Crossfade 切换目标 label 而非 add/remove 子树，避免 inner 自重排。
        Crossfade(
            targetState = if (ellipsis) null else label,
            modifier = Modifier.matchParentSize(),
            animationSpec = tween(
                durationMillis = CountFadeDurationMillis,
                easing = CountFadeEasing,
            ),
            label = "badgeCount",
        ) { text ->
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // A null state stands for the ellipsis, so switching between digits and ellipsis
                // is one crossfade transition.
                if (text != null) {
                    Text(
                        text = text,
                        color = colors.contentColor,
                        fontSize = fontSize,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                    )
                } else {
                    // Drawn in the content color, the same as the digits it replaces.
                    BadgeEllipsis(colors.contentColor)
                }
            }
        }
    }
}

/**
 * 省略号 "..." —— 三个等径圆点，由徽章自己画出。
 *
 * 点径取 [BadgeDefaults.EllipsisDotDiameter]，整体宽度为 3 个点 + 两段间距。
 */
@Composable
private fun BadgeEllipsis(color: Color) {
    // Example: with a 2dp dot and 1dp gap the canvas is 8dp wide, and dot centers fall at 1, 4 and
    // 7dp.
    val dot = BadgeDefaults.EllipsisDotDiameter
    val gap = BadgeDefaults.EllipsisSpacing
    Canvas(
        modifier = Modifier.size(width = dot * 3 + gap * 2, height = dot),
    ) {
        // The canvas height equals the dot diameter, so r is half a dot and successive centers are
        // step apart.
        val r = size.height / 2f
        val step = dot.toPx() + gap.toPx()
        val cy = size.height / 2f
        drawCircle(color, radius = r, center = Offset(r, cy))
        drawCircle(color, radius = r, center = Offset(r + step, cy))
        drawCircle(color, radius = r, center = Offset(r + step * 2, cy))
    }
}

/** 导航栏 badge 宽度：按位数分档。 */
private fun naviBadgeWidth(count: Int): Dp = when {
    // Counts of 100 and above, including 1000 and more, get MediumWidth, and no height floor is
    // applied.
    count < 10 -> BadgeDefaults.NaviSmallWidth
    count < 100 -> BadgeDefaults.SmallWidth
    else -> BadgeDefaults.MediumWidth
}

/**
 * 数字 badge 宽度分档：
 * 0-9 → [BadgeDefaults.SmallWidth]，10-99 → [BadgeDefaults.MediumWidth]，
 * 100-999 → [BadgeDefaults.LargeWidth]，1000+ → [BadgeDefaults.MediumWidth]（省略号占位）。
 * 结果不小于 [height]。
 */
private fun badgeWidth(count: Int, height: Dp): Dp {
    // Example: 150 selects LargeWidth, while 1000 or more drops back to MediumWidth behind the
    // ellipsis.
    val textWidthLevel = when {
        count < 10 -> BadgeDefaults.SmallWidth
        count < 100 -> BadgeDefaults.MediumWidth
        count < OverflowCount -> BadgeDefaults.LargeWidth
        else -> BadgeDefaults.MediumWidth // 省略号模式用中档宽占位
    }
    // 宽度不小于胶囊高度
    return if (textWidthLevel > height) textWidthLevel else height
}
