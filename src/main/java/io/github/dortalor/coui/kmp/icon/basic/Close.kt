/*
 * Defines a close (X) icon on COUIIcons.Basic, built once on first read and cached in the private
 * _close field.
 */
package io.github.dortalor.coui.kmp.icon.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Basic.Close: ImageVector
    get() {
        if (_close != null) {
            return _close!!
        }
        _close = ImageVector.Builder(
            name = "Close",
            defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f,
            autoMirror = false
        ).apply {
            // addPathNodes parses the string into two separate subpaths: the diagonals
            // (20,4)-(4,20) and (20,20)-(4,4). With no shared corner, the Miter join has nothing
            // to act on, and round caps finish the four ends.
            addPath(
                pathData = addPathNodes("M20,4L4,20M20,20L4,4"),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Miter
            )
        }.build()

        return _close!!
    }

@Suppress("ObjectPropertyName")
private var _close: ImageVector? = null
