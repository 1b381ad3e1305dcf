package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.Stepper
import io.github.dortalor.coui.kmp.basic.StepperColors
import io.github.dortalor.coui.kmp.basic.StepperDefaults

/**
 * 列表中使用的 [Stepper] 封装组件。
 *
 * 通过传入数值相关（如最大值、最小值）的参数与回调来使用。
 *
 * 可使用 [startAction] 来放置左侧图标等内容，并可通过 [bottomAction] 在内容下方放置额外内容块。
 *
 * @param value 步进器中的当前数值。
 * @param onValueChange 值变化时执行的动作。
 * @param title `Stepper` 的标题。
 *
 * @param modifier 应用到 [BasicComponent] 主布局的 [Modifier]。
 * @param titleColor 标题颜色参数。
 * @param summary `Stepper` 的描述文字。可置空。
 * @param summaryColor 描述文字颜色参数。
 * @param minValue 步进器允许的最小值。
 * @param maxValue 步进器允许的最大值。
 * @param step 每次加减的步进值。
 * @param stepperColors 按钮及文本的颜色设定。
 *
 * @param startAction 放置于 `Stepper` 左侧的内容。
 * @param bottomAction 放置于 `Stepper` 下部的内容。
 *
 * @param insideMargin `Stepper` 的内部边距。
 *
 * @param enabled 控制 `Stepper` 的启用状态。
 */
@Composable
fun StepperPreference(
    value: Int,
    onValueChange: (Int) -> Unit,
    title: String,
    modifier: Modifier = Modifier,
    titleColor: io.github.dortalor.coui.kmp.basic.BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: io.github.dortalor.coui.kmp.basic.BasicComponentColors = BasicComponentDefaults.summaryColor(),
    minValue: Int = StepperDefaults.minValue,
    maxValue: Int = StepperDefaults.maxValue,
    step: Int = 1,
    stepperColors: StepperColors = StepperDefaults.stepperColors(),
    startAction: @Composable (() -> Unit)? = null,
    bottomAction: @Composable (() -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    enabled: Boolean = true
) {
    // enabled goes to both the row and the Stepper, so they are disabled together.
    BasicComponent(
        modifier = modifier,
        title = title,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = startAction,
        endActions = {
            val stepperModifier = remember(insideMargin) {
                // Keyed on insideMargin, so the modifier is only rebuilt when the margin changes.
                Modifier.overlapVerticalPadding(insideMargin)
            }

            Stepper(
                value = value,
                onValueChange = onValueChange,
                modifier = stepperModifier,
                minValue = minValue,
                maxValue = maxValue,
                step = step,
                enabled = enabled,
                colors = stepperColors,
            )
        },
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        enabled = enabled,
    )
}

// 抵消上下内边距，使步进器不撑高列表项，并保持垂直居中。
private fun Modifier.overlapVerticalPadding(padding: PaddingValues): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints.copy(minHeight = 0))
    // Top plus bottom padding in pixels. For example, 16dp + 16dp at density 2 gives 64px.
    val verticalPadding = (padding.calculateTopPadding() + padding.calculateBottomPadding()).roundToPx()

    // Report the stepper as that much shorter, so a 100px stepper claims 36px. The result is
    // clamped at 0 when the padding exceeds its height, since layout heights cannot be negative.
    val newHeight = (placeable.height - verticalPadding).coerceAtLeast(0)

    layout(placeable.width, newHeight) {
        // A negative offset centres the full stepper over the reduced box: (36 - 100) / 2 = -32,
        // so it overflows 32px into each padding.
        placeable.place(0, (newHeight - placeable.height) / 2)
    }
}
