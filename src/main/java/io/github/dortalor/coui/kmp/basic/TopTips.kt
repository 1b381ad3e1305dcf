package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.MarqueeSpacing
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.lerp
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import kotlin.math.roundToInt

/**
 * Tips banner docked at the top of a screen.
 *
 * The tip stays on a single row while its content fits; otherwise it switches to a stacked
 * layout with the action button on its own row below the text.
 *
 * @param text The tip message.
 * @param modifier The modifier applied to this tips.
 * @param visible Whether the tip is visible. Hiding animates a collapse to zero height, after
 * which the tip leaves composition.
 * @param title Optional title drawn above [text]. Ignored when empty.
 * @param startIcon Optional icon placed before the text.
 * @param actionText Optional trailing action button label. The button is hidden when null or empty.
 * @param onAction Invoked when the action button is clicked.
 * @param onClose Optional trailing close button. Hidden when null.
 * @param marquee Keeps [text] on a single line and scrolls it horizontally when it doesn't fit.
 * @param cornerRadius Optional fixed corner radius. When unspecified, the radius animates between
 * [TopTipsDefaults.SingleLineCornerRadius] and [TopTipsDefaults.CornerRadius].
 * @param colors Colors from [TopTipsDefaults.topTipsColors].
 */
@Composable
fun TopTips(
    text: String,
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    title: String? = null,
    startIcon: (@Composable () -> Unit)? = null,
    actionText: String? = null,
    onAction: (() -> Unit)? = null,
    onClose: (() -> Unit)? = null,
    marquee: Boolean = false,
    cornerRadius: Dp = Dp.Unspecified,
    colors: TopTipsColors = TopTipsDefaults.topTipsColors()
) {
    // Starts at the current target so a tip that is first composed visible appears without
    // animating, and a hidden one stays at zero.
    val reveal = remember { Animatable(if (visible) 1f else 0f) }
    LaunchedEffect(visible) {
        val target = if (visible) 1f else 0f
        // Skips starting an animation when the value already matches, which is the case on the
        // first run of the effect.
        if (reveal.value != target) reveal.animateTo(target, tween(ExpandCollapseDurationMillis, easing = COUIEaseEasing))
    }
    // derivedStateOf lets this composable recompose only when the progress reaches or leaves zero,
    // not on every animation frame.
    val collapsed by remember { derivedStateOf { reveal.value == 0f } }
    // Leave composition only once the collapse animation has finished.
    if (!visible && collapsed) return

    val normalizedTitle = title?.takeIf(String::isNotEmpty)
    val normalizedActionText = actionText?.takeIf(String::isNotEmpty)
    val titleTextStyle = TopTipsDefaults.titleTextStyle()
    val contentTextStyle = TopTipsDefaults.textStyle()
    val actionTextStyle = TopTipsDefaults.actionTextStyle()

    BoxWithConstraints(
        modifier = modifier,
        propagateMinConstraints = true
    ) {
        val density = LocalDensity.current
        val measurer = rememberTextMeasurer()

        // Action button width is the one-line label width plus ActionHorizontalPadding on both
        // sides, but never below ActionMinWidth. For example, a 40dp label gives 40 + 12 * 2 =
        // 64dp, unless ActionMinWidth is larger.
        val measuredActionWidth = normalizedActionText?.let { value ->
            val intrinsicWidth = measureTopTipsText(
                measurer = measurer,
                density = density,
                text = value,
                style = actionTextStyle,
                maxLines = 1,
            ).size.width
            maxOf(
                a = with(density) { intrinsicWidth.toDp() } + ActionHorizontalPadding * 2,
                b = ActionMinWidth,
            )
        }
        // Wrapping can only be measured against a bounded width. With unbounded width the tip
        // stays inline, and it counts as single-line only when there is no title.
        val arrangement = if (constraints.hasBoundedWidth) {
            arrangeTopTips(
                measurer = measurer, density = density, maxWidth = maxWidth,
                text = text,
                textStyle = contentTextStyle,
                title = normalizedTitle,
                titleStyle = titleTextStyle,
                hasIcon = startIcon != null,
                actionWidth = measuredActionWidth,
                hasClose = onClose != null,
                marquee = marquee,
            )
        } else {
            TopTipsArrangement(multiLine = false, singleLineText = normalizedTitle == null)
        }

        // The single-line corner shape is used only for an untitled message that fits on one line.
        val corner = rememberTopTipsCorner(
            cornerRadius,
            normalizedTitle == null && arrangement.singleLineText
        )
        val content = TopTipsParts(
            text = text,
            title = normalizedTitle,
            startIcon = startIcon,
            action = normalizedActionText,
            onAction = onAction,
            onClose = onClose,
            marquee = marquee,
            colors = colors,
            textStyle = contentTextStyle,
            titleStyle = titleTextStyle,
            actionStyle = actionTextStyle,
        )

        // The outer Box takes its size from the content Box. The surface matches that size, but
        // revealHeight shrinks its measured height with the progress.
        Box {
            // The surface grows with the reveal progress while the content fades in and is
            // clipped to the revealed height.
            Box(
                Modifier
                    .matchParentSize()
                    .revealHeight { reveal.value }
                    .squircleSurface(
                        colors.containerColor, corner.radius, corner.weight)
            )
            Box(
                modifier = Modifier
                    .graphicsLayer { alpha = reveal.value }
                    .drawWithContent {
                        // Progress is read in the draw phase, so the animation redraws this layer
                        // without recomposing or relayouting it.
                        val p = reveal.value
                        // At full progress the content is drawn without a clip, skipping the
                        // canvas save and restore.
                        if (p >= 1f) drawContent()
                        else {
                            val h = size.height * p
                            val ctx = drawContext
                            val saved = ctx.size
                            ctx.canvas.save()
                            // The finally block restores the canvas and the draw size even if
                            // drawContent throws, so later drawing in this scope is not left
                            // clipped.
                            try {
                                ctx.transform.clipRect(0f, 0f, size.width, h)
                                drawContent()
                            } finally {
                                ctx.canvas.restore()
                                ctx.size = saved
                            }
                        }
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                // Order matters: the inline check comes first, and the title only selects between
                // the two stacked layouts.
                when {
                    !arrangement.multiLine -> TopTipsInlineLayout(content, arrangement)
                    normalizedTitle == null -> TopTipsStackedLayout(content, arrangement)
                    else -> TopTipsTitledStackedLayout(content, arrangement)
                }
            }
        }
    }
}

/** Measures [text], wrapping at [maxWidth] when it is given. */
private fun measureTopTipsText(
    measurer: TextMeasurer,
    density: Density,
    text: String,
    style: TextStyle,
    maxWidth: Dp? = null,
    maxLines: Int = Int.MAX_VALUE,
): TextLayoutResult {
    // A negative width is clamped to 0, which can happen when the buttons take more than the
    // available width. A null width measures unbounded.
    val maxWidthPx = maxWidth?.let {
        with(density) { it.roundToPx() }.coerceAtLeast(0)
    } ?: Constraints.Infinity
    return measurer.measure(
        text = AnnotatedString(text),
        style = style,
        maxLines = maxLines,
        constraints = Constraints(maxWidth = maxWidthPx),
    )
}

/**
 * Resolves the container's layout from its available width: whether the content is stacked
 * over several rows, whether the message fits on a single line, and the top offsets of the
 * leading icon and the close button in the stacked layouts.
 */
private fun arrangeTopTips(
    measurer: TextMeasurer,
    density: Density,
    maxWidth: Dp,
    text: String,
    textStyle: TextStyle,
    title: String?,
    titleStyle: TextStyle,
    hasIcon: Boolean,
    actionWidth: Dp?,
    hasClose: Boolean,
    marquee: Boolean,
): TopTipsArrangement {
    val pad = TopTipsDefaults.HorizontalPadding
    val verticalPad = TopTipsDefaults.VerticalPadding

    if (title == null) {
        // Without a title, marquee keeps the message on a single line, so it always stays
        // single-line and skips the wrap measurements below.
        if (marquee) return TopTipsArrangement(multiLine = false, singleLineText = true)

        val iconBlock =
            if (hasIcon) pad + TopTipsDefaults.IconSize + TopTipsDefaults.IconSpacing else pad
        // Width taken by the trailing action / close buttons and their gaps.
        val availableWidth = when {
            // With an action, the trailing panel is the gap, the action, and then either the close
            // button with its gaps or the end padding. For example, with a 64dp action and a close
            // button: 8 + 64 + 12 + iconSize + 12 = 96dp + iconSize.
            actionWidth != null -> {
                val panel = TextToButtonGap + actionWidth +
                        (if (hasClose) ActionCloseGap + TopTipsDefaults.IconSize + CloseEndMargin else pad)
                panel
            }

            hasClose ->
                TextToButtonGap + TopTipsDefaults.IconSize + pad

            else -> pad
        }

        // This is the width left for the message in the inline row once the start block and the
        // trailing panel are taken out. It may be zero or negative.
        val textWidth = maxWidth - iconBlock - availableWidth
        fun textLinesAt(pw: Dp): TextLayoutResult =
            measureTopTipsText(
                measurer = measurer,
                density = density,
                text = text,
                style = textStyle,
                maxWidth = pw,
            )

        // The message stays inline unless a start icon is shown and the message wraps to more
        // than two lines; then it is stacked and the icon is centred on its first two lines.
        if (textWidth > 0.dp && text.isNotEmpty()) {
            val inlineLines = textLinesAt(textWidth)
            // Without a start icon the tip never stacks, however many lines the message takes. It
            // counts as single-line only when the message measures one line.
            if (!hasIcon || inlineLines.lineCount <= 2) {
                return TopTipsArrangement(multiLine = false, singleLineText = inlineLines.lineCount == 1)
            }
            // Stacking moves the action to its own row, so only the close button is reserved
            // beside the message and the message gets more width.
            val stackedTextWidth = maxWidth - iconBlock -
                    (if (hasClose) TextToButtonGap + TopTipsDefaults.IconSize + pad else pad)
            val stackedLines = textLinesAt(stackedTextWidth)
            val iconTop = if (stackedLines.lineCount >= 2) {
                with(density) {
                    ((stackedLines.getLineTop(0) + stackedLines.getLineBottom(1)) / 2f).toDp()
                } - TopTipsDefaults.IconSize / 2
            } else {
                0.dp
            }.coerceAtLeast(0.dp).let { verticalPad + it }
            return TopTipsArrangement(
                multiLine = true,
                singleLineText = false,
                iconTop = iconTop,
                closeTop = iconTop,
            )
        }
        // This is reached when there is no room for the message or the message is empty. The tip
        // stays inline but is not treated as single-line.
        return TopTipsArrangement(multiLine = false, singleLineText = false)
    }

    val titleIconBlock =
        if (hasIcon) pad + TopTipsDefaults.TitleIconSize + TopTipsDefaults.TitleIconSpacing else pad
    // Unlike the untitled branch, a close button alone reserves CloseEndMargin rather than the
    // horizontal padding.
    val availableWidth = when {
        actionWidth != null && hasClose ->
            TextToButtonGap + actionWidth + ActionCloseGap + TopTipsDefaults.IconSize + CloseEndMargin
        actionWidth != null -> TextToButtonGap + actionWidth + pad
        hasClose -> TextToButtonGap + TopTipsDefaults.IconSize + CloseEndMargin
        else -> pad
    }

    // Width left for the title and the message once the icon block and the buttons are set aside.
    val textAvailable = maxWidth - titleIconBlock - availableWidth
    // Title and message are measured on one unbounded line. Their natural widths are compared with
    // textAvailable to decide whether anything overflows.
    val titleWidth = with(density) {
        measureTopTipsText(
            measurer = measurer,
            density = density,
            text = title,
            style = titleStyle,
            maxLines = 1,
        ).size.width.toDp()
    }
    val messageWidth = with(density) {
        measureTopTipsText(
            measurer = measurer,
            density = density,
            text = text,
            style = textStyle,
            maxLines = 1,
        ).size.width.toDp()
    }

    // With a title but no start icon the tip stays inline even when the title or message
    // overflows.
    if (hasIcon && (titleWidth > textAvailable || messageWidth > textAvailable)) {
        // In the titled stacked layout the close button shares the title's row but not the
        // message's. The title width reserves the close button, and the message width only
        // reserves the end padding.
        val stackedWidth = maxWidth - titleIconBlock -
                (if (hasClose) TextToButtonGap + TopTipsDefaults.IconSize + pad else pad)
        val stackedTextWidth = maxWidth - titleIconBlock - pad
        // The title counts as wrapping only when it is too wide for both the inline width and its
        // stacked row.
        val iconTop = if (titleWidth > textAvailable && titleWidth > stackedWidth) {
            // The title wraps: centre the icon on the title, which takes at most two lines.
            val titleLines = measureTopTipsText(
                measurer = measurer,
                density = density,
                text = title,
                style = titleStyle,
                maxWidth = stackedWidth,
                maxLines = 2,
            )
            // The height is kept at least titleMinHeight to match the minimum height TopTipsTitle
            // renders with.
            val titleHeight = maxOf(
                TopTipsDefaults.TitleMinHeight,
                with(density) { titleLines.size.height.toDp() },
            )
            // The icon is centred on the title box, which begins after the top padding.
            verticalPad + (titleHeight - TopTipsDefaults.TitleIconSize) / 2
        } else {
            val titleBoxHeight = TopTipsDefaults.TitleMinHeight
            val titleMetricsHeight = with(density) {
                measureTopTipsText(
                    measurer = measurer,
                    density = density,
                    text = title,
                    style = titleStyle,
                    maxLines = 1,
                ).size.height.toDp()
            }
            // This uses the same height the title occupies when drawn, namely its minimum height
            // or its one-line text height, whichever is larger.
            val referenceTitleHeight = maxOf(titleBoxHeight, titleMetricsHeight)

            // Centre the icon between the title's centre and the centre of the message's first line.
            val messageLines = measureTopTipsText(
                measurer = measurer,
                density = density,
                text = text,
                style = textStyle,
                maxWidth = stackedTextWidth,
                maxLines = if (marquee) 1 else Int.MAX_VALUE,
            )
            val firstLineCenter = with(density) {
                ((messageLines.getLineTop(0) + messageLines.getLineBottom(0)) / 2f).toDp()
            }

            val topOfTitleText = verticalPad
            val centerOfTitleText = topOfTitleText + referenceTitleHeight / 2
            // The message starts directly under the title, because in the titled stacked layout
            // only the title carries the top padding.
            val topOfMessageText = verticalPad + referenceTitleHeight
            val centerOfMessageText = topOfMessageText + firstLineCenter

            // For example, with a 24dp title height and the first message line centred 10dp into
            // the message, the title centre is verticalPad + 12 and the message centre is
            // verticalPad + 34. The icon is then centred at verticalPad + 23.
            val targetCenterY = (centerOfTitleText + centerOfMessageText) / 2
            val iconSize = TopTipsDefaults.TitleIconSize
            targetCenterY - iconSize / 2
        }.coerceAtLeast(0.dp)
        return TopTipsArrangement(
            multiLine = true,
            singleLineText = false,
            iconTop = iconTop,
            closeTop = verticalPad
        )
    }
    return TopTipsArrangement(multiLine = false, singleLineText = false)
}

/**
 * Single-row layout: leading icon, then a weighted text column. A title stacks
 * title over message inside the column; otherwise the message is the column,
 * optionally marquee-scrolling. The action and close buttons are trailing and
 * vertically centered.
 */
@Composable
private fun TopTipsInlineLayout(
    parts: TopTipsParts,
    arrangement: TopTipsArrangement
) {
    val hasTitle = parts.title != null
    val hasAction = parts.action != null
    val hasClose = parts.onClose != null
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = TopTipsDefaults.HorizontalPadding),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (parts.startIcon != null) {
            TopTipsIcon(
                if (hasTitle) TopTipsDefaults.TitleIconSize else TopTipsDefaults.IconSize,
                content = parts.startIcon
            )
            Spacer(
                Modifier.width(
                    if (hasTitle) TopTipsDefaults.TitleIconSpacing
                    else TopTipsDefaults.IconSpacing
                )
            )
        }
        if (hasTitle) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(vertical = TopTipsDefaults.VerticalPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                TopTipsTitle(parts)
                TopTipsMessage(parts)
            }
        } else {
            TopTipsMessage(
                parts,
                Modifier
                    .weight(1f)
                    .padding(vertical = TopTipsDefaults.VerticalPadding)
            )
        }
        // After the text comes the button gap when any trailing button follows, and the end
        // padding otherwise.
        Spacer(Modifier.width(if (hasAction || hasClose) TextToButtonGap else TopTipsDefaults.HorizontalPadding))

        if (parts.action != null) {
            TopTipsActionButton(parts)
            Spacer(
                Modifier.width(
                    when {
                        hasClose -> ActionCloseGap
                        !hasTitle && arrangement.singleLineText -> TextToButtonGap
                        else -> TopTipsDefaults.HorizontalPadding
                    }
                )
            )
        }

        if (parts.onClose != null) {
            TopTipsCloseButton(parts.colors, parts.onClose)
            Spacer(
                Modifier.width(
                    if (hasTitle || parts.action != null) CloseEndMargin
                    else TopTipsDefaults.HorizontalPadding
                )
            )
        }
    }
}

