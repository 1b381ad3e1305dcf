/*
 * Provides a 24 dp icon on COUIIcons, built on first read into a file-private field and reused
 * afterwards. Its single path is one closed contour filled with EvenOdd. The contour draws two
 * straight arms that meet at a rounded corner near (3.0, 14.2), plus a curved band that sweeps
 * across to about x 21.4.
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

/**
 * After the first read, this getter returns the stored vector.
 */
public val COUIIcons.Undo: ImageVector
    get() {
        if (_undo != null) {
            return _undo!!
        }
        _undo = Builder(name = "Undo", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // EvenOdd fills by crossing count instead of winding direction. With a single contour,
            // it differs from NonZero only where the outline overlaps itself.
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth = 0.0f,
                    strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter = 4.0f,
                    pathFillType = EvenOdd) {
                // Each arm's end is rounded by two cubics that reach 0.7 units out, for example
                // from (3.7, 7.5) to (3.0, 6.8) and on to (2.3, 7.5), which makes the arm 1.4
                // units wide.
                moveTo(3.7f, 7.5f)
                curveTo(3.7f, 7.113f, 3.387f, 6.8f, 3.0f, 6.8f)
                curveTo(2.613f, 6.8f, 2.3f, 7.113f, 2.3f, 7.5f)
                verticalLineTo(13.5f)
                curveTo(2.3f, 13.886f, 2.613f, 14.2f, 3.0f, 14.2f)
                horizontalLineTo(9.0f)
                curveTo(9.387f, 14.2f, 9.7f, 13.886f, 9.7f, 13.5f)
                curveTo(9.7f, 13.113f, 9.387f, 12.8f, 9.0f, 12.8f)
                // At (4.865, 12.8) the outline leaves the straight arm and enters the curved band.
                // Near the band's tip its two edges end at x 20.049 and x 21.449, again 1.4 units
                // apart.
                horizontalLineTo(4.865f)
                curveTo(5.64f, 11.45f, 6.79f, 10.345f, 8.184f, 9.625f)
                curveTo(9.844f, 8.767f, 11.75f, 8.507f, 13.579f, 8.889f)
                curveTo(15.409f, 9.271f, 17.051f, 10.272f, 18.229f, 11.723f)
                curveTo(19.408f, 13.174f, 20.05f, 14.986f, 20.049f, 16.855f)
                curveTo(20.049f, 17.242f, 20.362f, 17.556f, 20.748f, 17.556f)
                curveTo(21.135f, 17.556f, 21.449f, 17.243f, 21.449f, 16.857f)
                curveTo(21.451f, 14.666f, 20.697f, 12.541f, 19.316f, 10.84f)
                curveTo(17.935f, 9.14f, 16.01f, 7.967f, 13.866f, 7.519f)
                curveTo(11.721f, 7.071f, 9.488f, 7.375f, 7.541f, 8.381f)
                curveTo(5.937f, 9.21f, 4.608f, 10.474f, 3.7f, 12.017f)
                verticalLineTo(7.5f)
                close()
            }
        }
        .build()
        // Set just above, so the assertion holds.
        return _undo!!
    }

/**
 * Cache for the getter, null until the first read.
 */
private var _undo: ImageVector? = null
