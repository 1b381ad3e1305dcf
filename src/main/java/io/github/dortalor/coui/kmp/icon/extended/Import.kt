/*
 * Defines a COUIIcons extension property that builds a 24 by 24 vector icon from one black-filled
 * path on first read and caches it in a file-private variable, so later reads return the same
 * ImageVector without running the builder again.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

private var _import: ImageVector? = null

/**
 * Import
 */
public val COUIIcons.Import: ImageVector
    get() {
        // A non-null cache means the icon was already built, so the builder is skipped.
        if (_import != null) {
            return _import!!
        }
        _import = ImageVector.Builder(
            name = "Import",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            addPath(
                pathData = addPathNodes("M11,7L9.6,8.4l2.6,2.6H2v2h10.2l-2.6,2.6L11,17l5-5L11,7z M20,19h-8v2h8c1.1,0,2-0.9,2-2V5c0-1.1-0.9-2-2-2h-8v2h8V19z"),
                fill = SolidColor(Color.Black),
            )
        }.build()

        return _import!!
    }
