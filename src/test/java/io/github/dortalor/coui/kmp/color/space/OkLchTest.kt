package io.github.dortalor.coui.kmp.color.space

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class OkLchTest {
    @Test
    fun convertsToSrgb() {
        val white = OkLab(100f, 0f, 0f).toColor()
        assertEquals(1f, white.red, 0.01f)
        assertEquals(1f, white.blue, 0.01f)
        // Hue 30 at high chroma is a red: red clearly above green and blue.
        val red = OkLch(60f, 50f, 30f).toColor(alpha = 0.5f)
        assertEquals(0.5f, red.alpha, 0.01f)
        assertTrue(red.toString(), red.red > 0.8f && red.green < 0.4f && red.blue < 0.4f)
    }
}
