package io.github.dortalor.coui.kmp.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember

/**
 * COUI 主题入口。
 *
 * colorScheme/textStyles 通过 CompositionLocal 直接读取。
 */
object COUITheme {
    /** 当前主题的颜色 tokens。 */
    val colorScheme: Colors
        @Composable
        get() = LocalColors.current

    /** 当前主题的文字样式。 */
    val textStyles: TextStyles
        @Composable
        get() = LocalTextStyles.current

    /** 当前主题的配色模式。 */
    val colorSchemeMode: ColorSchemeMode?
        @Composable
        get() = LocalColorSchemeMode.current

    /** 当前是否为深色主题。 */
    val isDark: Boolean
        /**
         * This follows the provided Colors, not colorSchemeMode, so the two can disagree.
         */
        @Composable
        get() = LocalColors.current.isDark

    /** 当前是否使用 Monet 动态配色。 */
    val isDynamicColor: Boolean
        /**
         * Only the three Monet modes count as dynamic, and every other mode gives false.
         */
        @Composable
        get() = colorSchemeMode in listOf(
            ColorSchemeMode.MonetSystem,
            ColorSchemeMode.MonetLight,
            ColorSchemeMode.MonetDark
        )
}

/**
 * Provides the controller's colours and colour scheme mode to [content]; the text styles keep
 * their defaults.
 */
@Composable
fun COUITheme(controller: ThemeController, content: @Composable () -> Unit) {
    val systemDark = isSystemInDarkTheme()
    val colors = remember(controller, systemDark) { controller.colors(systemDark) }
    CompositionLocalProvider(
        LocalColors provides colors,
        LocalColorSchemeMode provides controller.colorSchemeMode,
        content = content,
    )
}
