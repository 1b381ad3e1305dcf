/*
 * The badge count is a plain field, and only the shown flag is observable Compose state.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class BasicComponentEndBadge {
    var count: Int = 0
    var shown by mutableStateOf(false)
}
