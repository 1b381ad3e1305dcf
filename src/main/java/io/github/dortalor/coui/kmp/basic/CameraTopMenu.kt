/*
 * Draws a camera top bar of up to three rounded capsules of icon buttons, and a panel that grows
 * out of a capsule to show the options of the item whose key the caller passes as expandedItemKey.
 * A LaunchedEffect keyed on that key drives three Animatables: the panel's growth, the fade of its
 * content, and the slide of a single item's icon. A custom MeasurePolicy places the capsules and
 * writes their positions into a shared TopMenuGeometry. The panel reads that geometry and the live
 * expansion value during its own layout pass, so it can grow from its source capsule. Option taps
 * are only reported through the callbacks; the caller must update expandedItemKey and each row's
 * selectedIndex to change what is shown.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorProducer
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.layoutId
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.github.dortalor.coui.kmp.effect.MaterialBlurBlendMode
import io.github.dortalor.coui.kmp.effect.MaterialBlurProvider
import io.github.dortalor.coui.kmp.effect.MaterialBlurSpec

import kotlin.math.exp
import kotlin.math.roundToInt
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Easing along the curve 1 - e^(-wt)(wt + 1). Dividing by `end`, the curve's value at fraction 1,
 * makes transform(0) = 0 and transform(1) = 1 exactly, so the tween lands on its target with no
 * jump.
 */
private val TopMenuExpandEasing = object : Easing {
    private val omega = 7.8539815f
    private val end = 1f - exp(-omega) * (omega + 1f)

    override fun transform(fraction: Float): Float =
        (1f - exp(-omega * fraction) * (omega * fraction + 1f)) / end
}

/**
 * Shared by the fade and icon-slide tweens in this file.
 */
internal val TopMenuMoveEaseEasing = CubicBezierEasing(0.3f, 0f, 0.1f, 1f)
/**
 * Used for the selected-colour cross-fade of option labels.
 */
internal val TopMenuStandardEasing = CubicBezierEasing(0.33f, 0f, 0.67f, 1f)
/**
 * The capsules use their group index (0, 1 or 2) as layoutId, so the panel needs an id outside
 * that range.
 */
private const val PANEL_ID = 3

// How a capsule is drawn while its item is shown in the panel.
private const val SOURCE_NONE = 0
private const val SOURCE_SINGLE = 1
private const val SOURCE_GROUP = 2

/**
 * Holds no expanded state of its own: a capsule tap only calls onItemClick(itemKey), and a choice
 * in the panel calls onOptionSelected(itemKey, rowKey, optionIndex). Only items with a non-empty
 * options list can open a panel; any other key closes it.
 */
