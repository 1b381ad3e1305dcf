/*
 * Composables that wrap a single-value slider or a range slider inside a BasicComponent preference
 * row. Both public functions build the same optional end area: value text, the caller's actions,
 * and a right arrow when the row is clickable. In the bottom slot they place the caller's bottom
 * content and then a full-width slider. Slider moves go through a remembered handler that reads
 * the latest onValueChange from rememberUpdatedState, while onClick, enabled and holdDownState go
 * to BasicComponent. The range variant mirrors the single-value one but has no reverseDirection or
 * material options, and hides key points by default.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.RangeSlider
import io.github.dortalor.coui.kmp.basic.Slider
import io.github.dortalor.coui.kmp.basic.SliderColors
import io.github.dortalor.coui.kmp.basic.SliderDefaults
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.icon.COUIIcons
import io.github.dortalor.coui.kmp.icon.basic.ArrowRight
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * 带有滑块的偏好设置。
 */
@Composable
fun SliderPreference(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    startAction: (@Composable () -> Unit)? = null,
    valueText: String? = null,
    endActions: (@Composable RowScope.() -> Unit)? = null,
    bottomAction: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    holdDownState: Boolean = false,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    onValueChangeFinished: (() -> Unit)? = null,
    reverseDirection: Boolean = false,
    sliderHeight: Dp = SliderDefaults.MinHeight,
    sliderColors: SliderColors = SliderDefaults.sliderColors(),
    hapticEffect: SliderDefaults.SliderHapticEffect = SliderDefaults.SliderHapticEffect.Step,
    showKeyPoints: Boolean = true,
    keyPoints: List<Float>? = null,
    magnetThreshold: Float = 0.02f,
    material: Boolean = true,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current
) {
    // 使用 rememberUpdatedState 缓存回调，避免因其变化触发重组
    val currentOnValueChange = rememberUpdatedState(onValueChange)
    // Read once per composition of the bottom slot, so the slider receives whichever finish
    // callback was passed most recently.
    val currentOnValueChangeFinished = rememberUpdatedState(onValueChangeFinished)

    // The end slot exists only if there is text, custom actions or a click handler; with all three
    // null, BasicComponent gets null and draws no end area at all.
    val endAction: (@Composable RowScope.() -> Unit)? = if (valueText != null || endActions != null || onClick != null) {
        {
            // weight(1f, false) lets this group take up to the remaining width without forcing it
            // to fill, so long value text can shrink while the arrow keeps its size. The 4.dp end
            // padding separates the group from the arrow.
            Row(
                modifier = Modifier
                    .padding(start = 0.dp, top = 0.dp, end = 4.dp, bottom = 0.dp)
                    .align(Alignment.CenterVertically)
                    .weight(1f, false),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Shown before any custom actions; its colour switches to the disabled neutral
                // when enabled is false.
                if (valueText != null) {
                    Text(
                        text = valueText,
                        color = if (enabled) COUITheme.colorScheme.labelSecondary else COUITheme.colorScheme.disabledNeutral,
                        fontSize = COUITheme.textStyles.bodyS.fontSize
                    )
                }
                // Invoked with the inner Row as receiver, so caller actions line up in the same
                // row after the value text.
                endActions?.invoke(this)
            }
            // The arrow sits outside the inner Row, directly in the end slot's RowScope, and only
            // appears when the row is clickable.
            if (onClick != null) {
                SliderPreferenceArrowIcon(enabled)
            }
        }
    } else { null }

    // The whole row, including the slider area, is hosted by BasicComponent, which also receives
    // the click, hold-down and enabled flags.
    BasicComponent(
        modifier = modifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = startAction,
        endActions = endAction,
        bottomAction = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Caller content is placed above the slider, not beside it.
                bottomAction?.invoke()

                // The State returned by rememberUpdatedState is the same object across
                // recompositions, so this lambda is created once and keeps a stable identity while
                // still calling the newest onValueChange.
                val onValueChangeHandler = remember(currentOnValueChange) {
                    { v: Float -> currentOnValueChange.value(v) }
                }

                // Value, range and steps are passed through unchanged; clamping and snapping, if
                // any, happen inside Slider.
                Slider(
                    value = value,
                    onValueChange = onValueChangeHandler,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    valueRange = valueRange,
                    steps = steps,
                    onValueChangeFinished = currentOnValueChangeFinished.value,
                    reverseDirection = reverseDirection,
                    height = sliderHeight,
                    colors = sliderColors,
                    hapticEffect = hapticEffect,
                    showKeyPoints = showKeyPoints,
                    keyPoints = keyPoints,
                    magnetThreshold = magnetThreshold,
                    material = material
                )
            }
        },
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClick,
        holdDownState = holdDownState,
        enabled = enabled
    )
}

/**
 * 带有范围滑块的偏好设置。
 *
 * @param value 当前选中的范围。
 * @param onValueChange 当滑块范围变化时的回调。
 * @param modifier [Modifier]。
 * @param title 标题文本。
 * @param titleColor 标题颜色。
 * @param summary 摘要文本。
 * @param summaryColor 摘要颜色。
 * @param startAction 起始位置操作。
 * @param valueText 当前值的显示文本。
 * @param endActions 结束位置操作。
 * @param bottomAction 底部操作。
 * @param onClick 点击回调。
 * @param holdDownState 是否按住。
 * @param enabled 是否可用。
 * @param valueRange 值的范围。
 * @param steps 步数。
 * @param onValueChangeFinished 值改变完成的回调。
 * @param sliderHeight 滑块的最小高度。
 * @param sliderColors 滑块的颜色。
 * @param hapticEffect 触觉反馈。
 * @param showKeyPoints 是否显示关键点。
 * @param keyPoints 关键点列表。
 * @param magnetThreshold 吸附阈值。
 * @param insideMargin 内部边距。
 * @param cardListPosition [CardListPosition]
 */
