/*
 * Supplies a 24 by 24 dp vector icon as an extension property on COUIIcons, building it on the
 * first read and storing it in a file-private nullable field so later reads return that same
 * ImageVector. The drawing is one black path filled with the even-odd rule inside a shifted,
 * clipped group. Its three subpaths are a diagonal bar with rounded ends running from near the
 * top-left to near the bottom-right, an upright capsule split by that bar, and an open arc with a
 * stem and a base bar beneath it.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType.Companion.EvenOdd
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap.Companion.Butt
import androidx.compose.ui.graphics.StrokeJoin.Companion.Miter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.PathData
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.MicSlash: ImageVector
    get() {
        // A non-null cache means the builder already ran, so the stored instance is returned
        // without rebuilding.
        if (_micSlash != null) {
            return _micSlash!!
        }
        // The built vector is written to the cache before the final return, which is why the !!
        // there always finds a value.
        _micSlash = Builder(
            name = "MicSlash", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // Shifting by one unit places the 22-unit drawing inside the 24-unit viewport with a
            // one-unit margin on each side, so a drawn point at (2.329, 1.339) lands at (3.329,
            // 2.339).
            group(translationX = 1.0f, translationY = 1.0f) {
                group(
                    clipPathData = PathData {
                        moveTo(0.0f, 0.0f)
                        horizontalLineToRelative(22.0f)
                        verticalLineToRelative(22.0f)
                        horizontalLineToRelative(-22.0f)
                        close()
                    }
                ) {
                    // stroke is null, so the stroke width, cap, join and miter values draw nothing
                    // and only the opaque black fill shows.
                    path(
                        fill = SolidColor(Color(0xFF000000)),
                        fillAlpha = 1.0f,
                        stroke = null,
                        strokeAlpha = 1.0f,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = Butt,
                        strokeLineJoin = Miter,
                        strokeLineMiter = 4.0f,
                        pathFillType = EvenOdd
                    ) {
                        // First subpath: the diagonal bar, traced together with the top of the
                        // capsule and the right arm of the arc, which attach to it along its upper
                        // edge; the step from 14.343,13.353 to 15.301,14.311 has slope 1, like the
                        // bar.
                        moveTo(2.329f, 1.339f)
                        lineTo(6.634f, 5.644f)
                        verticalLineTo(5.042f)
                        curveTo(6.634f, 2.631f, 8.589f, 0.675f, 11.001f, 0.675f)
                        curveTo(13.413f, 0.675f, 15.368f, 2.631f, 15.368f, 5.042f)
                        verticalLineTo(10.542f)
                        curveTo(15.368f, 11.613f, 14.983f, 12.594f, 14.343f, 13.353f)
                        lineTo(15.301f, 14.311f)
                        curveTo(16.184f, 13.305f, 16.719f, 11.986f, 16.719f, 10.543f)
                        curveTo(16.719f, 10.156f, 17.031f, 9.843f, 17.418f, 9.843f)
                        curveTo(17.804f, 9.843f, 18.118f, 10.156f, 18.118f, 10.543f)
                        curveTo(18.118f, 12.373f, 17.427f, 14.042f, 16.292f, 15.302f)
                        lineTo(20.663f, 19.674f)
                        // These two curves round off the bar's lower-right end and turn back onto
                        // the parallel edge that returns toward the top-left.
                        curveTo(20.937f, 19.947f, 20.937f, 20.39f, 20.663f, 20.664f)
                        curveTo(20.499f, 20.829f, 20.272f, 20.894f, 20.058f, 20.86f)
                        lineTo(2.328f, 3.13f)
                        curveTo(2.219f, 3.021f, 2.084f, 2.956f, 1.943f, 2.934f)
                        lineTo(1.338f, 2.329f)
                        // Rounded top-left end of the bar, bringing the outline back to its
                        // starting point.
                        curveTo(1.065f, 2.055f, 1.065f, 1.612f, 1.338f, 1.339f)
                        curveTo(1.612f, 1.065f, 2.055f, 1.065f, 2.329f, 1.339f)
                        close()
                        // Second subpath: the lower-left part of the capsule below the bar, cut
                        // off by the line from 12.01,14.792 back to 6.634,9.416, which also has
                        // slope 1.
                        moveTo(6.634f, 9.416f)
                        verticalLineTo(10.542f)
                        curveTo(6.634f, 12.954f, 8.589f, 14.91f, 11.001f, 14.91f)
                        curveTo(11.348f, 14.91f, 11.686f, 14.869f, 12.01f, 14.792f)
                        lineTo(6.634f, 9.416f)
                        close()
                        // Third subpath: the arc's left arm, the stem from y 17.626 down to 19.927
                        // and the base bar between x 7.551 and 14.451, closing at the arc's right
                        // end at 13.085,15.868 beside the bar.
                        moveTo(13.085f, 15.868f)
                        curveTo(12.439f, 16.121f, 11.736f, 16.26f, 11.001f, 16.26f)
                        curveTo(7.843f, 16.26f, 5.284f, 13.7f, 5.284f, 10.543f)
                        curveTo(5.284f, 10.156f, 4.97f, 9.843f, 4.584f, 9.843f)
                        curveTo(4.197f, 9.843f, 3.884f, 10.156f, 3.884f, 10.543f)
                        curveTo(3.884f, 14.237f, 6.699f, 17.274f, 10.301f, 17.626f)
                        verticalLineTo(19.927f)
                        horizontalLineTo(8.251f)
                        curveTo(7.864f, 19.927f, 7.551f, 20.24f, 7.551f, 20.627f)
                        curveTo(7.551f, 21.014f, 7.864f, 21.327f, 8.251f, 21.327f)
                        horizontalLineTo(10.995f)
                        lineTo(11.001f, 21.327f)
                        lineTo(11.007f, 21.327f)
                        horizontalLineTo(13.751f)
                        curveTo(14.137f, 21.327f, 14.451f, 21.014f, 14.451f, 20.627f)
                        curveTo(14.451f, 20.24f, 14.137f, 19.927f, 13.751f, 19.927f)
                        horizontalLineTo(11.701f)
                        verticalLineTo(17.626f)
                        curveTo(12.572f, 17.541f, 13.396f, 17.299f, 14.146f, 16.929f)
                        lineTo(13.085f, 15.868f)
                        close()
                    }
                }
            }
        }.build()

        return _micSlash!!
    }

/**
 * Cache for the built icon; it stays null until the first read and nothing resets it afterwards.
 */
private var _micSlash: ImageVector? = null
