package io.github.dortalor.coui.kmp.effect

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/** Provider for element-material backdrop blur; null unless one is provided. */
val LocalMaterialBackdrop = staticCompositionLocalOf<MaterialBackdropProvider?> { null }


/** Provider for popup material blur; null unless one is provided. */
val LocalPopupMaterialBlur = staticCompositionLocalOf<MaterialBlurProvider?> { null }
