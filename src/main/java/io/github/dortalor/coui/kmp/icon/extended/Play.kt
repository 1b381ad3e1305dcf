/*
 * Builds the Play icon once on the first read of COUIIcons.Play, caches it in _play and returns
 * the cached instance afterwards.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Play: ImageVector
    get() {
        if (_play != null) {
            return _play!!
        }
        _play = Builder(
            name = "Play", defaultWidth = 24.dp,
            defaultHeight = 24.dp, viewportWidth = 24f, viewportHeight = 24f
        ).apply {
            // The relative commands trace a triangle. They start at 8, 5, go 14 down to 8, 19,
            // then 11 right and 7 up to 19, 12, and close back to the start. No fill type is
            // given, so the library default NonZero applies.
            addPath(
                pathData = addPathNodes("M8,5v14l11,-7z"),
                fill = SolidColor(Color.Black)
            )
        }.build()
        return _play!!
    }

private var _play: ImageVector? = null
