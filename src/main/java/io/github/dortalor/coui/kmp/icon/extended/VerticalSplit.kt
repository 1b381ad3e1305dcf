/*
 * Builds and caches a split-panel icon lazily. It is one even-odd path, an outer rounded frame
 * holding two panes, drawn inside a group rotated 90 degrees about the viewport centre.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.VerticalSplit: ImageVector
    get() {
        if (_verticalSplit != null) {
            return _verticalSplit!!
        }
        // autoMirror = true lets Compose flip the icon horizontally when the layout direction is
        // right-to-left.
        _verticalSplit = ImageVector.Builder(name = "VerticalSplit", defaultWidth = 24.0.dp,
                defaultHeight = 24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f,
                autoMirror = true).apply {
            // Rotation about 12,12 turns the divider between the panes from vertical to
            // horizontal. In the path data that divider spans x 11.3 to 12.7, and without the
            // rotation the panes would sit side by side.
            group(rotate = 90.0f, pivotX = 12.0f, pivotY = 12.0f, scaleX = 1.0f, scaleY = 1.0f,
                    translationX = 0.0f, translationY = 0.0f) {
                // The two inner rectangles are holes in the frame. Their outer edges sit 1.4 units
                // in from the frame edge (2.3 to 3.7), and the 1.4 gap between them forms the
                // divider.
                addPath(pathData = addPathNodes("M2.3,19.699C2.3,20.803 3.195,21.699 4.3,21.699H11.999C11.999,21.699 12,21.699 12,21.699C12,21.699 12.001,21.699 12.001,21.699H19.7C20.805,21.699 21.7,20.803 21.7,19.699V4.299C21.7,3.194 20.805,2.299 19.7,2.299H4.3C3.195,2.299 2.3,3.194 2.3,4.299V19.699ZM12.7,20.299H19.7C20.031,20.299 20.3,20.03 20.3,19.699V4.299C20.3,3.967 20.031,3.699 19.7,3.699L12.7,3.699L12.7,20.299ZM11.3,3.699L4.3,3.699C3.969,3.699 3.7,3.967 3.7,4.299L3.7,19.699C3.7,20.03 3.969,20.299 4.3,20.299H11.3L11.3,3.699Z"),
                        pathFillType = PathFillType.EvenOdd, fill = SolidColor(Color(0xFF000000)))
            }
        }
        .build()
        return _verticalSplit!!
    }

private var _verticalSplit: ImageVector? = null
