/*
 * Builds a single filled closed contour as a COUIIcons extension and caches it; the first read
 * builds it in a 24-unit viewport and later reads return the stored instance.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.CloudFill: ImageVector
    get() {
        if (_cloudFill != null) {
            return _cloudFill!!
        }
        _cloudFill = ImageVector.Builder(
            name = "CloudFill",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f,
        ).apply {
            path(
                fill = SolidColor(Color.Black),
            ) {
                moveTo(11.841f, 4.0f)
                curveTo(8.859f, 4.0f, 6.358f, 6.056f, 5.677f, 8.828f)
                // The contour spans x 1.998 to 21.998, which is 20 units wide centered on 11.998,
                // and y 4.0 to 17.65.
                curveTo(3.587f, 9.191f, 1.998f, 11.013f, 1.998f, 13.206f)
                curveTo(1.998f, 15.661f, 3.989f, 17.649f, 6.443f, 17.649f)
                // These vertical steps of 0.001 units bracket the flat bottom edge that runs from
                // x 6.443 to 18.19.
                verticalLineTo(17.65f)
                horizontalLineTo(18.19f)
                verticalLineTo(17.649f)
                curveTo(20.293f, 17.649f, 21.998f, 15.944f, 21.998f, 13.841f)
                curveTo(21.998f, 11.737f, 20.292f, 10.031f, 18.188f, 10.031f)
                // This curve moves only 0.006 units along x. It joins the end of the right-hand
                // curve at x 18.188 to the start of the top arc at x 18.182.
                curveTo(18.186f, 10.031f, 18.184f, 10.031f, 18.182f, 10.031f)
                curveTo(18.016f, 6.673f, 15.241f, 4.0f, 11.841f, 4.0f)
                close()
            }
        }.build()
        return _cloudFill!!
    }

private var _cloudFill: ImageVector? = null
