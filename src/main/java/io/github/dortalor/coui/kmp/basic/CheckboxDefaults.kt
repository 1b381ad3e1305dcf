/*
 * Builds the CheckboxColors instances that checkboxes read their colors from, and must be called
 * during composition because both builders are @Composable and read COUITheme. checkboxColors
 * takes eight colors: six default to theme color-scheme entries and both unchecked fills default
 * to transparent, giving an outline-only unchecked box. It caches the result with remember, keyed
 * on all eight colors. shapeCheckboxColors replaces the four unchecked defaults with white ring
 * and black fill colors made from the private alpha constants. It then delegates to
 * checkboxColors, so both paths share the same caching and construction.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Checkbox 默认值。
 */
public object CheckboxDefaults {

    /** Shape 模式 - unchecked 圆环透明度 */
    private val ShapeRingAlpha = 0.4f

    /** Shape 模式 - disabled + unchecked 圆环透明度 */
    private val ShapeDisabledRingAlpha = 0.3019608f

    /** Shape 模式 - unchecked 填充透明度 */
    private val ShapeFillAlpha = 0.4f

    /** Shape 模式 - disabled 填充透明度 */
    private val ShapeDisabledFillAlpha = 0.08f

    /**
     * 常规 Checkbox 颜色。
     *
     * @param checkedForegroundColor checked 时前景标记颜色。
     * @param disabledCheckedForegroundColor disabled + checked 时前景标记颜色。
     * @param checkedBackgroundColor checked 时背景颜色。
     * @param uncheckedBackgroundColor unchecked 时边框颜色。
     * @param disabledCheckedBackgroundColor disabled + checked 时背景颜色。
     * @param disabledUncheckedBackgroundColor disabled + unchecked 时边框颜色。
     * @param uncheckedFillColor unchecked + enabled 时内圈填充，默认透明。
     * @param disabledUncheckedFillColor unchecked + disabled 时内圈填充，默认透明。
     */
    @Composable
    public fun checkboxColors(
        checkedForegroundColor: Color = COUITheme.colorScheme.onPrimary,
        disabledCheckedForegroundColor: Color = COUITheme.colorScheme.disabledOnPrimaryButton,
        checkedBackgroundColor: Color = COUITheme.colorScheme.primary,
        uncheckedBackgroundColor: Color = COUITheme.colorScheme.labelTertiary,
        disabledCheckedBackgroundColor: Color = COUITheme.colorScheme.disable,
        disabledUncheckedBackgroundColor: Color = COUITheme.colorScheme.quarternaryNeutral,
        uncheckedFillColor: Color = Color.Transparent,
        disabledUncheckedFillColor: Color = Color.Transparent,
    ): CheckboxColors = remember(
        checkedForegroundColor,
        disabledCheckedForegroundColor,
        checkedBackgroundColor,
        uncheckedBackgroundColor,
        disabledCheckedBackgroundColor,
        disabledUncheckedBackgroundColor,
        uncheckedFillColor,
        disabledUncheckedFillColor,
    ) {
        // This block runs only when at least one of the eight keys differs from the previous
        // composition; otherwise remember returns the instance it already holds. For example, a
        // recomposition that passes the same theme colors gets back the identical object. Passing
        // a new checkedBackgroundColor changes a key, so a fresh CheckboxColors is built. Each
        // argument maps one-to-one, by name, onto the private field that the enabled-based
        // accessors later choose between.
        CheckboxColors(
            checkedForegroundColor = checkedForegroundColor,
            disabledCheckedForegroundColor = disabledCheckedForegroundColor,
            checkedBackgroundColor = checkedBackgroundColor,
            uncheckedBackgroundColor = uncheckedBackgroundColor,
            disabledCheckedBackgroundColor = disabledCheckedBackgroundColor,
            disabledUncheckedBackgroundColor = disabledUncheckedBackgroundColor,
            uncheckedFillColor = uncheckedFillColor,
            disabledUncheckedFillColor = disabledUncheckedFillColor,
        )
    }

    /**
     * Shape Checkbox 颜色。
     *
     * unchecked 状态：
     * - enabled: 白色 40% 圆环边框 + 黑色 40% 圆形填充
     * - disabled: 白色 30% 圆环边框 + 黑色 8% 圆形填充
     */
    @Composable
    public fun shapeCheckboxColors(
        checkedForegroundColor: Color = COUITheme.colorScheme.onPrimary,
        disabledCheckedForegroundColor: Color = COUITheme.colorScheme.disabledOnPrimaryButton,
        checkedBackgroundColor: Color = COUITheme.colorScheme.primary,
        uncheckedBackgroundColor: Color = Color.White.copy(alpha = ShapeRingAlpha),
        disabledCheckedBackgroundColor: Color = COUITheme.colorScheme.disable,
        disabledUncheckedBackgroundColor: Color = Color.White.copy(alpha = ShapeDisabledRingAlpha),
        uncheckedFillColor: Color = Color.Black.copy(alpha = ShapeFillAlpha),
        disabledUncheckedFillColor: Color = Color.Black.copy(alpha = ShapeDisabledFillAlpha),
    ): CheckboxColors = checkboxColors(
        checkedForegroundColor = checkedForegroundColor,
        disabledCheckedForegroundColor = disabledCheckedForegroundColor,
        checkedBackgroundColor = checkedBackgroundColor,
        uncheckedBackgroundColor = uncheckedBackgroundColor,
        disabledCheckedBackgroundColor = disabledCheckedBackgroundColor,
        disabledUncheckedBackgroundColor = disabledUncheckedBackgroundColor,
        uncheckedFillColor = uncheckedFillColor,
        disabledUncheckedFillColor = disabledUncheckedFillColor,
    )
}
