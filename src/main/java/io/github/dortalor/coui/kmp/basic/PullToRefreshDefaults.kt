package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * ### PullToRefreshDefaults (COUI 下拉刷新默认值)
 * 包含了下拉刷新组件内部的“图圈”、“图箭”转换动画的“文本”以及“颜色”。
 */
object PullToRefreshDefaults{
    /**
     * 下拉刷新图圈的颜色
     */
    val color = Color.Unspecified

    /**
     * 下拉刷新的文本
     */
    val refreshTexts = listOf(
        "Pull down to refresh",
        "Release to refresh",
        "Refreshing...",
        "Refreshed successfully"
    )
    /**
     * 下拉刷新的图圈大小
     */
    val circleSize = 19.dp
    /**
     * 下拉刷新的图圈文本样式
     */
    val refreshTextStyle = TextStyle(
        color = color,
        fontSize = 14.sp,
        fontWeight = FontWeight.Bold
    )
}