@Composable
public fun CameraTopMenu(
    onItemClick: (String) -> Unit,
    onOptionSelected: (String, String, Int) -> Unit,
    modifier: Modifier = Modifier,
    startItems: List<CameraTopMenuItem> = emptyList(),
    middleItems: List<CameraTopMenuItem> = emptyList(),
    endItems: List<CameraTopMenuItem> = emptyList(),
    expandedItemKey: String? = null,
    materialBlur: MaterialBlurProvider? = null,
    colors: CameraTopMenuColors = CameraTopMenuDefaults.cameraTopMenuColors(),
) {
    val density = LocalDensity.current
    // Rebuilt only when density or colors change, so the capsules and the panel share one spec
    // instance between recompositions.
    val materialBlurSpec = remember(density, colors) {
        MaterialBlurSpec(
            with(density) { CameraTopMenuDefaults.blurRadius.toPx() },
            colors.blurMixColor,
            colors.blurBlendColor,
            MaterialBlurBlendMode.GlowOverlay,
        )
    }
    // The position in this list is both the capsule's layoutId and its slot in TopMenuGeometry's
    // arrays.
    val groups = listOf(startItems, middleItems, endItems)
    // Written by the measure policy on every measure pass and read by the panel's layout lambdas;
    // it is a plain object, not snapshot state, so writes do not trigger recomposition.
    val geometry = remember { TopMenuGeometry() }
    val expansion = remember { Animatable(0f) }
    val panelContentAlpha = remember { Animatable(0f) }
    val drillIconAlpha = remember { Animatable(0f) }
    // The key whose panel is on screen. It lags behind expandedItemKey while closing, so the panel
    // stays composed until its collapse animation ends.
    var displayedKey by remember { mutableStateOf<String?>(null) }
    // True only while a collapse animation runs; it makes a group panel fade as a whole instead of
    // just its contents.
    var closing by remember { mutableStateOf(false) }

    LaunchedEffect(expandedItemKey) {
        // A key that is null, unknown or has no options is treated the same as "close".
        val target = locateTopMenuItem(expandedItemKey, groups)
            ?.takeIf { it.item.options.isNotEmpty() }
        if (target == null) {
            val currentKey = displayedKey
            // Nothing is open, so there is nothing to animate.
            if (currentKey == null) {
                return@LaunchedEffect
            }

            val closingLocation = locateTopMenuItem(currentKey, groups)
            // Read before the animations start, because a one-row item collapses with a tween and
            // also slides its icon back, while a group collapses with a spring.
            val closingSingle = closingLocation?.item?.options?.size == 1
            closing = true
            // coroutineScope returns only after every launched animation finishes, so displayedKey
            // is cleared after the panel has fully collapsed.
            coroutineScope {
                launch {
                    expansion.animateTo(
                        targetValue = 0f,
                        animationSpec = topMenuMorphSpec(closingSingle),
                    )
                }
                launch {
                    panelContentAlpha.animateTo(
                        targetValue = 0f,
                        animationSpec = tween(durationMillis = 380, easing = TopMenuMoveEaseEasing),
                    )
                }
                if (closingSingle) {
                    launch {
                        drillIconAlpha.animateTo(
                            targetValue = 0f,
                            animationSpec = tween(durationMillis = 380, easing = TopMenuMoveEaseEasing),
                        )
                    }
                }
            }
            // If a new key arrives during the collapse, the effect is cancelled and these two
            // lines never run; the open branch below then resets `closing` itself.
            displayedKey = null
            closing = false
        } else {
            // Switching straight from one item to another restarts from the collapsed state.
            // Re-opening the same item, for example during its collapse, instead animates on from
            // the current values.
            if (displayedKey != target.item.key) {
                expansion.snapTo(0f)
                panelContentAlpha.snapTo(0f)
                drillIconAlpha.snapTo(0f)
            }
            displayedKey = target.item.key
            closing = false
            // A one-row item grows with the eased tween and slides its icon; a multi-row group
            // uses the spring from topMenuMorphSpec.
            val expandedSingle = target.item.options.size == 1
            coroutineScope {
                launch {
                    expansion.animateTo(
                        targetValue = 1f,
                        animationSpec = topMenuMorphSpec(expandedSingle),
                    )
                }
                launch {
                    panelContentAlpha.animateTo(
                        targetValue = 1f,
                        animationSpec = tween(durationMillis = 380, easing = TopMenuMoveEaseEasing),
                    )
                }
                if (expandedSingle) {
                    launch {
                        drillIconAlpha.animateTo(
                            targetValue = 1f,
                            animationSpec = tween(durationMillis = 380, easing = TopMenuMoveEaseEasing),
                        )
                    }
                }
            }
        }
    }

    // Derived from displayedKey rather than expandedItemKey, so the panel keeps rendering the
    // closing item until the effect clears the key.
    val renderedLocation = locateTopMenuItem(displayedKey, groups)
        ?.takeIf { it.item.options.isNotEmpty() }
    val renderedSingle = renderedLocation?.item?.options?.size == 1
    val capsuleShape = remember { RoundedCornerShape(CameraTopMenuDefaults.cornerRadius) }
    val menuModifier = modifier
        .fillMaxWidth()
        .height(CameraTopMenuDefaults.itemSize)

    // Built once, because geometry never changes identity. The dp defaults are converted to pixels
    // on every measure, so density changes still apply.
    val measurePolicy = remember(geometry) {
        MeasurePolicy { measurables, constraints ->
            val horizontalMargin = CameraTopMenuDefaults.horizontalMargin.roundToPx()
            val middleSpacing = CameraTopMenuDefaults.middleSpacing.roundToPx()
            val itemSize = CameraTopMenuDefaults.itemSize.roundToPx()
            // Only the minimums are loosened, so each capsule takes its natural width while still
            // capped by the bar's maximum size.
            val childConstraints = constraints.copy(
                minWidth = 0,
                minHeight = 0,
            )
            val capsulePlaceables = arrayOfNulls<Placeable>(3)

            // Every child other than the panel is a capsule whose layoutId is its group index, so
            // it fits the three-slot array. Empty groups emit no capsule and leave a null slot.
            measurables.filter { it.layoutId != PANEL_ID }.forEach { measurable ->
                val id = measurable.layoutId as Int
                capsulePlaceables[id] = measurable.measure(childConstraints)
            }

            // With unbounded width, the bar is just wide enough for all capsules, both margins and
            // one middle gap.
            val layoutWidth = if (constraints.hasBoundedWidth) {
                constraints.maxWidth
            } else {
                capsulePlaceables.sumOf { it?.width ?: 0 } +
                    horizontalMargin * 2 +
                    middleSpacing
            }

            // Start hugs the left margin and end hugs the right margin. Middle sits one gap left
            // of end, or against the right margin when there is no end group. Example: width 400,
            // margin 16, gap 8, end 100 wide, middle 60 wide gives right 384, endLeft 284, middle
            // left 284 - 8 - 60 = 216.
            val right = layoutWidth - horizontalMargin
            val endLeft = right - (capsulePlaceables[2]?.width ?: 0)
            geometry.capsuleLeft[0] = horizontalMargin
            geometry.capsuleLeft[2] = endLeft
            geometry.capsuleLeft[1] = if (capsulePlaceables[2] != null) {
                endLeft - middleSpacing - (capsulePlaceables[1]?.width ?: 0)
            } else {
                right - (capsulePlaceables[1]?.width ?: 0)
            }

            // A missing capsule gets width 0, so later geometry reads never meet null.
            capsulePlaceables.forEachIndexed { index, placeable ->
                geometry.capsuleWidth[index] = placeable?.width ?: 0
            }
            geometry.margin = horizontalMargin
            geometry.itemSize = itemSize
            // The panel spans the bar between the two margins, clamped so a very narrow bar cannot
            // give a negative width.
            geometry.panelWidth = (layoutWidth - horizontalMargin * 2).coerceAtLeast(0)

            // Only width is fixed; height is left open, so the panel keeps the height its own
            // layout reports, which for a group can be taller than the bar.
            val panelPlaceable = measurables.firstOrNull { it.layoutId == PANEL_ID }?.measure(
                Constraints(
                    minWidth = geometry.panelWidth,
                    maxWidth = geometry.panelWidth,
                )
            )

            // The bar keeps itemSize as its height even when the panel is taller, so the panel
            // overflows below it rather than pushing content down.
            layout(
                width = layoutWidth,
                height = itemSize.coerceIn(constraints.minHeight, constraints.maxHeight),
            ) {
                capsulePlaceables.forEachIndexed { index, placeable ->
                    placeable?.placeRelative(x = geometry.capsuleLeft[index], y = 0)
                }
                // The panel's own origin is at the left margin; its layout lambdas offset the
                // visible part from there.
                panelPlaceable?.placeRelative(x = horizontalMargin, y = 0)
            }
        }
    }

    Layout(
        modifier = menuModifier,
        measurePolicy = measurePolicy,
        content = {
            groups.forEachIndexed { index, capsuleItems ->
                if (capsuleItems.isNotEmpty()) {
                    // Only the capsule that holds the rendered item changes its look; the other
                    // capsules stay as drawn.
                    val sourceMode = if (renderedLocation?.group == index) {
                        if (renderedSingle) {
                            SOURCE_SINGLE
                        } else {
                            SOURCE_GROUP
                        }
                    } else {
                        SOURCE_NONE
                    }
                    // Capsules use the blur provider when one is given, otherwise a flat fill of
                    // containerColor.
                    val backgroundModifier = materialBlur?.materialBlur(
                        materialBlurSpec,
                        capsuleShape,
                    ) ?: Modifier.background(colors.containerColor, capsuleShape)
                    TopMenuCapsule(
                        items = capsuleItems,
                        onItemClick = onItemClick,
                        sourceMode = sourceMode,
                        expansion = { expansion.value },
                        modifier = Modifier.layoutId(index),
                        backgroundModifier = backgroundModifier,
                    )
                }
            }
            renderedLocation?.let { location ->
                TopMenuPanel(
                    location = location,
                    geometry = geometry,
                    expansion = { expansion.value },
                    panelContentAlpha = { panelContentAlpha.value },
                    drillIconAlpha = { drillIconAlpha.value },
                    panelAlpha = {
                        if (closing && !renderedSingle) {
                            // While a group panel closes, the whole panel fades with its contents.
                            // In every other state the panel stays opaque and only its contents
                            // fade.
                            panelContentAlpha.value
                        } else {
                            1f
                        }
                    },
                    onItemClick = onItemClick,
                    onOptionSelected = onOptionSelected,
                    materialBlurProvider = materialBlur,
                    materialBlurSpec = materialBlurSpec,
                    colors = colors,
                    modifier = Modifier.layoutId(PANEL_ID),
                )
            }
        },
    )
}

