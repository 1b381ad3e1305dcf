package io.github.dortalor.coui.kmp.effect

/** Which end of a list a spring chain is pulled from. */
enum class SpringChainEdge {
    Start, End
}

/** What a spring chain moves: a list or grid, read through its layout. */
interface SpringChainTarget {
    val isVertical: Boolean
    val isReverseLayout: Boolean

    /** Index of the last row. */
    fun lastRowIndex(): Int

    /** Length of the viewport along the scroll axis, in pixels. */
    fun viewportLength(): Int
}

/**
 * How far the row [index] rows from the pulled [edge] moves (or, accumulated, how much its gap
 * to the previous row widens) for a pull of [distance] pixels.
 */
fun interface SpringChainTransCalculator {
    fun getTrans(index: Int, distance: Float, edge: SpringChainEdge): Float
}

/** Springs and spread of the spring chain; tensions and frictions are in Origami units. */
object SpringChainDefaults {
    const val mainTension: Float = 40f
    const val mainFriction: Float = 7f
    const val attachmentTension: Float = 30f
    const val attachmentFriction: Float = 6f
    const val maxRows: Int = 20

    /** Each gap takes a share of the pull that shrinks by a tenth per row from the edge. */
    val transCalculator: SpringChainTransCalculator = SpringChainTransCalculator { index, distance, _ ->
        distance * 0.06f * Math.pow(0.9, index.toDouble()).toFloat()
    }
}
