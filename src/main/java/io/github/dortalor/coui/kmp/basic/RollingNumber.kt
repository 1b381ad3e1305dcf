/*
 * Draws an integer as a row of fixed-size cells whose glyphs roll vertically, with a tilt and
 * fade, when the value changes. RollingNumber resolves the color and style, measures a "0" and a
 * "-" to size the cells, and passes each new value to a remembered RollingNumberState through a
 * launched effect. While the state's whole progress is below 1, two complete rows (old and new
 * text) roll past each other. Otherwise RollingPlaces draws each digit place and rolls only the
 * places whose own progress is still below 1.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.takeOrElse
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.LocalContentColor

import kotlin.math.abs

/**
 * Число, цифры которого прокручиваются при изменении значения.
 */
@Composable
fun RollingNumber(
    value: Int,
    modifier: Modifier = Modifier,
    rollOnesDigit: Boolean = false,
    minDigits: Int = 1,
    color: Color = Color.Unspecified,
    style: TextStyle = COUITheme.textStyles.bodyXL,
    rollDistance: Dp = Dp.Unspecified,
) {
    // Color precedence is the explicit color, then the style's own color, then the ambient content
    // color.
    val textColor = color.takeOrElse { style.color.takeOrElse { LocalContentColor.current } }
    // Clamps to 1..10. For example, 0 becomes 1 and 15 becomes 10; ten places are enough for any
    // Int magnitude, such as 2147483648.
    val places = minDigits.coerceIn(1, MAX_PLACES)
    val resolvedStyle = remember(style, textColor) {
        style.merge(
            TextStyle(color = textColor, textAlign = TextAlign.Center),
        )
    }
    val scope = rememberCoroutineScope()
    // Remembered without keys, so later values reach the state only through the effect below.
    val state = remember { RollingNumberState(value, places) }
    // Restarts whenever the value, places or rollOnesDigit changes, and hands update the
    // composition's scope rather than the effect's own coroutine.
    LaunchedEffect(value, places, rollOnesDigit) {
        state.update(value, places, rollOnesDigit, scope)
    }

    val density = LocalDensity.current
    val measurer = rememberTextMeasurer()
    // Remeasured only when the style or density changes; every digit cell takes the width of "0",
    // so the row keeps its width while glyphs change.
    val cell = remember(resolvedStyle, density) {
        with(density) {
            val digit = measurer.measure("0", resolvedStyle).size
            val sign = measurer.measure("-", resolvedStyle).size
            RollingCellSize(
                digitWidth = digit.width.toDp(),
                signWidth = sign.width.toDp(),
                height = digit.height.toDp(),
            )
        }
    }
    // Dp.Unspecified is NaN, so an unset rollDistance falls back to the font size in pixels, then
    // to the cell height. For example, 20.sp at density 2 and font scale 1 gives 40px.
    val offsetPx = with(density) {
        when {
            !rollDistance.value.isNaN() -> rollDistance.toPx()
            resolvedStyle.fontSize.isSp -> resolvedStyle.fontSize.toPx()
            else -> cell.height.toPx()
        }
    }

    // Forcing left-to-right keeps digit order unmirrored in right-to-left locales.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr) {
        Box(
            modifier = modifier
                .clearAndSetSemantics {
                    // Accessibility reads only the target value, so -7 with 3 places is announced
                    // as "-007".
                    contentDescription = formatRolling(value, places)
                },
            contentAlignment = Alignment.Center,
        ) {
            val progress = state.wholeProgress.value
            if (progress < 1f) {
                val direction = state.wholeDirection
                // The old row moves toward -direction and the new one comes in from +direction,
                // reaching 0 at progress 1. For example, at direction 1 and progress 0.25 they sit
                // at -0.25 and 0.75.
                RollingRow(
                    text = formatRolling(state.wholeFrom, state.padding),
                    style = resolvedStyle,
                    cell = cell,
                    modifier = Modifier.rollingLayer(-direction * progress, offsetPx, cell.height),
                )
                RollingRow(
                    text = formatRolling(state.target, state.padding),
                    style = resolvedStyle,
                    cell = cell,
                    modifier = Modifier.rollingLayer(direction * (1f - progress), offsetPx, cell.height),
                )
            } else {
                RollingPlaces(state, resolvedStyle, cell, offsetPx)
            }
        }
    }
}

