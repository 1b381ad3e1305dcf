package io.github.dortalor.coui.kmp.basic

internal class SnackbarItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Because items[index] is read, an index past the list throws instead of returning null.
     */
    override fun invoke(index: Int): Any? {
        // The item is looked up, but no content type is given.
        items[index]
        return null
    }
}
