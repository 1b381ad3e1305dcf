/*
 * Names six tooltip placements relative to an anchor, each a distinct Int code from 0 to 5. The
 * constructor is private, so the companion constants are the only instances, and toString returns
 * the constant's name.
 */
package io.github.dortalor.coui.kmp.basic

/**
 * Tooltip 气泡相对于锚点的位置。
 */
@JvmInline
public value class TooltipAnchorPosition private constructor(
    private val value: Int,
) {
    public override fun toString(): String = when (this) {
        Above -> "Above"
        Below -> "Below"
        Left -> "Left"
        Right -> "Right"
        Start -> "Start"
        End -> "End"
        else -> "Invalid"
    }

    /**
     * Each code is fixed per constant. Equality and the toString match compare only the wrapped
     * Int, so changing a code changes both.
     */
    public companion object {
        public val Above: TooltipAnchorPosition = TooltipAnchorPosition(0)
        public val Below: TooltipAnchorPosition = TooltipAnchorPosition(1)
        public val Left: TooltipAnchorPosition = TooltipAnchorPosition(2)
        public val Right: TooltipAnchorPosition = TooltipAnchorPosition(3)
        public val Start: TooltipAnchorPosition = TooltipAnchorPosition(4)
        public val End: TooltipAnchorPosition = TooltipAnchorPosition(5)
    }
}