/**
 * Draws one group as a row of square icon buttons. Expansion is passed as a lambda and read inside
 * graphicsLayer, so the source capsule's scale updates each frame in the draw phase without
 * recomposing the row.
 */
@Composable
private fun TopMenuCapsule(
    items: List<CameraTopMenuItem>,
    onItemClick: (String) -> Unit,
    sourceMode: Int,
    expansion: () -> Float,
    modifier: Modifier = Modifier,
    backgroundModifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .height(CameraTopMenuDefaults.itemSize)
            .graphicsLayer {
                // SOURCE_SINGLE hides the capsule completely because the panel draws the item's
                // icon itself. SOURCE_GROUP shrinks it toward its center: expansion 0.5 gives
                // scale 0.55, and full expansion gives 0.1.
                when (sourceMode) {
                    SOURCE_SINGLE -> {
                        alpha = 0f
                    }

                    SOURCE_GROUP -> {
                        val scale = 1f - expansion() * 0.9f
                        scaleX = scale
                        scaleY = scale
                    }
                }
            }
            .then(backgroundModifier),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        items.forEach { item ->
            Box(
                modifier = Modifier
                    .size(CameraTopMenuDefaults.itemSize)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        role = Role.Button,
                        onClick = { onItemClick(item.key) },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    item.icon,
                    item.contentDescription,
                    Modifier.size(CameraTopMenuDefaults.iconSize),
                    Color.Unspecified,
                )
            }
        }
    }
}

