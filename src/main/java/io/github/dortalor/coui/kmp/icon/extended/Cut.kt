/*
 * Builds a 24x24 vector on first access and caches it in a file-private field, so every later read
 * of COUIIcons.Cut returns the same ImageVector object. The drawing has two stroked rings on the
 * left, two filled blades that cross between them and run to the right, and two small filled dots
 * at y = 12 near the right edge. With a 24-unit viewport shown at 24dp, one viewport unit is one
 * dp.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Cut: ImageVector
    get() {
        // Only the first read builds the paths; every later read takes this early return.
        if (_cut != null) {
            // The !! is needed because Kotlin cannot smart-cast a mutable top-level property to
            // non-null, even right after the check.
            return _cut!!
        }
        // autoMirror = true lets the icon flip horizontally in right-to-left layouts.
        _cut = Builder(name = "Cut", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f, autoMirror = true).apply {
            // Upper ring: a circle of radius 3.052 around (4.801, 7.007), built from four cubic
            // quarter arcs. Each arc's control points sit 1.685 from its end points, about 0.552
            // of the radius, the usual factor for approximating a circle with cubics. The ring is
            // outlined with a 1.4-unit round stroke and not filled.
            path(stroke = SolidColor(Color.Black),
                    strokeLineWidth = 1.4f, strokeLineCap = StrokeCap.Round, strokeLineJoin =
                            StrokeJoin.Round, strokeLineMiter = 4.0f, pathFillType = NonZero) {
                moveTo(4.801f, 10.058f)
                curveTo(6.486f, 10.058f, 7.853f, 8.692f, 7.853f, 7.007f)
                curveTo(7.853f, 5.322f, 6.486f, 3.956f, 4.801f, 3.956f)
                curveTo(3.116f, 3.956f, 1.75f, 5.322f, 1.75f, 7.007f)
                curveTo(1.75f, 8.692f, 3.116f, 10.058f, 4.801f, 10.058f)
                close()
            }
            // Lower ring: the same circle moved down to center (4.801, 16.993), which puts the
            // ring centers 9.986 units apart.
            path(stroke = SolidColor(Color.Black),
                    strokeLineWidth = 1.4f, strokeLineCap = StrokeCap.Round, strokeLineJoin =
                            StrokeJoin.Round, strokeLineMiter = 4.0f, pathFillType = NonZero) {
                moveTo(4.801f, 20.044f)
                curveTo(6.486f, 20.044f, 7.853f, 18.678f, 7.853f, 16.993f)
                curveTo(7.853f, 15.308f, 6.486f, 13.941f, 4.801f, 13.941f)
                curveTo(3.116f, 13.941f, 1.75f, 15.308f, 1.75f, 16.993f)
                curveTo(1.75f, 18.678f, 3.116f, 20.044f, 4.801f, 20.044f)
                close()
            }
            // First blade: it starts at the upper ring, between (7.33, 9.391) and (8.383, 7.827),
            // and runs down-right to a rounded tip near (21.8, 17.3).
            path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                            4.0f, pathFillType = EvenOdd) {
                moveTo(20.624f, 17.992f)
                curveTo(20.191f, 17.992f, 19.774f, 17.865f, 19.415f, 17.623f)
                lineTo(7.33f, 9.391f)
                lineTo(8.383f, 7.827f)
                lineTo(21.831f, 16.975f)
                curveTo(22.057f, 17.129f, 22.056f, 17.457f, 21.837f, 17.62f)
                curveTo(21.61f, 17.788f, 21.345f, 17.894f, 21.06f, 17.95f)
                curveTo(20.917f, 17.978f, 20.771f, 17.992f, 20.624f, 17.992f)
                close()
            }
            // Second blade: the first one reflected about y = 11.911 (17.992 + 5.83 = 23.822), so
            // it rises from the lower ring and crosses the first blade.
            path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                            4.0f, pathFillType = EvenOdd) {
                moveTo(20.624f, 5.83f)
                curveTo(20.191f, 5.83f, 19.774f, 5.957f, 19.415f, 6.198f)
                lineTo(7.33f, 14.431f)
                lineTo(8.383f, 15.995f)
                lineTo(21.831f, 6.846f)
                curveTo(22.057f, 6.693f, 22.056f, 6.365f, 21.837f, 6.202f)
                curveTo(21.61f, 6.034f, 21.345f, 5.927f, 21.06f, 5.872f)
                curveTo(20.917f, 5.844f, 20.771f, 5.83f, 20.624f, 5.83f)
                close()
            }
            // Dot of radius 0.9 centered at (19, 12); the 0.497 control offset is 0.552 × 0.9.
            path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                            4.0f, pathFillType = NonZero) {
                moveTo(19.0f, 12.9f)
                curveTo(19.497f, 12.9f, 19.9f, 12.497f, 19.9f, 12.0f)
                curveTo(19.9f, 11.503f, 19.497f, 11.1f, 19.0f, 11.1f)
                curveTo(18.503f, 11.1f, 18.1f, 11.503f, 18.1f, 12.0f)
                curveTo(18.1f, 12.497f, 18.503f, 12.9f, 19.0f, 12.9f)
                close()
            }
            // The same dot shifted 3 units right to (22, 12), so it reaches x = 22.9, still inside
            // the viewport.
            path(fill = SolidColor(Color.Black), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                            4.0f, pathFillType = NonZero) {
                moveTo(22.0f, 12.9f)
                curveTo(22.497f, 12.9f, 22.9f, 12.497f, 22.9f, 12.0f)
                curveTo(22.9f, 11.503f, 22.497f, 11.1f, 22.0f, 11.1f)
                curveTo(21.503f, 11.1f, 21.1f, 11.503f, 21.1f, 12.0f)
                curveTo(21.1f, 12.497f, 21.503f, 12.9f, 22.0f, 12.9f)
                close()
            }
        }.build()
        return _cut!!
    }

/**
 * Backing cache for the getter: null until the first read, then holding the built vector.
 */
private var _cut: ImageVector? = null
