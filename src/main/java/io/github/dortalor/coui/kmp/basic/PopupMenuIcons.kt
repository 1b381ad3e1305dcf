/*
 * Holds the popup menu's two vector icons, each built on first read and reused afterwards; both
 * use a 24 by 24 viewport with black, round-capped strokes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

object PopupMenuIcons {
    /**
     * Two strokes 1.4 units wide; autoMirror flips the drawing horizontally in right-to-left
     * layouts.
     */
    val expandableIndicator: ImageVector by lazy {
        ImageVector.Builder(
            name = "PopupMenuExpandableIndicator",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
            autoMirror = true,
        ).addPath(
            pathData = addPathNodes("M14.2,10L18.329,5.413C18.527,5.192 18.873,5.192 19.072,5.413L23.2,10"),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.4f,
            strokeLineCap = StrokeCap.Round,
        ).addPath(
            pathData = addPathNodes("M23.2,14L19.072,18.587C18.873,18.808 18.527,18.808 18.329,18.587L14.2,14"),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = 1.4f,
            strokeLineCap = StrokeCap.Round,
        ).build()
    }

    /**
     * One stroke 1.6 units wide at 0.9 alpha with round joins; unlike the indicator it is not
     * mirrored in right-to-left layouts.
     */
    val check: ImageVector by lazy {
        ImageVector.Builder(
            name = "PopupMenuCheck",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).addPath(
            pathData = addPathNodes("M9,12.435L13.388,17L23,7"),
            stroke = SolidColor(Color.Black),
            strokeAlpha = 0.9f,
            strokeLineWidth = 1.6f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        ).build()
    }
}
