/*
 * Builds the Copy icon once and caches it: two stacked rounded rectangles drawn as a single
 * even-odd path inside nested groups.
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

public val COUIIcons.Copy: ImageVector
    get() {
        if (_copy != null) {
            return _copy!!
        }
        _copy = ImageVector.Builder(
            name = "Copy",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 24.0f,
            viewportHeight = 24.0f
        ).apply {
            // The outer group has an empty name and no clip, so it only wraps the inner group.
            group(
                name = "",
                clipPathData = emptyList()
            ) {
                // The clip rectangle runs from (0, 0) to (24, 24), matching the viewport, so
                // geometry outside the viewport is cut off and nothing inside it is.
                group(
                    name = "",
                    clipPathData = addPathNodes("M0,0h24v24h-24z")
                ) {
                    // EvenOdd makes the inner rectangle of the front card a hole, leaving a
                    // 1.4-unit frame (x 2.302 outer, 3.702 inner). The back card is a closed strip
                    // drawn only above and to the right of the front card.
                    addPath(
                        pathData = addPathNodes("M15.702,21.7C16.807,21.7 17.702,20.805 17.702,19.7V8.3C17.702,7.196 16.807,6.3 15.702,6.3H4.302C3.198,6.3 2.302,7.196 2.302,8.3V19.7C2.302,20.805 3.198,21.7 4.302,21.7H15.702ZM16.302,19.7C16.302,20.032 16.034,20.3 15.702,20.3H4.302C3.971,20.3 3.702,20.032 3.702,19.7V8.3C3.702,7.969 3.971,7.7 4.302,7.7H15.702C16.034,7.7 16.302,7.969 16.302,8.3V19.7ZM20.302,15.7C20.302,16.032 20.034,16.3 19.702,16.3H19.002V17.7H19.702C20.807,17.7 21.702,16.805 21.702,15.7V4.3C21.702,3.196 20.807,2.3 19.702,2.3H8.302C7.198,2.3 6.302,3.196 6.302,4.3V5H7.702V4.3C7.702,3.969 7.971,3.7 8.302,3.7H19.702C20.034,3.7 20.302,3.969 20.302,4.3V15.7Z"),
                        pathFillType = PathFillType.EvenOdd,
                        fill = SolidColor(Color.Black)
                    )
                }
            }
        }.build()
        return _copy!!
    }

@Suppress("ObjectPropertyName")
private var _copy: ImageVector? = null
