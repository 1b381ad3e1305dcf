/*
 * Caps how far the system font scale can enlarge text. suitableFontScale turns the system scale
 * and a level into a target scale, and cappedFontSize applies that target to sp sizes in place of
 * the density's own scale.
 */
package io.github.dortalor.coui.kmp.theme

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceAtMost

/**
 * Maps a resolved system font scale to a controlled app-level Text scale.
 */
object COUIFontScale {
    const val G1 = 1
    const val G2 = 2
    const val G3 = 3
    const val G4 = 4
    const val G5 = 5

    val ScaleLevels = listOf(0.9f, 1.0f, 1.15f, 1.35f, 1.6f)

    /**
     * Levels below G2 pass the system scale through unchanged, and levels above G5 act as G5. For
     * example, level 4 at a scale of 1.5 is capped to ScaleLevels[3], which is 1.35.
     */
    fun suitableFontScale(fontScale: Float, level: Int): Float =
        if (level < G2) {
            fontScale
        } else {
            val clampedLevel = level.coerceAtMost(G5)
            when (clampedLevel) {
                G2 -> if (fontScale < 1.15f) 1.0f else 1.15f
                G3 -> when {
                    fontScale < 1.15f -> 1.0f
                    fontScale < 1.6f -> 1.15f
                    else -> 1.35f
                }
                else -> fontScale.coerceAtMost(ScaleLevels[clampedLevel - 1])
            }
        }

    @Composable
    fun cappedFontSize(fontSize: TextUnit, level: Int): TextUnit {
        if (!fontSize.isSp) return fontSize
        val systemFontScale = LocalDensity.current.fontScale
        // A zero or negative scale would break the division below, so the size is returned as
        // given.
        if (systemFontScale <= 0f) return fontSize

        val suitableFontScale = suitableFontScale(systemFontScale, level)
        // Rendering multiplies by the system scale again. So 16sp at a scale of 1.5 with level 3
        // becomes 16 × 1.15 / 1.5 ≈ 12.27sp, which is drawn like 18.4sp.
        return (fontSize.value * suitableFontScale / systemFontScale).sp
    }
}
