/*
 * Holds the eight thumb and track colors of a switch and resolves one per draw. Each internal
 * accessor covers one part (thumb or track) in one state (checked or unchecked). It returns the
 * enabled color when enabled is true and the matching disabled color otherwise.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Stable
import androidx.compose.ui.graphics.Color

/**
 * COUI 开关的颜色封装
 *
 * @property checkedThumbColor 开启状态下滑块颜色
 * @property uncheckedThumbColor 关闭状态下滑块颜色
 * @property disabledCheckedThumbColor 开启且禁用状态下滑块颜色
 * @property disabledUncheckedThumbColor 关闭且禁用状态下滑块颜色
 * @property checkedTrackColor 开启状态下轨道颜色
 * @property uncheckedTrackColor 关闭状态下轨道颜色
 * @property disabledCheckedTrackColor 开启且禁用状态下轨道颜色
 * @property disabledUncheckedTrackColor 关闭且禁用状态下轨道颜色
 */
@Stable
data class SwitchColors(
    private val checkedThumbColor: Color,
    private val uncheckedThumbColor: Color,
    private val disabledCheckedThumbColor: Color,
    private val disabledUncheckedThumbColor: Color,
    private val checkedTrackColor: Color,
    private val uncheckedTrackColor: Color,
    private val disabledCheckedTrackColor: Color,
    private val disabledUncheckedTrackColor: Color,
) {
    /**
     * The function can share its name with the private property because Kotlin tells them apart by
     * the call with an argument, so the raw fields stay hidden outside the class.
     */
    internal fun checkedThumbColor(enabled: Boolean): Color =
        if (enabled) checkedThumbColor else disabledCheckedThumbColor

    /**
     * With enabled false this returns disabledUncheckedThumbColor. switchColors gives it the same
     * default as the disabled checked thumb.
     */
    internal fun uncheckedThumbColor(enabled: Boolean): Color =
        if (enabled) uncheckedThumbColor else disabledUncheckedThumbColor

    internal fun checkedTrackColor(enabled: Boolean): Color =
        if (enabled) checkedTrackColor else disabledCheckedTrackColor

    internal fun uncheckedTrackColor(enabled: Boolean): Color =
        if (enabled) uncheckedTrackColor else disabledUncheckedTrackColor
}
