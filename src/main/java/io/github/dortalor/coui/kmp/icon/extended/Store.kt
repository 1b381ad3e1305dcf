/*
 * Builds the Store icon as four rounded square frames placed around the point (12, 12), all in one
 * even-odd filled path. Each frame is an outer square plus an inner square. Even-odd filling
 * removes the inner one, leaving a 1.575-unit border (3.33691 to 4.91191). The getter returns the
 * stored ImageVector once it is built, and otherwise builds, stores and returns it.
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

public val COUIIcons.Store: ImageVector
    get() {
        // Returns the cached vector. The !! is needed because Kotlin cannot smart cast a mutable
        // top-level property after a null check.
        if (_store != null) {
            return _store!!
        }
        _store = ImageVector.Builder(
            name = "Store",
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
                // Hole of the top-left tile, x and y 4.91191 to 9.46191. Its corners have a tiny
                // 0.0875 radius, except the bottom-right one, which is square and faces the icon
                // centre.
                moveTo(4.93754f, 4.93754f)
                curveTo(4.95395f, 4.92113f, 4.97621f, 4.91191f, 4.99941f, 4.91191f)
                horizontalLineTo(9.37441f)
                curveTo(9.39762f, 4.91191f, 9.41988f, 4.92113f, 9.43629f, 4.93754f)
                curveTo(9.4527f, 4.95395f, 9.46191f, 4.97621f, 9.46191f, 4.99941f)
                verticalLineTo(9.46191f)
                horizontalLineTo(4.99941f)
                curveTo(4.97621f, 9.46191f, 4.95395f, 9.4527f, 4.93754f, 9.43629f)
                curveTo(4.92113f, 9.41988f, 4.91191f, 9.39762f, 4.91191f, 9.37441f)
                verticalLineTo(4.99941f)
                curveTo(4.91191f, 4.97621f, 4.92113f, 4.95395f, 4.93754f, 4.93754f)
                close()
                // Outer square of the top-left tile, 3.33691 to 11.0369. Each rounded corner has
                // radius 1.6625 and is drawn as two cubics that meet at the 45-degree point,
                // 4.99941 - 1.6625 × 0.7071 ≈ 3.82385.
                moveTo(4.99941f, 3.33691f)
                curveTo(4.55849f, 3.33691f, 4.13563f, 3.51207f, 3.82385f, 3.82385f)
                curveTo(3.51207f, 4.13563f, 3.33691f, 4.55849f, 3.33691f, 4.99941f)
                verticalLineTo(9.37441f)
                curveTo(3.33691f, 9.81534f, 3.51207f, 10.2382f, 3.82385f, 10.55f)
                curveTo(4.13563f, 10.8618f, 4.55849f, 11.0369f, 4.99941f, 11.0369f)
                // The bottom-right corner is square. The run out to (11.0369, 11.0369) and back up
                // is split at 10.2494 into collinear steps that add no area.
                horizontalLineTo(10.2494f)
                horizontalLineTo(11.0369f)
                verticalLineTo(10.2494f)
                verticalLineTo(4.99941f)
                curveTo(11.0369f, 4.55849f, 10.8618f, 4.13563f, 10.55f, 3.82385f)
                curveTo(10.2382f, 3.51207f, 9.81534f, 3.33691f, 9.37441f, 3.33691f)
                horizontalLineTo(4.99941f)
                close()
                // Hole of the top-right tile, x 14.5369 to 19.0869. Its square corner is the
                // bottom-left one at (14.5369, 9.46191), again facing the centre.
                moveTo(14.5625f, 4.93754f)
                curveTo(14.579f, 4.92113f, 14.6012f, 4.91191f, 14.6244f, 4.91191f)
                horizontalLineTo(18.9994f)
                curveTo(19.0226f, 4.91191f, 19.0449f, 4.92113f, 19.0613f, 4.93754f)
                curveTo(19.0777f, 4.95395f, 19.0869f, 4.97621f, 19.0869f, 4.99941f)
                verticalLineTo(9.37441f)
                curveTo(19.0869f, 9.39762f, 19.0777f, 9.41988f, 19.0613f, 9.43629f)
                curveTo(19.0449f, 9.45269f, 19.0226f, 9.46191f, 18.9994f, 9.46191f)
                horizontalLineTo(14.5369f)
                verticalLineTo(4.99941f)
                curveTo(14.5369f, 4.97621f, 14.5461f, 4.95395f, 14.5625f, 4.93754f)
                close()
                // Outer square of the top-right tile, x 12.9619 to 20.6619, with its square corner
                // at (12.9619, 11.0369). The 1.925 gap between 11.0369 and 12.9619 separates it
                // from the top-left tile.
                moveTo(14.6244f, 3.33691f)
                curveTo(14.1835f, 3.33691f, 13.7606f, 3.51207f, 13.4488f, 3.82385f)
                curveTo(13.1371f, 4.13563f, 12.9619f, 4.55849f, 12.9619f, 4.99941f)
                verticalLineTo(10.2494f)
                verticalLineTo(11.0369f)
                horizontalLineTo(13.7494f)
                horizontalLineTo(18.9994f)
                curveTo(19.4403f, 11.0369f, 19.8632f, 10.8618f, 20.175f, 10.55f)
                curveTo(20.4868f, 10.2382f, 20.6619f, 9.81533f, 20.6619f, 9.37441f)
                verticalLineTo(4.99941f)
                curveTo(20.6619f, 4.55849f, 20.4868f, 4.13563f, 20.175f, 3.82385f)
                curveTo(19.8632f, 3.51207f, 19.4403f, 3.33691f, 18.9994f, 3.33691f)
                horizontalLineTo(14.6244f)
                close()
                // The bottom-right tile lists its outer square before its hole. Even-odd filling
                // gives the same frame whichever subpath comes first.
                moveTo(12.9619f, 12.9619f)
                horizontalLineTo(13.7494f)
                horizontalLineTo(18.9994f)
                curveTo(19.4403f, 12.9619f, 19.8632f, 13.1371f, 20.175f, 13.4488f)
                curveTo(20.4868f, 13.7606f, 20.6619f, 14.1835f, 20.6619f, 14.6244f)
                verticalLineTo(18.9994f)
                curveTo(20.6619f, 19.4403f, 20.4868f, 19.8632f, 20.175f, 20.175f)
                curveTo(19.8632f, 20.4868f, 19.4403f, 20.6619f, 18.9994f, 20.6619f)
                horizontalLineTo(14.6244f)
                curveTo(14.1835f, 20.6619f, 13.7606f, 20.4868f, 13.4488f, 20.175f)
                curveTo(13.1371f, 19.8632f, 12.9619f, 19.4403f, 12.9619f, 18.9994f)
                verticalLineTo(13.7494f)
                verticalLineTo(12.9619f)
                close()
                // Hole of the bottom-right tile, square at its top-left corner (14.5369, 14.5369).
                moveTo(14.5369f, 14.5369f)
                verticalLineTo(18.9994f)
                curveTo(14.5369f, 19.0226f, 14.5461f, 19.0449f, 14.5625f, 19.0613f)
                curveTo(14.579f, 19.0777f, 14.6012f, 19.0869f, 14.6244f, 19.0869f)
                horizontalLineTo(18.9994f)
                curveTo(19.0226f, 19.0869f, 19.0449f, 19.0777f, 19.0613f, 19.0613f)
                curveTo(19.0777f, 19.0449f, 19.0869f, 19.0226f, 19.0869f, 18.9994f)
                verticalLineTo(14.6244f)
                curveTo(19.0869f, 14.6012f, 19.0777f, 14.579f, 19.0613f, 14.5625f)
                curveTo(19.0449f, 14.5461f, 19.0226f, 14.5369f, 18.9994f, 14.5369f)
                horizontalLineTo(14.5369f)
                close()
                // Hole of the bottom-left tile, square at its top-right corner (9.46191, 14.5369).
                moveTo(4.93754f, 14.5625f)
                curveTo(4.95395f, 14.5461f, 4.97621f, 14.5369f, 4.99941f, 14.5369f)
                horizontalLineTo(9.46191f)
                verticalLineTo(18.9994f)
                curveTo(9.46191f, 19.0226f, 9.45269f, 19.0449f, 9.43629f, 19.0613f)
                curveTo(9.41988f, 19.0777f, 9.39762f, 19.0869f, 9.37441f, 19.0869f)
                horizontalLineTo(4.99941f)
                curveTo(4.97621f, 19.0869f, 4.95395f, 19.0777f, 4.93754f, 19.0613f)
                curveTo(4.92113f, 19.0449f, 4.91191f, 19.0226f, 4.91191f, 18.9994f)
                verticalLineTo(14.6244f)
                curveTo(4.91191f, 14.6012f, 4.92113f, 14.579f, 4.93754f, 14.5625f)
                close()
                // Outer square of the bottom-left tile, square at (11.0369, 12.9619). All four
                // tiles thus keep their sharp corner on the side nearest (12, 12).
                moveTo(4.99941f, 12.9619f)
                curveTo(4.55849f, 12.9619f, 4.13563f, 13.1371f, 3.82385f, 13.4488f)
                curveTo(3.51207f, 13.7606f, 3.33691f, 14.1835f, 3.33691f, 14.6244f)
                verticalLineTo(18.9994f)
                curveTo(3.33691f, 19.4403f, 3.51207f, 19.8632f, 3.82385f, 20.175f)
                curveTo(4.13563f, 20.4868f, 4.55849f, 20.6619f, 4.99941f, 20.6619f)
                horizontalLineTo(9.37441f)
                curveTo(9.81533f, 20.6619f, 10.2382f, 20.4868f, 10.55f, 20.175f)
                curveTo(10.8618f, 19.8632f, 11.0369f, 19.4403f, 11.0369f, 18.9994f)
                verticalLineTo(13.7494f)
                verticalLineTo(12.9619f)
                horizontalLineTo(10.2494f)
                horizontalLineTo(4.99941f)
                close()
            }
        }.build()
        return _store!!
    }

/**
 * Holds the built Store icon. It is null until the getter's first call, set there once, and never
 * reset by code in this file.
 */
@Suppress("ObjectPropertyName")
private var _store: ImageVector? = null
