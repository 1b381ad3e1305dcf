/*
 * Builds an upload-to-cloud icon lazily from three paths added in order: a stroked vertical stem,
 * a filled cloud outline, and a stroked chevron. The result is cached in _uploadCloud after the
 * first read, so later reads skip the builder.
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

val COUIIcons.UploadCloud: ImageVector
    get() {
        if (_uploadCloud != null) {
            return _uploadCloud!!
        }
        _uploadCloud = ImageVector.Builder(name = "UploadCloud", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // The stem runs along x 12 from y 22 up to y 10. Round caps extend each end by half
            // the 1.4 width, so it spans about 9.3 to 22.7.
            addPath(pathData = addPathNodes("M12,22L12,10"), stroke = SolidColor(Color(0xFF000000)),
                    strokeLineWidth = 1.4f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round)
            // Along its bottom, the cloud outline stops at x 10 and x 14. This leaves a gap
            // between y 19.8 and 21.2 that the stem passes through.
            addPath(pathData = addPathNodes("M6.211,9.632C6.4,6.599 8.92,4.198 12,4.198C15.08,4.198 17.6,6.599 17.788,9.632C17.809,9.953 18.045,10.219 18.362,10.277C20.602,10.683 22.3,12.644 22.3,15C22.3,17.651 20.151,19.8 17.5,19.8H14V21.2H17.5C20.924,21.2 23.7,18.424 23.7,15C23.7,12.141 21.765,9.735 19.134,9.017C18.655,5.505 15.644,2.798 12,2.798C8.356,2.798 5.345,5.505 4.866,9.017C2.235,9.735 0.3,12.141 0.3,15C0.3,18.424 3.076,21.2 6.5,21.2H10V19.8H6.5C3.849,19.8 1.7,17.651 1.7,15C1.7,12.644 3.398,10.683 5.637,10.277C5.954,10.219 6.191,9.953 6.211,9.632Z"),
                    pathFillType = PathFillType.EvenOdd, fill = SolidColor(Color(0xFF000000)))
            // The chevron's tip at 12,9 meets the rounded top of the stem, which reaches about
            // 9.3, forming the arrowhead.
            addPath(pathData = addPathNodes("M15,12L12,9L9,12"), stroke = SolidColor(Color(0xFF000000)),
                    strokeLineWidth = 1.4f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round)
        }
        .build()
        return _uploadCloud!!
    }

private var _uploadCloud: ImageVector? = null