/**
 * Multi-line layout without a title: a horizontally padded column. The leading
 * icon, the message and the close button share the top row, and the action
 * button sits on its own row below, indented past the leading icon.
 */
@Composable
private fun TopTipsStackedLayout(
    parts: TopTipsParts,
    arrangement: TopTipsArrangement
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TopTipsDefaults.HorizontalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.Top) {
            if (parts.startIcon != null) {
                TopTipsIcon(
                    TopTipsDefaults.IconSize,
                    Modifier.padding(top = arrangement.iconTop),
                    parts.startIcon
                )
                Spacer(Modifier.width(TopTipsDefaults.IconSpacing))
            }
            // The bottom padding is dropped when the action row follows, since that row brings its
            // own ActionTopMargin.
            TopTipsMessage(
                parts,
                Modifier
                    .weight(1f)
                    .padding(
                        top = TopTipsDefaults.VerticalPadding,
                        bottom = if (parts.action != null) 0.dp else TopTipsDefaults.VerticalPadding
                    )
            )
            if (parts.onClose != null) {
                Spacer(Modifier.width(TextToButtonGap))
                TopTipsCloseButton(
                    parts.colors,
                    parts.onClose,
                    Modifier.padding(top = arrangement.closeTop)
                )
            }
        }
        if (parts.action != null) {
            TopTipsActionButton(
                parts,
                Modifier.padding(
                    start = if (parts.startIcon != null) {
                        // This indents the action past the icon and its spacing so that it lines
                        // up with the message's start.
                        TopTipsDefaults.IconSize + TopTipsDefaults.IconSpacing
                    } else {
                        0.dp
                    },
                    top = ActionTopMargin,
                    bottom = MultiActionBottomMargin
                )
            )
        }
    }
}

