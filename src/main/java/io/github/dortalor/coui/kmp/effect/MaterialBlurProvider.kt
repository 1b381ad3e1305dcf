package io.github.dortalor.coui.kmp.effect

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/**
 * Turns a [MaterialBlurSpec] into the modifier that draws it in [shape]; provided through
 * [LocalPopupMaterialBlur] by the screen that owns the backdrop.
 */
fun interface MaterialBlurProvider {
    fun materialBlur(spec: MaterialBlurSpec, shape: Shape): Modifier
}