/**
 * Draws the expanding panel. Its background and clip cover a moving "window" whose size and offset
 * come from geometry.window for the source group and current expansion. The content inside is laid
 * out at the full panel size and shifted back by the window offset, so it stays still while the
 * window grows over it.
 */
@Composable
private fun TopMenuPanel(
    location: TopMenuLocation,
    geometry: TopMenuGeometry,
    expansion: () -> Float,
    panelContentAlpha: () -> Float,
    drillIconAlpha: () -> Float,
    panelAlpha: () -> Float,
    onItemClick: (String) -> Unit,
    onOptionSelected: (String, String, Int) -> Unit,
    materialBlurProvider: MaterialBlurProvider?,
    materialBlurSpec: MaterialBlurSpec,
    colors: CameraTopMenuColors,
    modifier: Modifier = Modifier,
) {
    val item = location.item
    val isSinglePanel = item.options.size == 1
    // The radius lambda reads expansion(), so a group panel's corners go from half the item
    // height, a pill matching the capsule, to panelCornerRadius as it opens. A single panel keeps
    // the capsule's corner radius throughout.
    val panelShape = remember(isSinglePanel) {
        TopMenuMorphShape { density ->
            if (isSinglePanel) {
                with(density) { CameraTopMenuDefaults.cornerRadius.toPx() }
            } else {
                val closedRadius = with(density) { CameraTopMenuDefaults.itemSize.toPx() } / 2f
                val openRadius = with(density) { CameraTopMenuDefaults.panelCornerRadius.toPx() }
                closedRadius + (openRadius - closedRadius) * expansion()
            }
        }
    }
    // Without a blur provider, a single panel looks like a capsule, while a group panel gets its
    // own fill plus a border.
    val panelBackgroundModifier = materialBlurProvider?.materialBlur(
        materialBlurSpec,
        panelShape,
    ) ?: if (isSinglePanel) {
        Modifier.background(colors.containerColor, panelShape)
    } else {
        Modifier
            .background(colors.panelContainerColor, panelShape)
            .border(
                width = CameraTopMenuDefaults.panelBorderWidth,
                color = colors.panelBorderColor,
                shape = panelShape,
            )
    }
    // A single panel is one item tall. A group is two vertical paddings plus one row height per
    // row: with 12dp padding, 40dp rows and 3 rows that is 24 + 120 = 144dp.
    val panelHeight: (Density) -> Int = remember(isSinglePanel, item) {
        { density ->
            if (isSinglePanel) {
                with(density) { CameraTopMenuDefaults.itemSize.roundToPx() }
            } else {
                val verticalPadding = CameraTopMenuDefaults.panelPaddingVertical
                val panelHeightDp = verticalPadding * 2f +
                    CameraTopMenuDefaults.panelRowHeight * item.options.size
                with(density) { panelHeightDp.roundToPx() }
            }
        }
    }

    // Runs at layout time and reads expansion(), so each animation frame re-places the window
    // without recomposing. It reports the full panel size to the parent but measures the child
    // only at the window's size.
    val panelModifier = modifier
        .layout { measurable, _ ->
            val windowRect = geometry.window(
                location.group,
                expansion(),
                panelHeight(this),
            )
            val placeable = measurable.measure(
                Constraints.fixed(
                    width = windowRect.width,
                    height = windowRect.height,
                )
            )
            layout(geometry.panelWidth, panelHeight(this)) {
                placeable.placeRelative(
                    x = windowRect.offsetX,
                    y = 0,
                )
            }
        }
        .graphicsLayer { alpha = panelAlpha() }
        .then(panelBackgroundModifier)
        .then(
            if (isSinglePanel) Modifier else Modifier.cameraInnerShadow(
                CameraInnerShadows.panel,
                CameraTopMenuDefaults.panelCornerRadius,
            )
        )
        .clip(panelShape)
        .pointerInput(Unit) {
            // An empty tap detector makes the panel take taps that miss every option, so they are
            // not handled by what lies beneath it.
            detectTapGestures { }
        }
        .layout { measurable, constraints ->
            val windowRect = geometry.window(
                location.group,
                expansion(),
                panelHeight(this),
            )
            val placeable = measurable.measure(
                Constraints.fixed(
                    width = geometry.panelWidth,
                    height = panelHeight(this),
                )
            )
            layout(constraints.maxWidth, constraints.maxHeight) {
                placeable.placeRelative(
                    x = -windowRect.offsetX,
                    y = 0,
                )
            }
        }

    Box(
        modifier = panelModifier,
        contentAlignment = Alignment.TopStart,
    ) {
        if (isSinglePanel) {
            TopMenuSingleContent(
                item = item,
                startIconOffsetX = {
                    val capsuleLeft = geometry.capsuleLeft[location.group] - geometry.margin
                    (capsuleLeft + location.index * geometry.itemSize).toFloat()
                },
                panelContentAlpha = panelContentAlpha,
                drillIconAlpha = drillIconAlpha,
                onItemClick = onItemClick,
                onOptionSelected = onOptionSelected,
                colors = colors,
            )
        } else {
            TopMenuGroupContent(
                item = item,
                expansion = expansion,
                panelContentAlpha = panelContentAlpha,
                onOptionSelected = onOptionSelected,
                colors = colors,
            )
        }
    }
}

