/*
 * Builds a stable list key by passing each index and its item to the supplied key function.
 */
package io.github.dortalor.coui.kmp.basic

internal class SnackbarItemKey(private val key: (Int, Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