/**
 * Multi-line layout with a title: the leading icon sits beside a stacked
 * title-over-message column, the close button aligns with the title row, and a
 * trailing action button is indented on its own row beneath. A trailing action
 * button drops the message's bottom pad.
 */
@Composable
private fun TopTipsTitledStackedLayout(
    parts: TopTipsParts,
    arrangement: TopTipsArrangement
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TopTipsDefaults.HorizontalPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.Top) {
            if (parts.startIcon != null) {
                TopTipsIcon(
                    TopTipsDefaults.TitleIconSize,
                    Modifier.padding(top = arrangement.iconTop),
                    parts.startIcon
                )
                Spacer(Modifier.width(TopTipsDefaults.TitleIconSpacing))
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(verticalAlignment = Alignment.Top) {
                    TopTipsTitle(
                        parts,
                        Modifier
                            .weight(1f)
                            .padding(top = TopTipsDefaults.VerticalPadding)
                    )
                    if (parts.onClose != null) {
                        Spacer(Modifier.width(TextToButtonGap))
                        TopTipsCloseButton(
                            parts.colors,
                            parts.onClose,
                            Modifier.padding(top = arrangement.closeTop)
                        )
                    }
                }
                TopTipsMessage(
                    parts,
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = if (parts.action != null) 0.dp else TopTipsDefaults.VerticalPadding)
                )
            }
        }
        if (parts.action != null) {
            TopTipsActionButton(
                parts,
                Modifier.padding(
                    start = if (parts.startIcon != null) {
                        // This indent uses the title icon size and spacing to line up with the
                        // title column.
                        TopTipsDefaults.TitleIconSize + TopTipsDefaults.TitleIconSpacing
                    } else {
                        0.dp
                    },
                    top = ActionTopMargin,
                    bottom = MultiActionBottomMargin
                )
            )
        }
    }
}

