package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color

/** Colors of [LockScreenPasswordInput]; see [LockScreenPasswordInputDefaults.colors]. */
data class LockScreenPasswordInputColors internal constructor(
    val backgroundPressed: Color,
    val backgroundNormal: Color,
    val buttonContent: Color,
    val buttonContentDisabled: Color,
    val iconTint: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val error: Color,
)
