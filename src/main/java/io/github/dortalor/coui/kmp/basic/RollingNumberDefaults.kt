/*
 * Holds the default duration and tilt angle for rolling digits, plus dp sizes for the burst badge
 * and palette counter variants.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.dp

object RollingNumberDefaults {
    /** 单个数字翻转动画时长。 */
    val rollDurationMillis = 200

    /** 数字翻转倾斜角度。 */
    val rollAngle = 45f

    /** 颜色爆炸按钮中的数字尺寸。 */
    val BurstTextSize = 14.dp

    /** 颜色爆炸按钮中的翻转距离。 */
    val BurstRollDistance = 13.dp

    /** 颜色爆炸按钮的固定尺寸。 */
    val BurstBadgeSize = 32.dp

    /** 调色盘页面计数器中的数字尺寸。 */
    val PaletteTextSize = 10.dp

    /** 调色盘页面计数器中的翻转距离。 */
    val PaletteRollDistance = 12.dp
}
