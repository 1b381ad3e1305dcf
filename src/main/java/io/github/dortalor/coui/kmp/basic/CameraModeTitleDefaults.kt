/*
 * Holds fixed size, padding, marquee and pressed-alpha constants for CameraModeTitle and builds
 * its color set through a composable that remembers the result. marqueeDelayMillis is a plain Int
 * in milliseconds, while the lengths are Dp.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * [CameraModeTitle] 默认规格。
 */
public object CameraModeTitleDefaults {
    /** 标题高度。 */
    public val height: Dp = 36.dp

    /** 胶囊高度。 */
    public val capsuleHeight: Dp = 34.dp

    /** 文本大小。 */
    public val textSize: Dp = 14.dp

    /** 文本起始内边距。 */
    public val textStartPadding: Dp = 16.dp

    /** 标题文本最大宽度。 */
    public val textMaxWidth: Dp = 198.dp

    /** 滚动渐隐边长度。 */
    public val fadingEdgeLength: Dp = 16.dp

    /** 跑马灯滚动速度。 */
    public val marqueeVelocity: Dp = 30.dp

    /** 跑马灯开始滚动前的延迟（毫秒）。 */
    public val marqueeDelayMillis: Int = 1200

    /** 文本与图标之间的间距。 */
    public val iconSpacing: Dp = 4.dp

    /** 图标结束边的内边距。 */
    public val iconEndPadding: Dp = 12.dp

    /** 右侧图标尺寸。 */
    public val iconSize: Dp = 16.dp

    /** 按下时的 Alpha。 */
    public val pressedAlpha: Float = 0.5f

    /**
     * Must be called inside composition. The five colors are remember keys, so the same
     * CameraModeTitleColors instance is reused across recompositions until any argument changes.
     */
    @Composable
    public fun cameraModeTitleColors(
        textColor: Color = Color(0xFFFB822A),
        iconColor: Color = Color(0xFFFB822A),
        containerColor: Color = Color(0x80000000),
        blurMixColor: Color = Color(0.302f, 0.302f, 0.302f, 0.6f),
        blurBlendColor: Color = Color(0.15f, 0.15f, 0.15f, 0.15f),
    ): CameraModeTitleColors = remember(
        textColor,
        iconColor,
        containerColor,
        blurMixColor,
        blurBlendColor,
    ) {
        // Each argument maps one-to-one onto the property of the same name, and omitted arguments
        // keep the defaults above.
        CameraModeTitleColors(
            textColor = textColor,
            iconColor = iconColor,
            containerColor = containerColor,
            blurMixColor = blurMixColor,
            blurBlendColor = blurBlendColor,
        )
    }
}