/**
 * Lays out a one-row item: either its title or its icon, then its options sharing the remaining
 * width equally.
 */
@Composable
private fun TopMenuSingleContent(
    item: CameraTopMenuItem,
    startIconOffsetX: () -> Float,
    panelContentAlpha: () -> Float,
    drillIconAlpha: () -> Float,
    onItemClick: (String) -> Unit,
    onOptionSelected: (String, String, Int) -> Unit,
    colors: CameraTopMenuColors,
) {
    // Only the first row is used; a single panel is chosen only when options has exactly one row.
    val row = item.options.first()
    Row(
        modifier = Modifier.fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (row.title != null) {
            TopMenuTitle(
                text = row.title,
                textAlign = TextAlign.Center,
                colors = colors,
                modifier = Modifier
                    .width(CameraTopMenuDefaults.titleWidth)
                    .graphicsLayer { alpha = panelContentAlpha() },
            )
        } else {
            Box(
                modifier = Modifier
                    .offset {
                        // At drillIconAlpha 0 the icon sits over its slot in the capsule; at 1 it
                        // has slid to the panel's start. Halfway, an offset of 296 becomes 148.
                        IntOffset(
                            x = (startIconOffsetX() * (1f - drillIconAlpha())).roundToInt(),
                            y = 0,
                        )
                    }
                    .size(CameraTopMenuDefaults.itemSize)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        role = Role.Button,
                        onClick = { onItemClick(item.key) },
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // This clickable icon reports a click on the item itself, with the same
                // onItemClick as the capsule.
                Icon(
                    item.icon,
                    item.contentDescription,
                    Modifier.size(CameraTopMenuDefaults.iconSize),
                    Color.Unspecified,
                )
            }
        }
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .padding(
                    end = if (row.title != null) {
                        CameraTopMenuDefaults.panelPaddingEnd
                    } else {
                        0.dp
                    },
                )
                .graphicsLayer { alpha = panelContentAlpha() },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            row.options.forEachIndexed { optionIndex, option ->
                TopMenuOption(
                    text = option,
                    selected = optionIndex == row.selectedIndex,
                    onClick = { onOptionSelected(item.key, row.key, optionIndex) },
                    colors = colors,
                    modifier = Modifier
                        .weight(1f)
                        .height(CameraTopMenuDefaults.itemSize),
                )
            }
        }
    }
}

