package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Colors of [AppInfoPreference]: the app name, the version, and the copy popup's card and text. */
@Immutable
data class AppInfoPreferenceColors(
    val nameColor: Color,
    val versionColor: Color,
    val copyPopupColor: Color,
    val copyPopupContentColor: Color,
)
