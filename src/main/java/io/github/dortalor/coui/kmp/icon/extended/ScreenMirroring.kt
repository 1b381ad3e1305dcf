/*
 * Lazily builds and caches a 24 by 24 dp vector drawn only with black strokes 1.4 units wide,
 * returned by the COUIIcons.ScreenMirroring getter. The first read runs the Builder and stores the
 * result in a file-private field, and later reads return that stored instance. An outer group
 * clipped to the full viewport holds two open arcs, a rounded rectangle wrapped in its own notched
 * clip group, and a triangle below it. The path calls set no fill, so only outlines paint.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

/**
 * Stays null until the first read of COUIIcons.ScreenMirroring and then holds the built vector.
 */
private var _screenMirroring: ImageVector? = null

public val COUIIcons.ScreenMirroring: ImageVector
    get() {
        if (_screenMirroring != null) {
            return _screenMirroring!!
        }
        _screenMirroring = Builder(
            name = "ScreenMirroring", defaultWidth = 24.0.dp, defaultHeight =
            24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // This group sets no transform or clip of its own; it only wraps the clipped group
            // inside it.
            group {
                // The clip covers exactly (0, 0) to (24, 24), so stroke caps that stick out past
                // the viewport edges are cut off.
                group(
                    clipPathData = PathBuilder().apply {
                        moveTo(0.0F, 0.0F)
                        horizontalLineToRelative(24.0F)
                        verticalLineToRelative(24.0F)
                        horizontalLineToRelative(-24.0F)
                        close()
                    }.nodes
                ) {
                    // Smaller arc: its ends are 15.549 − 8.449 = 7.1 units apart at y 12.077, and
                    // it bulges upward toward control points at y 10.115. The path is open with no
                    // close(), so the round caps add 0.7 units beyond each end.
                    path(
                        stroke = SolidColor(Color.Black), strokeLineWidth = 1.4f,
                        strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round
                    ) {
                        moveTo(15.549f, 12.077f)
                        curveTo(13.587f, 10.115f, 10.411f, 10.115f, 8.449f, 12.077f)
                    }
                    // Larger arc: its ends are 17.622 − 6.377 = 11.245 units apart at y 10.003,
                    // and it sits above the smaller arc.
                    path(
                        stroke = SolidColor(Color.Black), strokeLineWidth = 1.4f,
                        strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round
                    ) {
                        moveTo(17.622f, 10.003f)
                        curveTo(14.514f, 6.895f, 9.485f, 6.895f, 6.377f, 10.003f)
                    }
                    group {
                        // Screen outline is clipped so the bottom notch stays open for the triangle
                        group(
                            clipPathData = PathBuilder().apply {
                                // The notch's sides slope at 45 degrees, so at the rectangle's
                                // bottom edge (y 15.97) they sit at x 2.84 + 4.80 ≈ 7.64 and 21.16
                                // − 4.80 ≈ 16.36, and that stretch of edge is hidden. Each notch
                                // side runs parallel to a triangle side, about 2.0 units away
                                // measured perpendicular to both.
                                moveTo(21.16f, 20.774f)
                                lineTo(14.313f, 13.927f)
                                curveTo(13.078f, 12.693f, 10.922f, 12.693f, 9.688f, 13.927f)
                                lineTo(2.84f, 20.774f)
                                horizontalLineTo(1.0f)
                                verticalLineTo(3.0f)
                                horizontalLineTo(23.0f)
                                verticalLineTo(21.0f)
                                lineTo(21.16f, 20.774f)
                                close()
                            }.nodes
                        ) {
                            path(
                                stroke = SolidColor(Color.Black), strokeLineWidth = 1.4f,
                                strokeLineCap = StrokeCap.Butt, strokeLineJoin = StrokeJoin.Miter
                            ) {
                                // The rectangle spans x 2.0 to 22.0 and y 3.97 to 15.97, and its
                                // corners are rounded with radius 3.3 − 2.0 = 1.3.
                                moveTo(20.7f, 3.97f)
                                horizontalLineTo(3.3f)
                                curveTo(2.582f, 3.97f, 2.0f, 4.552f, 2.0f, 5.27f)
                                verticalLineTo(14.67f)
                                curveTo(2.0f, 15.388f, 2.582f, 15.97f, 3.3f, 15.97f)
                                horizontalLineTo(20.7f)
                                curveTo(21.418f, 15.97f, 22.0f, 15.388f, 22.0f, 14.67f)
                                verticalLineTo(5.27f)
                                curveTo(22.0f, 4.552f, 21.418f, 3.97f, 20.7f, 3.97f)
                                close()
                            }
                        }
                    }
                    // Triangle: its base runs along y 19.969 from x 6.475 to 17.527, and its apex
                    // is rounded near (12, 15). It sits outside the notched clip group, so only
                    // the viewport clip applies to it.
                    path(
                        stroke = SolidColor(Color.Black),
                        strokeLineWidth = 1.4f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round
                    ) {
                        moveTo(6.475f, 19.969f)
                        lineTo(11.103f, 15.341f)
                        curveTo(11.599f, 14.845f, 12.403f, 14.845f, 12.899f, 15.341f)
                        lineTo(17.527f, 19.969f)
                        horizontalLineTo(6.475f)
                        close()
                    }
                }
            }
        }.build()
        return _screenMirroring!!
    }
