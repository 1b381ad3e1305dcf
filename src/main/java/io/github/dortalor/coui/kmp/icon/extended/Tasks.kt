/*
 * Builds the Tasks icon on first access and caches it. It draws five paths in order: a stroked
 * rounded rectangle, a stroked check mark, a stroked divider line, and two small filled tabs above
 * the rectangle. Most shapes are 1.4-unit strokes with no fill. The getter returns the stored
 * ImageVector when present, and otherwise builds, stores and returns it.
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

public val COUIIcons.Tasks: ImageVector
    get() {
        if (_tasks != null) {
            return _tasks!!
        }
        _tasks = ImageVector.Builder(
            name = "Tasks",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            // Outline with 1.3-radius corners, x 3 to 21 and y 4 to 21. The 1.4 stroke is centred
            // on this line, so the border covers 0.7 on each side, for example y 3.3 to 4.7 along
            // the top.
            path(
                fill = null,
                fillAlpha = 1.0f,
                stroke = SolidColor(Color(0xFF000000)),
                strokeAlpha = 1.0f,
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                moveTo(19.7f, 4.0f)
                horizontalLineTo(4.3f)
                curveTo(3.582f, 4.0f, 3.0f, 4.582f, 3.0f, 5.3f)
                verticalLineTo(19.7f)
                curveTo(3.0f, 20.418f, 3.582f, 21.0f, 4.3f, 21.0f)
                horizontalLineTo(19.7f)
                curveTo(20.418f, 21.0f, 21.0f, 20.418f, 21.0f, 19.7f)
                verticalLineTo(5.3f)
                curveTo(21.0f, 4.582f, 20.418f, 4.0f, 19.7f, 4.0f)
                close()
            }
            // An open three-point polyline. Round caps matter here because, unlike the closed
            // outline, it has free ends. The short leg drops 2.8 over 2.667 units; the long leg
            // rises 5.6 over 5.333.
            path(
                fill = null,
                fillAlpha = 1.0f,
                stroke = SolidColor(Color(0xFF000000)),
                strokeAlpha = 1.0f,
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                moveTo(8.0f, 14.398f)
                lineTo(10.667f, 17.198f)
                lineTo(16.0f, 11.598f)
            }
            // Divider at y 7.843, from x 3.7 to 20.3. Those ends sit exactly 0.7 inside x 3 and x
            // 21, the inner edges of the outline's 1.4 stroke. The butt caps therefore meet the
            // border without crossing it.
            path(
                fill = null,
                fillAlpha = 1.0f,
                stroke = SolidColor(Color(0xFF000000)),
                strokeAlpha = 1.0f,
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                moveTo(3.7f, 7.843f)
                horizontalLineTo(20.3f)
            }
            // Left tab: a half-disc of radius 0.7 around (6, 2.8) plus a 1.4 by 0.5 rectangle down
            // to y 3.3. That is where the outline's stroke begins, so the tab touches the border.
            // The two subpaths share the edge at y 2.8, and non-zero filling fills both.
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                moveTo(6.7f, 2.8f)
                curveTo(6.7f, 2.413f, 6.387f, 2.1f, 6.0f, 2.1f)
                curveTo(5.613f, 2.1f, 5.3f, 2.413f, 5.3f, 2.8f)
                horizontalLineTo(6.7f)
                close()
                moveTo(5.3f, 2.8f)
                verticalLineTo(3.3f)
                horizontalLineTo(6.7f)
                verticalLineTo(2.8f)
                horizontalLineTo(5.3f)
                close()
            }
            // Right tab, the same shape shifted 12 units right so it centres on x 18.
            path(
                fill = SolidColor(Color(0xFF000000)),
                fillAlpha = 1.0f,
                stroke = null,
                strokeAlpha = 1.0f,
                strokeLineWidth = 0.0f,
                strokeLineCap = StrokeCap.Butt,
                strokeLineJoin = StrokeJoin.Miter,
                strokeLineMiter = 4.0f,
                pathFillType = PathFillType.NonZero,
            ) {
                moveTo(18.7f, 2.8f)
                curveTo(18.7f, 2.413f, 18.387f, 2.1f, 18.0f, 2.1f)
                curveTo(17.613f, 2.1f, 17.3f, 2.413f, 17.3f, 2.8f)
                horizontalLineTo(18.7f)
                close()
                moveTo(17.3f, 2.8f)
                verticalLineTo(3.3f)
                horizontalLineTo(18.7f)
                verticalLineTo(2.8f)
                horizontalLineTo(17.3f)
                close()
            }
        }.build()
        return _tasks!!
    }

@Suppress("ObjectPropertyName")
private var _tasks: ImageVector? = null
