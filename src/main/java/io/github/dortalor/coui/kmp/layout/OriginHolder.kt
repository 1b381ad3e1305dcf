package io.github.dortalor.coui.kmp.layout

import androidx.compose.ui.geometry.Offset

/** The root position of a layer, kept outside composition so pointer handlers read the latest. */
internal class OriginHolder {
    var value: Offset = Offset.Zero
}
