package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.unit.Dp

/**
 * Size of the password visibility toggle a [TextField] draws; a field that hosts a larger eye,
 * such as [LockScreenPasswordInput], provides its own.
 */
internal val LocalTextFieldPasswordToggleSize = staticCompositionLocalOf<Dp> { TextFieldDefaults.PasswordIconSize }
