/*
 * Builds the ListView icon lazily for COUIIcons and caches the result in a file-private variable.
 * Both of its paths are stroke-only with no fill, so only their 1.4 unit outlines are painted and
 * their interiors stay transparent. The viewport matches the 24 dp default size, so every
 * coordinate is a dp value.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

private var _listView: ImageVector? = null

/**
 * ListView
 */
public val COUIIcons.ListView: ImageVector
    get() {
        if (_listView != null) {
            return _listView!!
        }
        _listView = ImageVector.Builder(
            name = "ListView",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Outlines a rectangle from x 3 to 21 and y 14 to 21 whose corners are rounded by
            // curves spanning about 2.67 units. Butt caps have no visible effect because the path
            // is closed.
            addPath(
                pathData = addPathNodes("M3,18.333C3,19.267 3,19.733 3.182,20.09C3.341,20.404 3.596,20.659 3.91,20.818C4.267,21 4.733,21 5.667,21L18.333,21C19.267,21 19.733,21 20.09,20.818C20.404,20.659 20.659,20.404 20.818,20.09C21,19.733 21,19.267 21,18.333V16.667C21,15.733 21,15.267 20.818,14.91C20.659,14.596 20.404,14.341 20.09,14.182C19.733,14 19.267,14 18.333,14L5.667,14C4.733,14 4.267,14 3.91,14.182C3.596,14.341 3.341,14.596 3.182,14.91C3,15.267 3,15.733 3,16.667V18.333Z"),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Round,
            )
            // This is the same outline shifted up to span y 3 to 10, leaving a 4 unit gap between
            // the two rows. After each 0.7 unit half-stroke, the visible gap is 2.6 units.
            addPath(
                pathData = addPathNodes("M3,7.333C3,8.267 3,8.733 3.182,9.09C3.341,9.404 3.596,9.659 3.91,9.818C4.267,10 4.733,10 5.667,10L18.333,10C19.267,10 19.733,10 20.09,9.818C20.404,9.659 20.659,9.404 20.818,9.09C21,8.733 21,8.267 21,7.333V5.667C21,4.733 21,4.267 20.818,3.91C20.659,3.596 20.404,3.341 20.09,3.182C19.733,3 19.267,3 18.333,3L5.667,3C4.733,3 4.267,3 3.91,3.182C3.596,3.341 3.341,3.596 3.182,3.91C3,4.267 3,4.733 3,5.667L3,7.333Z"),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Round,
            )
        }.build()

        return _listView!!
    }