@Composable
private fun TopTipsIcon(size: Dp, modifier: Modifier = Modifier, content: @Composable () -> Unit) {
    Box(
        modifier = modifier.size(size),
        contentAlignment = Alignment.Center,
        propagateMinConstraints = true,
        content = { content() }
    )
}

@Composable
private fun TopTipsTitle(parts: TopTipsParts, modifier: Modifier = Modifier) {
    Text(
        text = parts.title.orEmpty(),
        modifier = modifier.defaultMinSize(minHeight = TopTipsDefaults.TitleMinHeight),
        color = parts.colors.titleColor,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = parts.titleStyle
    )
}

@Composable
private fun TopTipsMessage(parts: TopTipsParts, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier.defaultMinSize(minHeight = TopTipsDefaults.TextMinHeight),
        contentAlignment = Alignment.CenterStart
    ) {
        if (parts.marquee) {
            TopTipsMarqueeText(parts.text, parts.colors.contentColor, parts.textStyle)
        } else {
            Text(
                text = parts.text,
                color = parts.colors.contentColor,
                style = parts.textStyle
            )
        }
    }
}

/**
 * The trailing action button, drawn with the library's own [Button] at the small
 * size and with the tips' action colors. The action text is kept on one line.
 */
@Composable
private fun TopTipsActionButton(parts: TopTipsParts, modifier: Modifier = Modifier) {
    // A button shown without onAction still renders and takes clicks, but does nothing.
    val onAction = parts.onAction
    Button(
        onClick = { onAction?.invoke() },
        modifier = modifier,
        minWidth = ActionMinWidth,
        minHeight = ActionMinHeight,
        colors = ButtonDefaults.buttonColorsPrimary(
            color = parts.colors.actionColor,
            contentColor = parts.colors.actionContentColor
        ),
        insideMargin = ButtonDefaults.insideMarginSmall,
        material = ButtonMaterial.None
    ) {
        Text(
            text = parts.action.orEmpty(),
            color = parts.colors.actionContentColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = parts.actionStyle
        )
    }
}

