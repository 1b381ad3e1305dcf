/*
 * Supplies lazy-list content types; every index gets null.
 */
package io.github.dortalor.coui.kmp.basic

internal class TabRowItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
