/*
 * Holds one keyboard side key and a fade alpha that starts at 1 when a key is given, else 0. It
 * counts as visible only while a key is set and alpha is above zero.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

internal class SideKeyHolder(
    initial: NumericKeyboardSideKey?,
) {
    var key by mutableStateOf(initial)
    val alpha = Animatable(if (initial != null) 1f else 0f)

    var disappearing by mutableStateOf(false)

    var initialized = false

    val visible: Boolean
        get() = key != null && alpha.value > 0f
}
