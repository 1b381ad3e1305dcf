/*
 * Defines a settings row that shows a title, an optional selected-value text and a small up/down
 * indicator, built on top of BasicComponent. SlideSelectPreference fills BasicComponent's end
 * slot, in order, with the caller's own end actions, then the selection text, then the indicator.
 * Colours for the text and the indicator come from SlideSelectPreferenceColors and depend on the
 * enabled flag. Click, press-state and card-position handling are all passed straight to
 * BasicComponent.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme

@Composable
fun SlideSelectPreference(
    title: String,
    modifier: Modifier = Modifier,
    selectionText: String? = null,
    onClick: (() -> Unit)? = null,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    colors: SlideSelectPreferenceColors = SlideSelectPreferenceDefaults.slideSelectPreferenceColors(),
    startAction: (@Composable () -> Unit)? = null,
    endActions: (@Composable RowScope.() -> Unit)? = null,
    bottomAction: (@Composable () -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    holdDownState: Boolean = false,
    enabled: Boolean = true
) {
    // Computed once so the indicator can pick its start padding. For example, a null or ""
    // selectionText gives false, so no text is drawn and the indicator gets 0.dp padding.
    val hasSelectionText = !selectionText.isNullOrEmpty()
    
    // 使用 BasicComponent 作为基础
    BasicComponent(
        modifier = modifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = startAction,
        endActions = {
            // 1. 自定义 endActions
            if (endActions != null) {
                // weight(1f, fill = false) lets the custom actions shrink when space is short, but
                // never stretch. This keeps the indicator visible at the end of the row.
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .weight(1f, fill = false), 
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    endActions()
                }
            }

            // 2. 选中的值文本
            if (!selectionText.isNullOrEmpty()) {
                // The null check above smart-casts selectionText to non-null here. The text is
                // capped at SelectionTextMaxWidth and may shrink through its weight. End alignment
                // keeps it next to the indicator when it is narrower than its slot.
                Text(
                    text = selectionText,
                    modifier = Modifier
                        .padding(start = SlideSelectPreferenceDefaults.SelectionTextPaddingStart)
                        .widthIn(max = SlideSelectPreferenceDefaults.SelectionTextMaxWidth)
                        .align(Alignment.CenterVertically)
                        .weight(1f, fill = false),
                    color = colors.selectionTextColor(enabled),
                    textAlign = TextAlign.End,
                    style = COUITheme.textStyles.bodyM
                )
            }

            // 3. 指示器
            SlideSelectIndicator(
                modifier = Modifier
                    .padding(
                        start = if (hasSelectionText) {
                            // The gap is added only when selection text precedes the indicator.
                            SlideSelectPreferenceDefaults.IndicatorMarginStart
                        } else {
                            // With no selection text, the indicator sits directly after any custom
                            // end actions.
                            0.dp
                        }
                    )
                    .align(Alignment.CenterVertically),
                color = colors.indicatorColor(enabled)
            )
        },
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClick,
        holdDownState = holdDownState,
        enabled = enabled
    )
}

/**
 * Draws two filled triangles, one pointing up and one pointing down, in a single colour.
 */
@Composable
private fun SlideSelectIndicator(
    color: Color,
    modifier: Modifier = Modifier
) {
    // The canvas size fixes the drawing area. The path coordinates below are scaled to its shorter
    // side.
    Canvas(modifier = modifier.size(SlideSelectPreferenceDefaults.IndicatorSize)) {
        // Coordinates are laid out on a 24x24 grid
        val scale = size.minDimension / 24f

        // This is the upward triangle: apex at (12, 5) and base along y = 10.67 from x = 7.67 to
        // 16.33. On an 18px canvas, scale is 0.75, so the apex lands at (9, 3.75).
        val upper = Path().apply {
            moveTo(x = 12f * scale, y = 5f * scale)
            lineTo(x = 16.33f * scale, y = 10.67f * scale)
            lineTo(x = 7.67f * scale, y = 10.67f * scale)
            close()
        }

        // This mirrors the upper triangle below the centre line. Its base is at y = 13.33 and its
        // tip at (12, 19), which leaves a gap of about 2.67 grid units between the two shapes.
        val lower = Path().apply {
            moveTo(x = 7.67f * scale, y = 13.33f * scale)
            lineTo(x = 16.33f * scale, y = 13.33f * scale)
            lineTo(x = 12f * scale, y = 19f * scale)
            close()
        }

        // Both triangles use the same enabled-dependent colour from colors.indicatorColor.
        drawPath(path = upper, color = color)
        drawPath(path = lower, color = color)
    }
}
