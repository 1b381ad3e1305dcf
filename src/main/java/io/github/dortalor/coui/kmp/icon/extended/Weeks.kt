/*
 * Builds the Weeks icon once and caches it for every later read of COUIIcons.Weeks. The getter
 * returns the private _weeks value if it is set. Otherwise it runs an ImageVector builder with one
 * black path inside a 24 by 24 clip, stores the result and returns it. The path draws a calendar
 * frame with two tabs on top, a header strip, and a body holding two rows of bars.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Weeks: ImageVector
        get() {
        if (_weeks != null) {
            // Kotlin does not smart cast a mutable top-level property after a null check, so the
            // !! is needed even though the value was just tested.
            return _weeks!!
        }
        // The default size and the viewport are both 24, so one path unit is one dp.
        _weeks = Builder(name = "Weeks", defaultWidth = 24.0.dp, defaultHeight =
                24.0.dp, viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // This outer group sets no transform or clip of its own; it only wraps the clipping
            // group.
            group {
                // Clips the drawing to the 24x24 viewport
                group(clipPathData = addPathNodes("M0,0h24v24h-24z")) {
                    // The path uses the default non-zero rule. The body and header contours wind
                    // opposite to the outer frame, so they stay empty. The four bars wind like the
                    // frame and are filled: the short ones run from x 5.4 to 7.8 and the long ones
                    // from 9.6 to 18.6.
                    addPath(
                        pathData = addPathNodes("M16.8,0.6C17.462,0.6 18,1.137 18,1.8V1.804C19.398,1.813 20.198,1.868 20.835,2.192C21.512,2.538 22.063,3.088 22.408,3.766C22.8,4.536 22.8,5.544 22.8,7.56V17.64C22.8,19.656 22.801,20.664 22.408,21.435L22.269,21.682C21.923,22.246 21.428,22.706 20.835,23.008L20.688,23.076C19.935,23.4 18.93,23.399 17.04,23.399H6.96C5.07,23.399 4.066,23.399 3.313,23.076L3.166,23.008C2.573,22.706 2.077,22.246 1.731,21.682L1.593,21.435C1.2,20.664 1.2,19.656 1.2,17.64V7.56C1.2,5.67 1.2,4.666 1.523,3.913L1.593,3.766C1.895,3.173 2.354,2.677 2.918,2.331L3.166,2.192C3.803,1.868 4.603,1.813 6.001,1.804V1.8C6.001,1.137 6.538,0.6 7.2,0.6C7.863,0.6 8.4,1.137 8.4,1.8H15.601C15.601,1.137 16.137,0.6 16.8,0.6ZM2.9,8.879V17.64C2.9,18.676 2.901,19.351 2.943,19.866C2.984,20.361 3.054,20.557 3.107,20.662C3.29,21.02 3.58,21.311 3.938,21.493C4.043,21.547 4.24,21.616 4.734,21.656C5.249,21.698 5.924,21.7 6.96,21.7H17.04C18.076,21.7 18.752,21.698 19.267,21.656C19.761,21.616 19.957,21.547 20.063,21.493C20.42,21.311 20.711,21.02 20.894,20.662C20.947,20.557 21.016,20.36 21.057,19.866C21.099,19.351 21.101,18.676 21.101,17.64V8.879H2.9ZM6.96,16.199C7.424,16.199 7.8,16.575 7.8,17.039C7.8,17.503 7.424,17.879 6.96,17.879H6.24C5.776,17.879 5.4,17.503 5.4,17.039C5.4,16.575 5.776,16.199 6.24,16.199H6.96ZM17.76,16.199C18.224,16.199 18.601,16.575 18.601,17.039C18.601,17.503 18.224,17.879 17.76,17.879H10.44C9.977,17.879 9.601,17.503 9.601,17.039C9.601,16.575 9.977,16.199 10.44,16.199H17.76ZM6.96,11.999C7.424,11.999 7.8,12.375 7.8,12.839C7.8,13.303 7.424,13.679 6.96,13.679H6.24C5.776,13.679 5.4,13.303 5.4,12.839C5.401,12.375 5.776,11.999 6.24,11.999H6.96ZM17.76,11.999C18.224,11.999 18.6,12.375 18.601,12.839C18.601,13.303 18.224,13.679 17.76,13.679H10.44C9.977,13.679 9.601,13.303 9.601,12.839C9.601,12.375 9.977,11.999 10.44,11.999H17.76ZM8.4,3.72C8.4,4.382 7.863,4.92 7.2,4.92C6.538,4.92 6.001,4.382 6.001,3.72V3.504C5.474,3.507 5.07,3.516 4.734,3.543C4.239,3.583 4.043,3.653 3.938,3.707C3.58,3.889 3.29,4.18 3.107,4.537C3.054,4.643 2.984,4.839 2.943,5.334C2.906,5.787 2.903,6.363 2.902,7.199H21.099C21.098,6.363 21.094,5.787 21.057,5.334C21.016,4.839 20.947,4.643 20.894,4.537C20.711,4.18 20.42,3.889 20.063,3.707C19.957,3.653 19.761,3.583 19.267,3.543C18.931,3.516 18.527,3.507 18,3.504V3.72C18,4.382 17.462,4.92 16.8,4.92C16.137,4.92 15.601,4.382 15.601,3.72V3.5H8.4V3.72Z"),
                        fill = SolidColor(Color.Black)
                    )
                }
            }
        }
        .build()
        return _weeks!!
    }

/**
 * Starts null and is assigned once, on the first read of the getter.
 */
@Suppress("ObjectPropertyName")
private var _weeks: ImageVector? = null