@Composable
fun RangeSliderPreference(
    value: ClosedFloatingPointRange<Float>,
    onValueChange: (ClosedFloatingPointRange<Float>) -> Unit,
    modifier: Modifier = Modifier,
    title: String? = null,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    startAction: (@Composable () -> Unit)? = null,
    valueText: String? = null,
    endActions: (@Composable RowScope.() -> Unit)? = null,
    bottomAction: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
    holdDownState: Boolean = false,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    onValueChangeFinished: (() -> Unit)? = null,
    sliderHeight: Dp = SliderDefaults.MinHeight,
    sliderColors: SliderColors = SliderDefaults.sliderColors(),
    hapticEffect: SliderDefaults.SliderHapticEffect = SliderDefaults.defaultHapticEffect,
    showKeyPoints: Boolean = false,
    keyPoints: List<Float>? = null,
    magnetThreshold: Float = 0.02f,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current
) {
    // Same callback caching as the single-value preference: the range handler below stays stable
    // across recompositions.
    val currentOnValueChange = rememberUpdatedState(onValueChange)
    val currentOnValueChangeFinished = rememberUpdatedState(onValueChangeFinished)

    // Identical end-slot logic to SliderPreference: null unless valueText, endActions or onClick
    // is set.
    val endAction: (@Composable RowScope.() -> Unit)? = if (valueText != null || endActions != null || onClick != null) {
        {
            // Same non-filling weight and 4.dp end gap as the single-value row, so both
            // preferences align when stacked.
            Row(
                modifier = Modifier
                    .padding(start = 0.dp, top = 0.dp, end = 4.dp, bottom = 0.dp)
                    .align(Alignment.CenterVertically)
                    .weight(1f, false),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Text colour follows enabled, matching the single-value preference.
                if (valueText != null) {
                    // Uses the bodyS font size from the theme, so the value text is smaller than
                    // the title.
                    Text(
                        text = valueText,
                        color = if (enabled) COUITheme.colorScheme.labelSecondary else COUITheme.colorScheme.disabledNeutral,
                        fontSize = COUITheme.textStyles.bodyS.fontSize
                    )
                }
                // Custom actions run in the inner Row's scope after the value text.
                endActions?.invoke(this)
            }
            // Arrow appears only for a clickable row.
            if (onClick != null) {
                // Drawn in the outer end-slot RowScope, which the extension receiver requires.
                SliderPreferenceArrowIcon(enabled)
            }
        }
    } else { null }

    // Slider content goes into bottomAction; the remaining parameters pass straight through.
    BasicComponent(
        modifier = modifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = startAction,
        endActions = endAction,
        bottomAction = {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Rendered first so any extra content sits above the range slider.
                bottomAction?.invoke()

                // Keyed on the State object, which never changes identity, so this wrapper is
                // built once per composition position.
                val onValueChangeHandler = remember(currentOnValueChange) {
                    { range: ClosedFloatingPointRange<Float> ->
                        currentOnValueChange.value(range)
                    }
                }

                // Unlike Slider above, no reverseDirection or material argument is passed, so
                // RangeSlider uses its own defaults for whatever it supports there.
                RangeSlider(
                    value = value,
                    onValueChange = onValueChangeHandler,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    valueRange = valueRange,
                    steps = steps,
                    onValueChangeFinished = currentOnValueChangeFinished.value,
                    height = sliderHeight,
                    colors = sliderColors,
                    hapticEffect = hapticEffect,
                    showKeyPoints = showKeyPoints,
                    keyPoints = keyPoints,
                    magnetThreshold = magnetThreshold,
                )
            }
        },
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClick,
        holdDownState = holdDownState,
        enabled = enabled,
    )
}

/**
 * Right-pointing arrow used at the end of a clickable slider row; it is a RowScope extension so it
 * can align itself vertically within the end slot.
 */
@Composable
private fun RowScope.SliderPreferenceArrowIcon(enabled: Boolean) {
    // Reuses the end-action colours of the arrow preference, so both kinds of rows tint their
    // arrows alike.
    val arrowPaint = ArrowPreferenceDefaults.endActionColors()
    // Keyed on both the colour set and enabled, so a new tint filter is built only when one of
    // them changes.
    val colorFilter = remember(arrowPaint, enabled) {
        // Picks the enabled or disabled arrow colour from the same colour set.
        ColorFilter.tint(arrowPaint.color(enabled = enabled))
    }
    // A null content description makes the arrow decorative for accessibility services; it is
    // drawn 12 by 24 dp and centred vertically.
    Image(
        COUIIcons.Basic.ArrowRight,
        contentDescription = null,
        modifier = Modifier
            .size(12.dp, 24.dp)
            .align(alignment = Alignment.CenterVertically),
        colorFilter = colorFilter
    )
}
