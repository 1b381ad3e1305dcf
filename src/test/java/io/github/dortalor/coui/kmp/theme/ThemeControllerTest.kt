package io.github.dortalor.coui.kmp.theme

import androidx.compose.ui.graphics.luminance
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ThemeControllerTest {
    @Test
    fun modesPickLightOrDarkColours() {
        for (systemDark in listOf(false, true)) {
            assertTrue(ThemeController(ColorSchemeMode.MonetDark).colors(systemDark).isDark)
            assertFalse(ThemeController(ColorSchemeMode.MonetLight).colors(systemDark).isDark)
            for (mode in listOf(ColorSchemeMode.System, ColorSchemeMode.MonetSystem)) {
                val colors = ThemeController(mode).colors(systemDark)
                assertTrue(colors.isDark == systemDark)
                // Text stands out from the page in the direction of the mode.
                val text = colors.labelPrimary.luminance()
                val page = colors.backgroundWithCard.luminance()
                assertTrue(if (systemDark) text > page else text < page)
            }
        }
        // System keeps the COUI blue as primary.
        val primary = ThemeController(ColorSchemeMode.System).colors(false).primary
        assertTrue(primary.blue > primary.red && primary.blue > primary.green)
    }
}