/**
 * Keeps [text] on one line and scrolls it endlessly with [basicMarquee]. Once the
 * text is wider than its container, both ends are faded and the text is offset by
 * [MarqueeStartLocation]; a text that fits stays put without fading.
 */
@Composable
private fun TopTipsMarqueeText(text: String, color: Color, style: TextStyle) {
    // Both widths start at 0, so the marquee offset and fading stay off until the first
    // measurement, and also whenever the container reports 0 width.
    var containerWidth by remember { mutableIntStateOf(0) }
    var textWidth by remember { mutableIntStateOf(0) }
    // containerWidth is the visible width from onSizeChanged, which sits outside basicMarquee.
    // textWidth is the full unwrapped width from onTextLayout. Scrolling effects apply only when
    // the text is wider than the container.
    val marqueeEnabled = containerWidth >= 1 && containerWidth < textWidth
    Text(
        text = text,
        modifier = Modifier
            .onSizeChanged { containerWidth = it.width }
            .then(if (marqueeEnabled) Modifier.topTipsFadingEdges() else Modifier)
            .basicMarquee(
                iterations = Int.MAX_VALUE,
                repeatDelayMillis = 0,
                initialDelayMillis = 0,
                spacing = MarqueeSpacing(MarqueeTextInterval - MarqueeStartLocation),
                velocity = TopTipsDefaults.MarqueeVelocity,
            )
            .then(if (marqueeEnabled) Modifier.padding(start = MarqueeStartLocation) else Modifier),
        color = color,
        softWrap = false,
        maxLines = 1,
        onTextLayout = { textWidth = it.size.width },
        style = style
    )
}

