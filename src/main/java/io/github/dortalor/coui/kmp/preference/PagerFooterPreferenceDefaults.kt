/*
 * Holds the default spacing and text colors for PagerFooterPreference. The dp values are fixed,
 * while the colors are composable getters that read COUITheme.colorScheme, so they can only be
 * read during composition.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * [PagerFooterPreference]的默认值。
 */
object PagerFooterPreferenceDefaults {

    /**
     * 额外添加的底部间距
     */
    val MarginBottom = 24.dp

    /**
     * 默认的内部边距
     */
    val InsideMargin = PaddingValues(horizontal = 32.dp, vertical = 8.dp)

    /**
     * 默认的标题文本颜色
     */
    val TitleColor: Color
        /**
         * Read on every access rather than stored, so it follows the current theme.
         */
        @Composable get() = COUITheme.colorScheme.labelPrimary

    /**
     * 默认的长文本文本颜色
     */
    val SummaryColor: Color
        @Composable get() = COUITheme.colorScheme.labelSecondary
}
