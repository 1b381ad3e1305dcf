/*
 * Lazily builds and caches a 24 by 24 dp vector drawn as one black-filled NonZero path with four
 * subpaths, returned by the COUIIcons.SearchDevice getter. The first read runs the Builder and
 * stores the result in a file-private field, and later reads return that stored instance. The
 * first two subpaths form a ring around (12, 12). The third is a smaller ring joined to a
 * 1.4-unit-wide needle pointing up-right. The fourth rounds the needle's end at the centre.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.NonZero
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Stays null until the first read of COUIIcons.SearchDevice and then holds the built vector.
 */
private var _searchDevice: ImageVector? = null

public val COUIIcons.SearchDevice: ImageVector
    get() {
        if (_searchDevice != null) {
            return _searchDevice!!
        }
        _searchDevice = Builder(
            name = "SearchDevice", defaultWidth = 24.0.dp, defaultHeight =
            24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            path(
                fill = SolidColor(Color.Black), fillAlpha = 1.0f, stroke = null, strokeAlpha = 1.0f,
                strokeLineCap = Butt, strokeLineJoin = Miter,
                pathFillType = NonZero
            ) {
                // Outer circle of radius 11 around (12, 12), traced top, right, bottom, left,
                // which is clockwise on screen.
                moveTo(12.0f, 1.0f)
                curveTo(18.075f, 1.0f, 23.0f, 5.925f, 23.0f, 12.0f)
                curveTo(23.0f, 18.075f, 18.075f, 23.0f, 12.0f, 23.0f)
                curveTo(5.925f, 23.0f, 1.0f, 18.075f, 1.0f, 12.0f)
                curveTo(1.0f, 5.925f, 5.925f, 1.0f, 12.0f, 1.0f)
                close()
                // Inner circle of radius 9.65, traced in the opposite direction. Under NonZero the
                // opposite windings cancel inside it, leaving a band 11 − 9.65 = 1.35 units wide.
                moveTo(12.0f, 2.35f)
                curveTo(6.67f, 2.35f, 2.35f, 6.67f, 2.35f, 12.0f)
                curveTo(2.35f, 17.329f, 6.67f, 21.65f, 12.0f, 21.65f)
                curveTo(17.329f, 21.65f, 21.65f, 17.329f, 21.65f, 12.0f)
                curveTo(21.65f, 6.67f, 17.329f, 2.35f, 12.0f, 2.35f)
                close()
                // One contour combines an inner circle of radius 4.65, an outer circle of radius 6
                // and the needle. The gap between (15.494, 7.124) and (16.165, 9.935) is where the
                // needle leaves the ring toward its tip near (17.8, 7.9).
                moveTo(12.0f, 6.0f)
                curveTo(13.304f, 6.0f, 14.51f, 6.417f, 15.494f, 7.124f)
                lineTo(14.328f, 7.975f)
                curveTo(13.643f, 7.578f, 12.848f, 7.35f, 12.0f, 7.35f)
                curveTo(9.432f, 7.35f, 7.35f, 9.432f, 7.35f, 12.0f)
                curveTo(7.35f, 14.568f, 9.432f, 16.65f, 12.0f, 16.65f)
                curveTo(14.568f, 16.65f, 16.65f, 14.568f, 16.65f, 12.0f)
                curveTo(16.65f, 11.258f, 16.475f, 10.557f, 16.165f, 9.935f)
                // The needle's end at the centre is the straight chord from (12.399, 12.573) to
                // (11.596, 11.427), whose length of about 1.4 sets the needle's width.
                lineTo(12.399f, 12.573f)
                lineTo(11.998f, 12.0f)
                lineTo(11.596f, 11.427f)
                lineTo(16.825f, 7.765f)
                curveTo(17.142f, 7.543f, 17.578f, 7.619f, 17.8f, 7.936f)
                curveTo(18.021f, 8.252f, 17.944f, 8.689f, 17.627f, 8.911f)
                lineTo(17.28f, 9.153f)
                curveTo(17.738f, 10.0f, 18.0f, 10.969f, 18.0f, 12.0f)
                curveTo(18.0f, 15.314f, 15.314f, 18.0f, 12.0f, 18.0f)
                curveTo(8.686f, 18.0f, 6.0f, 15.314f, 6.0f, 12.0f)
                curveTo(6.0f, 8.686f, 8.686f, 6.0f, 12.0f, 6.0f)
                close()
                // Closes a half-disc of radius about 0.7 on that same chord, so the needle ends
                // round at the centre instead of square.
                moveTo(12.399f, 12.573f)
                curveTo(12.083f, 12.795f, 11.647f, 12.717f, 11.425f, 12.401f)
                curveTo(11.204f, 12.085f, 11.28f, 11.649f, 11.596f, 11.427f)
                lineTo(12.399f, 12.573f)
                close()
            }
        }.build()
        return _searchDevice!!
    }