/**
 * Fades the start and end edges over [MarqueeFadingEdgeLength] by masking the
 * content with destination-in gradients in an offscreen layer.
 */
private fun Modifier.topTipsFadingEdges(): Modifier =
    this
        .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithCache {
            // The edge is capped at half the width so the two gradients never overlap. For
            // example, a 40dp wide container gets 20dp edges.
            val edge = MarqueeFadingEdgeLength.toPx().coerceAtMost(size.width / 2f)
            val edges = Size(edge, size.height)
            val startBrush = Brush.horizontalGradient(
                0f to Color.Transparent,
                1f to Color.Black,
                startX = 0f,
                endX = edge,
            )
            val endBrush = Brush.horizontalGradient(
                0f to Color.Black,
                1f to Color.Transparent,
                startX = size.width - edge,
                endX = size.width,
            )
            onDrawWithContent {
                drawContent()
                // With zero width there is nothing to mask, so the content is drawn as is.
                if (edge <= 0f) return@onDrawWithContent
                drawRect(startBrush, size = edges, blendMode = BlendMode.DstIn)
                drawRect(
                    brush = endBrush,
                    topLeft = Offset(size.width - edge, 0f),
                    size = edges,
                    blendMode = BlendMode.DstIn,
                )
            }
        }

/**
 * Measures the content at a [progressProvider]-scaled height while keeping the full
 * size for layout, for the expand/collapse animation.
 */
