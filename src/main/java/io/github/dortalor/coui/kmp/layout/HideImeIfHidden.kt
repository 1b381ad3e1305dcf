package io.github.dortalor.coui.kmp.layout

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.unit.Density

/**
 * Hides the keyboard when the sheet is not to be shown while the IME inset is still above zero.
 */
internal suspend fun hideImeIfHidden(
    requestShow: Boolean,
    imeInsets: WindowInsets,
    hostDensity: Density,
    keyboardController: SoftwareKeyboardController?,
) {
    // Acts only when the sheet is not requested and the keyboard still takes up bottom inset
    // space.
    if (!requestShow && imeInsets.getBottom(hostDensity) > 0) {
        keyboardController?.hide()
    }
}
