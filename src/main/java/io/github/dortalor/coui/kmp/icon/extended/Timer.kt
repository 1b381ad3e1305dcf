/*
 * Builds one stroked 24 by 24 dp icon on first use and caches it in a private top-level variable,
 * returning the cached object on later reads.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

private var timerCache: ImageVector? = null

public val COUIIcons.Timer: ImageVector
    get() {
        if (timerCache != null) {
            return timerCache!!
        }
        timerCache = ImageVector.Builder(
            name = "Timer",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f
        ).apply {
            // Drawn only as a 1.4-wide outline with no fill, so half the width, 0.7, lies outside
            // the path. The top edge at y 2.3 reaches 1.6 and the left edge at x 5.2 reaches 4.5,
            // both still within the 24-unit viewport.
            addPath(
                pathData = addPathNodes("M5.2,2.3H18.8V3.551C18.8,4.613 18.378,5.632 17.626,6.382L6.374,17.618C5.622,18.368 5.2,19.387 5.2,20.449L5.2,21.7H18.8V20.449C18.8,19.387 18.378,18.368 17.626,17.618L6.374,6.382C5.622,5.632 5.2,4.613 5.2,3.551L5.2,2.3Z"),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round
            )
        }.build()
        return timerCache!!
    }