private fun Modifier.revealHeight(progressProvider: () -> Float): Modifier = layout { measurable, c ->
    val fullWidth = c.maxWidth
    // matchParentSize passes fixed constraints, so maxHeight is the parent's full, bounded height.
    val fullHeight = c.maxHeight
    // For example, a 120px full height at progress 0.5 measures the surface 60px tall. The clamp
    // keeps the fraction within 0..1.
    val targetHeight = (fullHeight * progressProvider().coerceIn(0f, 1f)).roundToInt()
    val placeable = measurable.measure(Constraints.fixed(fullWidth, targetHeight))
    // The full size is reported so the surface slot keeps its size while only the drawn surface
    // shrinks.
    layout(fullWidth, fullHeight) {
        // At zero height the surface is not placed at all.
        if (targetHeight > 0) placeable.place(0, 0)
    }
}

/**
 * Close button: a filled circle with an "×" cross drawn on top, in a slot of
 * [TopTipsDefaults.IconSize]. It has no pressed indication.
 */
@Composable
private fun TopTipsCloseButton(colors: TopTipsColors, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val iconColor = colors.closeIconColor
    val buttonColor = colors.closeButtonColor
    Box(
        modifier = modifier
            .size(TopTipsDefaults.IconSize)
            .clickable(
                interactionSource = null,
                indication = null,
                role = Role.Button,
                onClick = onClick,
            )
            .semantics { contentDescription = "Close" },
        contentAlignment = Alignment.Center
    ) {
        // The cross arms run from the centre to ±CloseCrossArm on both axes, which forms two
        // diagonals inside the CloseCircleRadius circle.
        Canvas(Modifier.size(TopTipsDefaults.IconSize)) {
            drawCircle(buttonColor, CloseCircleRadius.toPx(), center)
            val arm = CloseCrossArm.toPx()
            val width = CloseCrossStrokeWidth.toPx()
            drawLine(
                iconColor,
                Offset(center.x - arm, center.y - arm),
                Offset(center.x + arm, center.y + arm),
                strokeWidth = width,
                cap = StrokeCap.Round
            )
            drawLine(
                iconColor,
                Offset(center.x - arm, center.y + arm),
                Offset(center.x + arm, center.y - arm),
                strokeWidth = width,
                cap = StrokeCap.Round
            )
        }
    }
}

