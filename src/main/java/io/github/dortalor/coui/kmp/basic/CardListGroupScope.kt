package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable

/** Collects the rows of a [CardListGroup]. */
interface CardListGroupScope {
    /**
     * Adds a row. A row with a [key] keeps its state when rows move; [showDivider] draws the line
     * under it.
     */
    fun item(key: Any? = null, showDivider: Boolean = true, content: @Composable () -> Unit)
}

internal class CardListGroupScopeImpl : CardListGroupScope {
    val items = mutableListOf<CardListGroupItem>()

    override fun item(key: Any?, showDivider: Boolean, content: @Composable () -> Unit) {
        items += CardListGroupItem(key, showDivider, content)
    }
}

internal class CardListGroupItem(
    val key: Any?,
    val showDivider: Boolean,
    val content: @Composable () -> Unit,
)
