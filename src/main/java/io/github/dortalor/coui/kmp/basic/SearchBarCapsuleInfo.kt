package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color

/**
 * 搜索胶囊的信息。
 */
class SearchBarCapsuleInfo {
    /** 状态进度的提供者。 */
    var stateProgress: (() -> Float)? = null

    /** 外侧水平避让距离（px）。 */
    var outerReachPx: Int = 0

    /** 药丸触点侧扩展距离（px）。 */
    var actionReachPx: Int = 0

    /** 胶囊左右内边距（px），初始为 -1。 */
    var horizontalPaddingPx: Int = -1

    /** 回退底色。 */
    var fallbackColor: Color by mutableStateOf(Color.Unspecified)

    /** 是否走材料渲染通道。 */
    var material: Boolean by mutableStateOf(false)
}
