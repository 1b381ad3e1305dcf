package io.github.dortalor.coui.kmp.effect

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape

/**
 * Turns a [MaterialBackdropSpec] into the modifier that draws it in [shape]; provided through
 * [LocalMaterialBackdrop].
 */
fun interface MaterialBackdropProvider {
    fun materialBackdrop(spec: MaterialBackdropSpec, shape: Shape): Modifier
}
