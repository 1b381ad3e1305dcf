/*
 * Defines a checkmark icon on COUIIcons.Basic, built once and cached in the private _check field.
 * It is not mirrored in right-to-left layouts.
 */
package io.github.dortalor.coui.kmp.icon.basic

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Basic.Check: ImageVector
    get() {
        if (_check != null) {
            return _check!!
        }
        _check = ImageVector.Builder(
            name = "Check",
            defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f,
            autoMirror = false
        ).apply {
            // Round joins soften the single bend of the stroke. Fill is null, so only the 1.4-unit
            // line is drawn.
            path(
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.4f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
                strokeLineMiter = 4.0f,
                pathFillType = DefaultFillType
            ) {
                moveTo(5.62f, 12.25f)
                // The relative step from (5.62,12.25) lands at (10.88,17.5), the bottom of the
                // check, before the long stroke up to (22.38,6).
                lineToRelative(5.26f, 5.25f)
                lineTo(22.38f, 6.0f)
            }
        }.build()

        return _check!!
    }

@Suppress("ObjectPropertyName")
private var _check: ImageVector? = null
