/*
 * Defines an Int-backed inline value class that names eight toolbar placements, each a companion
 * constant with its own code from 0 to 7. The constructor is internal, so code outside the module
 * can only use these constants. Equality compares the wrapped Int.
 */
package io.github.dortalor.coui.kmp.basic

import kotlin.jvm.JvmInline

/** 工具栏显示的位置。 */
@JvmInline
public value class ToolbarPosition internal constructor(private val value: Int) {
    /**
     * The when matches on that Int equality. Any code not listed above, including a code outside 0
     * to 7 built inside the module, falls to the else branch and prints as BottomCenter.
     */
    override fun toString(): String = when (this) {
        TopStart     -> "ToolbarPosition.TopStart"
        CenterStart  -> "ToolbarPosition.CenterStart"
        BottomStart  -> "ToolbarPosition.BottomStart"
        TopEnd       -> "ToolbarPosition.TopEnd"
        CenterEnd    -> "ToolbarPosition.CenterEnd"
        BottomEnd    -> "ToolbarPosition.BottomEnd"
        TopCenter    -> "ToolbarPosition.TopCenter"
        else         -> "ToolbarPosition.BottomCenter" // BottomCenter
    }

    public companion object {
        /** 左上角。 */
        public val TopStart: ToolbarPosition = ToolbarPosition(0)

        /** 左侧纵向居中。 */
        public val CenterStart: ToolbarPosition = ToolbarPosition(1)

        /** 左下角。 */
        public val BottomStart: ToolbarPosition = ToolbarPosition(2)

        /** 右上角。 */
        public val TopEnd: ToolbarPosition = ToolbarPosition(3)

        /** 右侧纵向居中。 */
        public val CenterEnd: ToolbarPosition = ToolbarPosition(4)

        /** 右下角。 */
        public val BottomEnd: ToolbarPosition = ToolbarPosition(5)

        /** 顶部水平居中。 */
        public val TopCenter: ToolbarPosition = ToolbarPosition(6)

        /** 底部水平居中。 */
        public val BottomCenter: ToolbarPosition = ToolbarPosition(7)
    }
}
