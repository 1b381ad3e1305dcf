package io.github.dortalor.coui.kmp.basic

/**
 * Pixel layout of the floating navigation bar items.
 */
class FloatingNavigationBarLayout(
    /** Pixel width of each item box. */
    val itemWidth: Int,
    /** Pixel width of the bar track. */
    val width: Int,
    private val itemCount: Int,
    private val innerPadding: Int,
    private val itemSpacing: Int,
) {
    /** Returns the pixel start position of the item box for [index]. */
    fun itemStart(index: Int): Int = innerPadding + index * (itemWidth + itemSpacing)

    /**
     * Returns the pixel center of [index] using [drawnWidth] as the full item track width.
     */
    fun itemCenter(index: Int, drawnWidth: Float): Float {
        // Guards the division by itemCount below.
        if (itemCount <= 0) return 0f
        val itemSpacing = this.itemSpacing
        // Example: drawnWidth 100, innerPadding 10, itemSpacing 10, two items gives slots of 35,
        // so centers 27.5 and 72.5.
        return innerPadding + (drawnWidth - innerPadding * 2 - (itemCount - 1) * itemSpacing) /
                itemCount *
                (index + .5f) + itemSpacing * index
    }
}
