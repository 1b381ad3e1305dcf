/*
 * Builds the radio button color set from theme colors, with a fixed white center and a shared
 * animating default. Any single color can be overridden by argument. The result is remembered
 * across recompositions, so each call site keeps one instance until an input color changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * 单选按钮默认配置
 */
object RadioButtonDefaults {
    /**
     * 创建并记住默认色彩方案
     */
    @Composable
    fun radioButtonColors(
        selectedColor: Color = COUITheme.colorScheme.primary,
        disabledSelectedColor: Color = COUITheme.colorScheme.disable,
        unselectedColor: Color = COUITheme.colorScheme.labelTertiary,
        disabledUnselectedColor: Color = COUITheme.colorScheme.quarternaryNeutral,
        centerColor: Color = Color.White,
        disabledCenterColor: Color = COUITheme.colorScheme.disabledOnPrimaryButton,
        animatingCenterColor: Color = DefaultAnimatingCenterColor
    ) = remember(
        selectedColor,
        disabledSelectedColor,
        unselectedColor,
        disabledUnselectedColor,
        centerColor,
        disabledCenterColor,
        animatingCenterColor
    ) {
        // All seven colors form the remember key, so a theme change that alters any default
        // produces a new instance. If nothing changes, recomposition reuses the cached object.
        RadioButtonColors(
            selectedColor,
            disabledSelectedColor,
            unselectedColor,
            disabledUnselectedColor,
            centerColor,
            disabledCenterColor,
            animatingCenterColor
        )
    }

}
