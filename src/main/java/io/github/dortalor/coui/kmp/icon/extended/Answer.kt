/*
 * Builds a 20-unit-square vector icon on COUIIcons from one solid NonZero-filled path and caches
 * it. The first read of the property builds the ImageVector and stores it in the file-private
 * field. Every later read returns that same instance. autoMirror is on, so Compose flips the
 * drawing horizontally under a right-to-left layout direction.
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

public val COUIIcons.Answer: ImageVector
    get() {
        if (_answer != null) {
            // The backing field is a mutable top-level var, so Kotlin cannot smart-cast it after
            // the null check, and the non-null assertion is needed here and at the final return.
            return _answer!!
        }
        // The 20-unit viewport is drawn at 24 dp by default, so one path unit covers 1.2 dp; a
        // point at x 10 lands 12 dp from the left edge.
        _answer = Builder(name = "Answer", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 20.0f, viewportHeight = 20.0f, autoMirror = true).apply {
            path(fill = SolidColor(Color(0xFF000000)), stroke = null, strokeLineWidth =
                    0.0f, strokeLineCap = Butt, strokeLineJoin = Miter, strokeLineMiter =
                    4.0f, pathFillType = NonZero) {
                // The first two closed subpaths run clockwise on screen and the third, outer
                // outline runs counterclockwise. Under NonZero their windings cancel, so the two
                // small shapes show as cut-outs inside the filled outline.
                moveTo(6.0168f, 3.3333f)
                lineTo(6.5751f, 5.575f)
                lineTo(4.6668f, 7.4916f)
                curveTo(3.8751f, 5.7166f, 3.6001f, 4.1916f, 3.4834f, 3.3333f)
                horizontalLineTo(6.0168f)
                close()
                moveTo(14.4251f, 13.375f)
                lineTo(16.6668f, 13.9416f)
                verticalLineTo(16.5166f)
                curveTo(15.8084f, 16.4f, 14.2668f, 16.125f, 12.4834f, 15.325f)
                lineTo(14.4251f, 13.375f)
                close()
                moveTo(6.3418f, 1.6666f)
                horizontalLineTo(2.5668f)
                curveTo(2.0918f, 1.6666f, 1.7001f, 2.0666f, 1.7334f, 2.5416f)
                curveTo(2.4834f, 12.875f, 11.7668f, 18.275f, 17.5168f, 18.275f)
                curveTo(17.9668f, 18.275f, 18.3334f, 17.9f, 18.3334f, 17.4416f)
                verticalLineTo(13.6166f)
                curveTo(18.3334f, 13.0416f, 17.9418f, 12.5416f, 17.3834f, 12.4083f)
                lineTo(14.5918f, 11.7083f)
                curveTo(14.2251f, 11.6166f, 13.7584f, 11.6833f, 13.4084f, 12.0333f)
                lineTo(10.9251f, 14.5166f)
                curveTo(8.6751f, 13.1833f, 6.7918f, 11.3f, 5.4668f, 9.0416f)
                lineTo(7.9168f, 6.5916f)
                curveTo(8.2251f, 6.2833f, 8.3501f, 5.8333f, 8.2418f, 5.4083f)
                lineTo(7.5584f, 2.6166f)
                curveTo(7.4168f, 2.0583f, 6.9168f, 1.6666f, 6.3418f, 1.6666f)
                close()
            }
        }
        .build()
        return _answer!!
    }

private var _answer: ImageVector? = null