/**
 * Animates the squircle's corner radius and weight between the single-line and
 * multi-line shapes. A specified [cornerRadius] is used as is, with the default weight.
 */
@Composable
private fun rememberTopTipsCorner(cornerRadius: Dp, singleLineText: Boolean): TopTipsCorner {
    // 0 is the single-line shape and 1 the multi-line shape, and the value is used directly as the
    // lerp fraction.
    val singleLineTarget = if (singleLineText) 0f else 1f
    // Starts at the current target, so no corner animation plays on first composition.
    val progress = remember { Animatable(singleLineTarget) }
    LaunchedEffect(singleLineTarget) {
        if (progress.value != singleLineTarget) {
            progress.animateTo(
                singleLineTarget,
                tween(CornerAnimDurationMillis, easing = COUIEaseEasing)
            )
        }
    }
    // The effect is registered before this return, so the composable's calls stay the same whether
    // or not a radius is given.
    if (cornerRadius != Dp.Unspecified) {
        return TopTipsCorner(radius = cornerRadius, weight = TopTipsDefaults.Weight)
    }
    // Reading the progress here recomposes the caller on every frame of the corner animation.
    val lerpFraction = progress.value
    return TopTipsCorner(
        radius = lerp(
            TopTipsDefaults.SingleLineCornerRadius,
            TopTipsDefaults.CornerRadius,
            lerpFraction
        ),
        weight = TopTipsDefaults.SingleLineWeight +
                (TopTipsDefaults.Weight - TopTipsDefaults.SingleLineWeight) * lerpFraction,
    )
}

/** Gap between the text and the trailing action or close button. */
private val TextToButtonGap = 8.dp

/** Gap between the action button and the close button. */
private val ActionCloseGap = 12.dp

/** Gap between the close button and the end edge. */
private val CloseEndMargin = 12.dp

/** Gap between the text and the action row in the stacked layouts. */
private val ActionTopMargin = 8.dp

/** Bottom inset of the action row in the stacked layouts. */
private val MultiActionBottomMargin = 12.dp

/** Horizontal padding added on each side of the action label when measuring the button width. */
private val ActionHorizontalPadding = 12.dp

/** Minimum width of the action button. */
private val ActionMinWidth = ButtonDefaults.minWidthSmall

/** Minimum height of the action button. */
private val ActionMinHeight = ButtonDefaults.minHeightSmall

/**
 * Marquee spacing: copies are [MarqueeTextInterval] minus [MarqueeStartLocation] apart,
 * and a scrolling text is offset from the start by [MarqueeStartLocation].
 */
private val MarqueeTextInterval = 80.dp
/**
 * The start offset is subtracted in the marquee spacing, so the visible distance between copies
 * stays at MarqueeTextInterval.
 */
private val MarqueeStartLocation = 10.dp

/** Length of the marquee's faded edges, drawn only while the text scrolls. */
private val MarqueeFadingEdgeLength = 26.dp

/** Radius of the close button's filled circle. */
private val CloseCircleRadius = 10.dp

// Offset of each end of the close cross from the center, on both axes.
private val CloseCrossArm = 3.24.dp

// Stroke width of the close cross.
private val CloseCrossStrokeWidth = 1.745.dp

// Duration of the show / hide reveal animation.
private const val ExpandCollapseDurationMillis = 250

// Duration of the corner animation when the text switches between one and several lines.
private const val CornerAnimDurationMillis = 300

// Easing shared by the reveal and corner animations.
internal val COUIEaseEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