/**
 * Lays out a multi-row item as a grid: optional titles in a fixed-width column, then the options
 * on a shared column grid.
 */
@Composable
private fun TopMenuGroupContent(
    item: CameraTopMenuItem,
    expansion: () -> Float,
    panelContentAlpha: () -> Float,
    onOptionSelected: (String, String, Int) -> Unit,
    colors: CameraTopMenuColors,
) {
    // The column count is the longest row's option count, at least 1 so a row with no options
    // cannot make the width division below divide by zero. maxOf itself needs a non-empty list,
    // which the callers ensure by opening panels only for items with options.
    val columns = item.options.maxOf { it.options.size }.coerceAtLeast(1)
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                alpha = panelContentAlpha()
                // Grows from 10% to full size, the inverse of the source capsule's shrink from
                // 100% to 10%, so one appears to turn into the other.
                val scale = 0.1f + 0.9f * expansion()
                scaleX = scale
                scaleY = scale
            }
            .padding(
                start = CameraTopMenuDefaults.panelPaddingStart,
                top = CameraTopMenuDefaults.panelPaddingVertical,
                end = CameraTopMenuDefaults.panelPaddingEnd,
                bottom = CameraTopMenuDefaults.panelPaddingVertical,
            ),
    ) {
        // Width left after the title column, split evenly over the columns and clamped at zero.
        // Example: 300dp wide, 80dp title, 4 columns gives 55dp each. Rows without a title reserve
        // no title space, so their options start at the left edge.
        val optionWidth = ((maxWidth - CameraTopMenuDefaults.titleWidth) / columns)
            .coerceAtLeast(0.dp)
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            item.options.forEach { row ->
                Row(
                    modifier = Modifier.height(CameraTopMenuDefaults.panelRowHeight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (row.title != null) {
                        TopMenuTitle(
                            text = row.title,
                            textAlign = TextAlign.Start,
                            colors = colors,
                            modifier = Modifier.width(CameraTopMenuDefaults.titleWidth),
                        )
                    }
                    row.options.forEachIndexed { optionIndex, option ->
                        TopMenuOption(
                            text = option,
                            selected = optionIndex == row.selectedIndex,
                            onClick = { onOptionSelected(item.key, row.key, optionIndex) },
                            colors = colors,
                            modifier = Modifier
                                .width(optionWidth)
                                .height(CameraTopMenuDefaults.itemSize),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun TopMenuTitle(
    text: String,
    textAlign: TextAlign,
    colors: CameraTopMenuColors,
    modifier: Modifier = Modifier,
) {
    Text(
        text = text,
        modifier = modifier,
        color = colors.titleColor,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = rememberTopMenuTextStyle(
            weight = FontWeight.Medium,
            textAlign = textAlign,
        ),
    )
}

/**
 * One choice in a row, exposed with radio-button semantics; it only reports the tap, and
 * `selected` must change upstream to move the highlight.
 */
@Composable
private fun TopMenuOption(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    colors: CameraTopMenuColors,
    modifier: Modifier = Modifier,
) {
    val color = animateColorAsState(
        targetValue = if (selected) colors.selectedOptionColor else colors.optionColor,
        animationSpec = tween(durationMillis = 300, easing = TopMenuStandardEasing),
    )
    val style = rememberTopMenuTextStyle(
        weight = if (selected) FontWeight.SemiBold else FontWeight.Medium,
        textAlign = TextAlign.Center,
    )
    Box(
        modifier = modifier
            .selectable(
                selected = selected,
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                role = Role.RadioButton,
                onClick = onClick,
            ),
        contentAlignment = Alignment.Center,
    ) {
        // Hands BasicText a producer that reads the animated colour when drawing, so the 300ms
        // colour fade redraws the text without recomposing it each frame.
        val colorProducer = remember(color) { ColorProducer { color.value } }
        BasicText(
            text,
            color = colorProducer,
            modifier = Modifier.padding(horizontal = CameraTopMenuDefaults.optionPaddingHorizontal),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = style,
        )
    }
}

@Composable
private fun rememberTopMenuTextStyle(
    weight: FontWeight,
    textAlign: TextAlign,
): TextStyle {
    val density = LocalDensity.current
    // Dividing by fontScale cancels the system font-size setting, so labels keep a fixed physical
    // size: textSize 14 with fontScale 1.3 becomes about 10.77sp, which renders like 14sp at scale
    // 1.
    return remember(density, weight, textAlign) {
        TextStyle(
            fontSize = (CameraTopMenuDefaults.textSize.value / density.fontScale).sp,
            fontWeight = weight,
            textAlign = textAlign,
        )
    }
}

/**
 * Searches start, middle, then end, and returns the first item whose key matches. If two items
 * share a key, the one in the earlier group, or earlier in its group, wins.
 */
private fun locateTopMenuItem(
    key: String?,
    groups: List<List<CameraTopMenuItem>>,
): TopMenuLocation? {
    if (key == null) return null
    groups.forEachIndexed { groupIndex, items ->
        val itemIndex = items.indexOfFirst { it.key == key }
        if (itemIndex >= 0) {
            return TopMenuLocation(groupIndex, itemIndex, items[itemIndex])
        }
    }
    return null
}

/**
 * Single panels use a fixed 380ms tween on the expand easing, in step with the 380ms fades and
 * icon slide. Group panels use a slightly underdamped spring, so their duration depends on the
 * spring and not on a set time.
 */
internal fun topMenuMorphSpec(expandedIsSingle: Boolean): AnimationSpec<Float> = if (expandedIsSingle) {
    tween(
        durationMillis = 380,
        easing = TopMenuExpandEasing,
    )
} else {
    spring(
        dampingRatio = 0.8f,
        stiffness = 157.91367f,
        visibilityThreshold = 0.00025f,
    )
}
