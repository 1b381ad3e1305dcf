/*
 * Builds the Sort icon on first access and caches it. It uses one even-odd filled path made of
 * five separate subpaths: two arrow shafts and three horizontal bars. The getter reuses the stored
 * ImageVector once it exists, and otherwise builds it, stores it and returns it.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Sort: ImageVector
    get() {
        if (_sort != null) {
            return _sort!!
        }
        _sort = ImageVector.Builder(
            name = "Sort",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.EvenOdd,
            ) {
                // Down arrow. The shaft is 1.6 units wide (x 17.8245 to 19.4245) and runs from y 5
                // to the tip at (17.8245, 18.9782). A single barb reaches right to (21.8002,
                // 15.2053).
                moveTo(19.4245f, 5.0f)
                verticalLineTo(15.254f)
                lineTo(20.6988f, 14.0447f)
                lineTo(21.8002f, 15.2053f)
                lineTo(19.1752f, 17.6964f)
                lineTo(17.8245f, 18.9782f)
                verticalLineTo(17.1161f)
                verticalLineTo(5.0f)
                horizontalLineTo(19.4245f)
                close()
                // Up arrow, the mirror of the first. The shaft spans x 14.3245 to 15.9245 and ends
                // at y 18.9999. The tip sits at (15.9245, 5.0216), and the barb reaches left to
                // (11.9488, 8.7946).
                moveTo(15.9245f, 5.0216f)
                verticalLineTo(6.8837f)
                verticalLineTo(18.9999f)
                horizontalLineTo(14.3245f)
                verticalLineTo(8.7458f)
                lineTo(13.0502f, 9.9551f)
                lineTo(11.9488f, 8.7946f)
                lineTo(14.5738f, 6.3034f)
                lineTo(15.9245f, 5.0216f)
                close()
                // Three bars, each 1.6 high, start at x 1.9995 and grow by 0.875 each: lengths 7,
                // 7.875 and 8.75. Their centres are 4.375 apart, at y 7.625, 12 and 16.375. None
                // of them overlap, so each is filled once.
                moveTo(8.9995f, 8.425f)
                horizontalLineTo(1.9995f)
                verticalLineTo(6.825f)
                horizontalLineTo(8.9995f)
                verticalLineTo(8.425f)
                close()
                moveTo(9.8745f, 12.8f)
                horizontalLineTo(1.9995f)
                verticalLineTo(11.2f)
                horizontalLineTo(9.8745f)
                verticalLineTo(12.8f)
                close()
                // This bar turns in the opposite direction from the two above. Even-odd filling
                // ignores direction, so it still fills.
                moveTo(1.9995f, 17.175f)
                horizontalLineTo(10.7495f)
                verticalLineTo(15.575f)
                horizontalLineTo(1.9995f)
                verticalLineTo(17.175f)
                close()
            }
        }.build()
        return _sort!!
    }

@Suppress("ObjectPropertyName")
private var _sort: ImageVector? = null
