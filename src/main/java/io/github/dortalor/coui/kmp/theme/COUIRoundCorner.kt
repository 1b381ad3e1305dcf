/*
 * Holds corner radius tokens in three sets: a base scale, plus Normal and Large sets that have
 * their own weight and radii. largeRadiusFor maps a base radius to its Large counterpart.
 */
package io.github.dortalor.coui.kmp.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.squircle.SquircleDefaults
import kotlin.math.roundToInt

object COUIRoundCorner {
    val CircularWeight: Float = 2.0f
    val CapsuleWeight: Float = 1.0f
    /**
     * Both are read from SquircleDefaults, so they follow that library's values.
     */
    val DefaultG2Weight: Float = SquircleDefaults.DefaultG2Weight
    val UnspecifiedWeight: Float = SquircleDefaults.UnspecifiedWeight

    val XS: Dp = 4.dp
    val S: Dp = 8.dp
    val M: Dp = 12.dp
    val L: Dp = 16.dp
    val XL: Dp = 20.dp
    val XXL: Dp = 24.dp
    val XXXL: Dp = 28.dp
    val XXXXL: Dp = 32.dp
    val Full: Dp = 72.dp

    object Normal {
        val Weight = 2.5f
        val XS: Dp = 5.dp
        val S: Dp = 10.dp
        val M: Dp = 15.dp
        val L: Dp = 19.dp
        val XL: Dp = 24.dp
        val XXL: Dp = 29.dp
        val XXXL: Dp = 34.dp
        val XXXXL: Dp = 38.dp
    }

    object Large {
        val Weight = 3.0f
        val XS: Dp = 5.dp
        val S: Dp = 11.dp
        val M: Dp = 17.dp
        val L: Dp = 23.dp
        val XL: Dp = 28.dp
        val XXL: Dp = 34.dp
        val XXXL: Dp = 39.dp
        val XXXXL: Dp = 45.dp
    }

    /**
     * Matches on the radius rounded to whole dp, so 15.6.dp maps like 16.dp to Large.L (23.dp).
     * Full and any off-scale radius are returned unchanged.
     */
    fun largeRadiusFor(radius: Dp): Dp = when (radius.value.roundToInt()) {
        4 -> Large.XS
        8 -> Large.S
        12 -> Large.M
        16 -> Large.L
        20 -> Large.XL
        24 -> Large.XXL
        28 -> Large.XXXL
        32 -> Large.XXXXL
        else -> radius
    }
}
