/*
 * Gives every index a null content type. Reading items[index] first makes an index outside the
 * list throw.
 */
package io.github.dortalor.coui.kmp.basic

internal class SegmentItemContentType(
    private val items: List<Any>,
) : (Int) -> Nothing? {
    override fun invoke(index: Int): Nothing? {
        items[index]
        return null
    }
}
