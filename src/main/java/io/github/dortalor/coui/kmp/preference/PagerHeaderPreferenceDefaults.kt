/*
 * Holds header-item defaults that mirror the footer defaults: the same inner margin and theme
 * colors, but with a 12.dp top margin where the footer has its bottom margin. The colors come from
 * COUITheme, so they must be read inside composition.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * 页面头部说明项的默认值。
 */
object PagerHeaderPreferenceDefaults {

    /**
     * 额外添加的顶部间距
     */
    val MarginTop = 12.dp

    /**
     * 默认的内部边距
     */
    val InsideMargin = PaddingValues(horizontal = 32.dp, vertical = 8.dp)

    /**
     * 默认的标题文本颜色
     */
    val TitleColor: Color
        /**
         * Not cached, so each read reflects the active color scheme.
         */
        @Composable get() = COUITheme.colorScheme.labelPrimary

    /**
     * 默认的长文本文本颜色
     */
    val SummaryColor: Color
        @Composable get() = COUITheme.colorScheme.labelSecondary
}
