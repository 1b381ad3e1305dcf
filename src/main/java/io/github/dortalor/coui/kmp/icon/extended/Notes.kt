/*
 * Builds and caches an outlined note-page icon as a COUIIcons property. The getter builds the
 * ImageVector once, stores it in the file-private _notes and returns that stored value on every
 * later read. Everything is one even-odd path in a 24-unit viewport. It holds an outer page shape,
 * an inner cut-out that turns the page into a 1.4-thick outline, and four marks inside it: a small
 * square and three text bars.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Notes: ImageVector
    get() {
        if (_notes != null) {
            return _notes!!
        }
        _notes = Builder(name = "Notes", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // EvenOdd decides fill by counting how many contours enclose a point, whatever their
            // direction. The band between the outer and inner contours lies in one contour and is
            // filled. The marks lie in three contours, so they are filled again.
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = EvenOdd) {
                // The outer page shape spans x 3.927 to 21.327 and y 2.3 to 21.7. Its lower right
                // corner is rounded, and its lower left corner flares out to about x = 2.7 at the
                // bottom edge.
                moveTo(3.927f, 3.0f)
                curveTo(3.927f, 2.613f, 4.241f, 2.3f, 4.627f, 2.3f)
                horizontalLineTo(20.627f)
                curveTo(21.014f, 2.3f, 21.327f, 2.613f, 21.327f, 3.0f)
                verticalLineTo(17.0f)
                curveTo(21.327f, 20.386f, 19.014f, 21.7f, 17.627f, 21.7f)
                horizontalLineTo(3.373f)
                curveTo(3.076f, 21.7f, 2.811f, 21.512f, 2.713f, 21.231f)
                curveTo(2.616f, 20.954f, 2.702f, 20.647f, 2.927f, 20.461f)
                curveTo(2.929f, 20.459f, 2.933f, 20.455f, 2.94f, 20.448f)
                curveTo(2.958f, 20.431f, 2.99f, 20.398f, 3.032f, 20.348f)
                curveTo(3.117f, 20.247f, 3.243f, 20.073f, 3.375f, 19.811f)
                curveTo(3.636f, 19.29f, 3.927f, 18.399f, 3.927f, 17.0f)
                verticalLineTo(3.0f)
                close()
                // The inner cut-out is inset 1.4 on every side (x 5.327–19.927, y 3.7–20.3), which
                // gives the 1.4-thick outline. Its left side bends toward (4.693, 20.3) to follow
                // the outer flare.
                moveTo(4.693f, 20.3f)
                horizontalLineTo(17.627f)
                curveTo(18.241f, 20.3f, 19.927f, 19.613f, 19.927f, 17.0f)
                verticalLineTo(3.7f)
                horizontalLineTo(5.327f)
                verticalLineTo(17.0f)
                curveTo(5.327f, 18.502f, 5.032f, 19.571f, 4.693f, 20.3f)
                close()
                // Three text bars follow, each 1.4 tall with rounded ends. The top bar (y 7.3–8.7)
                // starts at x = 11.927 to clear the square. The other two (y 11.3–12.7 and
                // 15.3–16.7) start at x = 7.927, and the last one stops early at x = 13.327.
                moveTo(11.927f, 8.0f)
                curveTo(11.927f, 7.613f, 12.241f, 7.3f, 12.627f, 7.3f)
                horizontalLineTo(16.627f)
                curveTo(17.014f, 7.3f, 17.327f, 7.613f, 17.327f, 8.0f)
                curveTo(17.327f, 8.386f, 17.014f, 8.7f, 16.627f, 8.7f)
                horizontalLineTo(12.627f)
                curveTo(12.241f, 8.7f, 11.927f, 8.386f, 11.927f, 8.0f)
                close()
                moveTo(8.627f, 11.3f)
                curveTo(8.241f, 11.3f, 7.927f, 11.613f, 7.927f, 12.0f)
                curveTo(7.927f, 12.386f, 8.241f, 12.7f, 8.627f, 12.7f)
                horizontalLineTo(16.627f)
                curveTo(17.014f, 12.7f, 17.327f, 12.386f, 17.327f, 12.0f)
                curveTo(17.327f, 11.613f, 17.014f, 11.3f, 16.627f, 11.3f)
                horizontalLineTo(8.627f)
                close()
                moveTo(7.927f, 16.0f)
                curveTo(7.927f, 15.613f, 8.241f, 15.3f, 8.627f, 15.3f)
                horizontalLineTo(12.627f)
                curveTo(13.014f, 15.3f, 13.327f, 15.613f, 13.327f, 16.0f)
                curveTo(13.327f, 16.386f, 13.014f, 16.7f, 12.627f, 16.7f)
                horizontalLineTo(8.627f)
                curveTo(8.241f, 16.7f, 7.927f, 16.386f, 7.927f, 16.0f)
                close()
                // A square 2.5 units on a side (x 7.877–10.377, y 6.75–9.25) with a corner radius
                // of about 0.42, level with the first bar.
                moveTo(8.294f, 6.75f)
                horizontalLineTo(9.961f)
                curveTo(10.191f, 6.75f, 10.377f, 6.936f, 10.377f, 7.166f)
                verticalLineTo(8.833f)
                curveTo(10.377f, 9.063f, 10.191f, 9.25f, 9.961f, 9.25f)
                horizontalLineTo(8.294f)
                curveTo(8.064f, 9.25f, 7.877f, 9.063f, 7.877f, 8.833f)
                verticalLineTo(7.166f)
                curveTo(7.877f, 6.936f, 8.064f, 6.75f, 8.294f, 6.75f)
                close()
            }
        }
        .build()
        return _notes!!
    }

private var _notes: ImageVector? = null
