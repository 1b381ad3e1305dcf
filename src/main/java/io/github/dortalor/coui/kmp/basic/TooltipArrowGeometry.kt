/*
 * Keeps the unscaled sizes and path data of the middle and edge arrow outlines that
 * TooltipArrowDirection scales, rotates and mirrors into place.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Size

internal object TooltipArrowGeometry {
    // 箭头未缩放时的原始尺寸与 path data。
    val MiddleSize: Size = Size(width = 20f, height = 10.1f)

    val MiddlePathData: String =
        "M0,10.1A5.19,5.19 0,0 0,4.5 7.5L8.27,1a2,2 0,0 1,3.46 0L15.5,7.5A5.19,5.19 0,0 0,20 10.1Z"

    val EdgeSize: Size = Size(width = 16.27f, height = 10.29f)

    val EdgePathData: String =
        "M0,10.29A7.92,7.92 0,0 0,3.35 8.61L13,0.48A2,2 0,0 1,16.27 2v8.29Z"
}
