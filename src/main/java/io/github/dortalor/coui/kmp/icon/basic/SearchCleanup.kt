/*
 * Defines a clear-search icon on COUIIcons.Basic: a filled disc with an X cut out, built on first
 * read and cached in the private _searchCleanup field.
 */
package io.github.dortalor.coui.kmp.icon.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.EmptyPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Basic.SearchCleanup: ImageVector
    get() {
        if (_searchCleanup != null) {
            return _searchCleanup!!
        }
        _searchCleanup = ImageVector.Builder(
            name = "SearchCleanup",
            defaultWidth = 18.0.dp, defaultHeight = 18.0.dp,
            viewportWidth = 18.0f, viewportHeight = 18.0f,
            autoMirror = false
        ).apply {
            // The path is drawn around (18, 18); shift it into the viewport.
            group(
                name = "",
                translationX = -9.0f,
                translationY = -9.0f,
                clipPathData = EmptyPath
            ) {
                // The first subpath draws a radius-9 circle around (18,18) as two half arcs; after
                // the -9 translation it spans exactly 0 to 18 on both axes. The second subpath is
                // the X outline, which EvenOdd fill leaves unpainted inside the disc. The group's
                // EmptyPath clip applies no clipping.
                addPath(
                    pathData = addPathNodes("M18,18m-9,0a9,9 0,1 1,18 0a9,9 0,1 1,-18 0 M18,16.868L15.031,13.898L13.899,15.03L16.869,18L13.898,20.97L15.03,22.101L18,19.131L20.97,22.101L22.102,20.969L19.132,18L22.101,15.03L20.969,13.899L18,16.868Z"),
                    pathFillType = PathFillType.EvenOdd,
                    fill = SolidColor(Color.Black)
                )
            }
        }.build()

        return _searchCleanup!!
    }

@Suppress("ObjectPropertyName")
private var _searchCleanup: ImageVector? = null
