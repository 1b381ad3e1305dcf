/*
 * Adapts an (index, item) key function into the index-only key lambda a lazy list takes.
 */
package io.github.dortalor.coui.kmp.basic

internal class TabRowItemKey(
    private val key: (Int, Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(index, items[index])
}
