package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

/**
 * COUI Checkbox 颜色配置。
 *
 * 前景色（标记颜色）：[checkedForegroundColor] 和 [disabledCheckedForegroundColor]。
 *
 * 背景色通过以下字段配置：
 * - checked 状态：[checkedBackgroundColor] / [disabledCheckedBackgroundColor]
 * - unchecked 状态：[uncheckedBackgroundColor] / [disabledUncheckedBackgroundColor]
 *
 * 对于非 shape checkbox，[uncheckedFillColor] 默认透明（纯描边状态）。
 * 对于 shape checkbox，[uncheckedFillColor] 为半透明黑色填充。
 */
@Stable
public data class CheckboxColors(
    // 前景色
    private val checkedForegroundColor: Color,
    private val disabledCheckedForegroundColor: Color,
    // 背景色（checked 状态）
    private val checkedBackgroundColor: Color,
    // 背景色（unchecked 状态）
    private val uncheckedBackgroundColor: Color,
    // disabled 背景（checked 状态）
    private val disabledCheckedBackgroundColor: Color,
    // disabled 背景（unchecked 状态）
    private val disabledUncheckedBackgroundColor: Color,
    // 非 shape：unchecked 填充色（透明，仅显示描边）
    // shape checkbox：unchecked + enabled 填充色（半透明黑色）
    private val uncheckedFillColor: Color = Color.Transparent,
    // shape checkbox：unchecked + disabled 填充色
    private val disabledUncheckedFillColor: Color = Color.Transparent,
) {
    /**
     * 根据 [enabled] 返回对应的前景色（标记颜色）。
     */
    internal fun checkedForegroundColor(enabled: Boolean): Color {
        // Chooses by enabled only; the caller decides whether the box is checked before asking for
        // this color.
        return if (enabled) checkedForegroundColor else disabledCheckedForegroundColor
    }

    /**
     * 根据 [enabled] 返回 checked 状态对应的填充背景色。
     */
    internal fun checkedBackgroundColor(enabled: Boolean): Color {
        // A disabled box gets its own fill, not a faded version of the enabled one.
        return if (enabled) checkedBackgroundColor else disabledCheckedBackgroundColor
    }

    /**
     * 根据 [enabled] 返回 unchecked 状态对应的描边/外框背景色。
     */
    internal fun uncheckedBackgroundColor(enabled: Boolean): Color {
        // For shape checkboxes the defaults are semi-transparent white, so this is the ring drawn
        // over the content.
        return if (enabled) uncheckedBackgroundColor else disabledUncheckedBackgroundColor
    }

    /**
     * 根据 [enabled] 返回 unchecked 状态的填充/内圈颜色。
     */
    internal fun uncheckedFillColor(enabled: Boolean): Color {
        // Both fills default to transparent, so a non-shape checkbox shows only its outline in
        // either state.
        return if (enabled) uncheckedFillColor else disabledUncheckedFillColor
    }
}
