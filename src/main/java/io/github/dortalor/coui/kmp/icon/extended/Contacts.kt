/*
 * Builds the Contacts icon once, on first access, as a person outline drawn only with a stroke,
 * and returns the cached ImageVector afterwards.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Contacts: ImageVector
    get() {
        if (_contacts != null) {
            return _contacts!!
        }
        _contacts = ImageVector.Builder(
            name = "Contacts",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f
        ).apply {
            // fill is null, so only the 1.4-unit round-capped stroke is drawn; at the 24dp default
            // size on a 24-unit viewport that is 1.4dp. The path holds two closed subpaths: a base
            // from y 13.998 to 19.998 and a circle of radius 3.65 around (11.996, 7).
            addPath(
                pathData = addPathNodes("M20.938,19.998L19.868,16.786C19.32,15.139 17.508,13.998 15.441,13.998H8.551C6.484,13.998 4.672,15.139 4.124,16.786L3.055,19.998H20.938ZM11.996,10.65C14.012,10.65 15.646,9.015 15.646,7C15.646,4.984 14.012,3.35 11.996,3.35C9.98,3.35 8.346,4.984 8.346,7C8.346,9.015 9.98,10.65 11.996,10.65Z"),
                pathFillType = PathFillType.EvenOdd,
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            )
        }.build()
        return _contacts!!
    }

@Suppress("ObjectPropertyName")
private var _contacts: ImageVector? = null