@Composable
private fun RollingPlaces(
    state: RollingNumberState,
    style: TextStyle,
    cell: RollingCellSize,
    offsetPx: Float,
) {
    val number = state.target
    // Pads like formatRolling but omits the sign, which gets its own cell.
    val text = abs(number.toLong()).toString().padStart(state.padding, '0')
    Row(verticalAlignment = Alignment.CenterVertically) {
        if (number < 0) RollingGlyph("-", style, Modifier.size(cell.signWidth, cell.height))
        for (index in text.indices) {
            val digit = text[index]
            // Places are indexed from the ones digit, so in "042" the '2' uses places[0] and the
            // leading '0' uses places[2].
            val place = state.places[text.lastIndex - index]
            val progress = place.progress.value
            Box(
                modifier = Modifier.size(cell.digitWidth, cell.height),
                contentAlignment = Alignment.Center,
            ) {
                if (progress < 1f) {
                    RollingGlyph(
                        text = place.from.toString(),
                        style = style,
                        modifier = Modifier.rollingLayer(-place.direction * progress, offsetPx, cell.height),
                    )
                    RollingGlyph(
                        text = digit.toString(),
                        style = style,
                        modifier = Modifier.rollingLayer(place.direction * (1f - progress), offsetPx, cell.height),
                    )
                } else {
                    RollingGlyph(digit.toString(), style)
                }
            }
        }
    }
}

@Composable
private fun RollingRow(
    text: String,
    style: TextStyle,
    cell: RollingCellSize,
    modifier: Modifier = Modifier,
) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        for (char in text) {
            // A '-' gets the measured sign width instead of the digit width.
            val width = if (char == '-') cell.signWidth else cell.digitWidth
            RollingGlyph(char.toString(), style, Modifier.size(width, cell.height))
        }
    }
}

@Composable
private fun RollingGlyph(
    text: String,
    style: TextStyle,
    modifier: Modifier = Modifier,
) {
    Box(modifier, contentAlignment = Alignment.Center) {
        BasicText(text, style = style, softWrap = false, maxLines = 1)
    }
}

/**
 * Progress is signed, where 0 means at rest and ±1 means fully off by offsetPx. Alpha falls
 * linearly to 0 at |progress| 1.
 */
private fun Modifier.rollingLayer(
    progress: Float,
    offsetPx: Float,
    height: Dp,
) = graphicsLayer {
    val currentOffset = offsetPx * progress
    val widgetHeight = height.toPx()
    translationY = currentOffset
    rotationX = RollingNumberDefaults.rollAngle * progress
    alpha = (1f - abs(progress)).coerceIn(0f, 1f)
    // Shifting the pivot against the translation keeps the rotation centered on the cell's resting
    // middle. For example, a 20px offset on a 40px-tall cell gives a pivot fraction of 0, the
    // layer's top edge, which now sits at the original center.
    transformOrigin = TransformOrigin(
        pivotFractionX = 0.5f,
        pivotFractionY = if (widgetHeight > 0f) 0.5f - currentOffset / widgetHeight else 0.5f,
    )
}

internal fun formatRolling(number: Int, digits: Int): String {
    // The magnitude is taken as a Long because abs(Int.MIN_VALUE) overflows as an Int. The sign is
    // not counted in the padding, so (-5, 3) gives "-005".
    val text = abs(number.toLong()).toString().padStart(digits, '0')
    return if (number < 0) "-$text" else text
}

private const val MAX_PLACES = 10
internal val ROLL_EASING = CubicBezierEasing(0.6f, 0f, 0.3f, 1f)
