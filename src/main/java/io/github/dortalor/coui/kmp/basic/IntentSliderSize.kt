/*
 * Three preset slider sizes, each pairing a resting track height and thumb radius with larger
 * maxima. Small grows its track the most: from 2 to 10 dp.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class IntentSliderSize(
    val trackHeight: Dp,
    val maxTrackHeight: Dp,
    val thumbRadius: Dp,
    val thumbMaxRadius: Dp,
) {
    Default(trackHeight = 4.dp, maxTrackHeight = 6.dp, thumbRadius = 4.dp, thumbMaxRadius = 5.dp),
    Small(trackHeight = 2.dp, maxTrackHeight = 10.dp, thumbRadius = 3.dp, thumbMaxRadius = 8.dp),
    Large(trackHeight = 6.dp, maxTrackHeight = 10.dp, thumbRadius = 5.dp, thumbMaxRadius = 8.dp),
}
