/*
 * Supplies the Messages icon from four black-filled paths on a 24-unit viewport drawn at 24dp, so
 * viewport units map one-to-one onto dp. The vector is built on the first read and kept in a
 * private cache that later reads return unchanged. Two paths are solid rounded bars, one is an
 * outline that relies on even-odd filling to leave its inside empty, and the last is a single
 * contour drawn with the default fill rule.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.Messages: ImageVector
    get() {
        // Returns the already built vector so the four path strings are parsed only once.
        if (_messages != null) {
            return _messages!!
        }
        _messages = ImageVector.Builder(
            name = "Messages", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
            viewportWidth = 24.0f, viewportHeight = 24.0f
        ).apply {
            // Rounded bar from x 6 to 14 between y 6.499 and 7.899; its 1.4-unit height matches
            // the 0.7 radius of the end curves.
            addPath(
                pathData = addPathNodes("M6,6.499C5.614,6.499 5.3,6.812 5.3,7.199C5.3,7.586 5.614,7.899 6,7.899H14C14.387,7.899 14.7,7.586 14.7,7.199C14.7,6.812 14.387,6.499 14,6.499H6Z"),
                fill = SolidColor(Color(0xFF000000))
            )
            // Same 1.4-unit bar one row lower, at y 9.499 to 10.899, ending at x 11 instead of 14.
            addPath(
                pathData = addPathNodes("M5.3,10.199C5.3,9.812 5.614,9.499 6,9.499H11C11.387,9.499 11.7,9.812 11.7,10.199C11.7,10.586 11.387,10.899 11,10.899H6C5.614,10.899 5.3,10.586 5.3,10.199Z"),
                fill = SolidColor(Color(0xFF000000))
            )
            // The contour after the first Z lies inside the outer one, and EvenOdd leaves the
            // overlap unfilled. This gives a 1.4-unit wall, with the outer edge at x 1.3 and the
            // inner edge at x 2.7.
            addPath(
                pathData = addPathNodes("M4.053,2C3.712,2 3.414,2 3.169,2.02C2.909,2.041 2.646,2.088 2.392,2.218C2.016,2.41 1.71,2.716 1.518,3.092C1.388,3.346 1.341,3.609 1.32,3.869C1.3,4.115 1.3,4.412 1.3,4.753V18.032C1.3,18.312 1.466,18.565 1.723,18.675C1.981,18.785 2.279,18.732 2.482,18.539L5.39,15.779C5.636,15.546 5.682,15.508 5.725,15.483C5.777,15.452 5.834,15.429 5.894,15.416C5.942,15.404 6.002,15.4 6.34,15.4H15.946C16.288,15.4 16.585,15.4 16.831,15.38C17.091,15.359 17.354,15.312 17.608,15.182C17.984,14.991 18.29,14.685 18.482,14.308C18.611,14.054 18.659,13.791 18.68,13.531C18.7,13.285 18.7,12.988 18.7,12.647V4.753C18.7,4.412 18.7,4.115 18.68,3.869C18.659,3.609 18.611,3.346 18.482,3.092C18.29,2.716 17.984,2.41 17.608,2.218C17.354,2.088 17.091,2.041 16.831,2.02C16.585,2 16.288,2 15.946,2H4.053ZM3.027,3.465C3.051,3.453 3.109,3.43 3.283,3.415C3.465,3.401 3.704,3.4 4.08,3.4H15.92C16.295,3.4 16.535,3.401 16.717,3.415C16.89,3.43 16.948,3.453 16.972,3.465C17.085,3.523 17.177,3.615 17.234,3.728C17.247,3.752 17.27,3.81 17.284,3.983C17.299,4.165 17.3,4.404 17.3,4.78V12.62C17.3,12.996 17.299,13.235 17.284,13.417C17.27,13.591 17.247,13.649 17.234,13.673C17.177,13.785 17.085,13.877 16.972,13.935C16.948,13.947 16.89,13.971 16.717,13.985C16.535,14 16.295,14 15.92,14L6.286,14C6.033,14 5.802,14 5.577,14.052C5.38,14.098 5.19,14.173 5.015,14.276C4.816,14.393 4.649,14.552 4.466,14.727L2.7,16.402V4.78C2.7,4.404 2.7,4.165 2.715,3.983C2.729,3.81 2.753,3.752 2.765,3.728C2.823,3.615 2.915,3.523 3.027,3.465Z"),
                pathFillType = PathFillType.EvenOdd,
                fill = SolidColor(Color(0xFF000000))
            )
            // One closed contour with the default fill; it starts at (20, 8.399), and its two left
            // edges at x 8.7 and 7.3 are again 1.4 units apart.
            addPath(
                pathData = addPathNodes("M20,8.399C20.337,8.399 20.551,8.399 20.715,8.411C20.871,8.423 20.925,8.442 20.946,8.452C21.08,8.512 21.187,8.619 21.247,8.753C21.257,8.774 21.276,8.828 21.287,8.984C21.299,9.148 21.3,9.362 21.3,9.699V20.509L19.565,18.774C19.379,18.588 19.21,18.419 19.006,18.294C18.827,18.184 18.632,18.103 18.428,18.054C18.196,17.999 17.957,17.999 17.694,17.999L10,17.999C9.663,17.999 9.448,17.999 9.285,17.987C9.129,17.975 9.075,17.956 9.054,17.946C8.92,17.886 8.813,17.779 8.753,17.645C8.743,17.624 8.724,17.57 8.712,17.414C8.7,17.25 8.7,17.036 8.7,16.699H7.3L7.3,16.723C7.3,17.029 7.3,17.295 7.316,17.516C7.333,17.75 7.371,17.987 7.476,18.22C7.677,18.666 8.033,19.022 8.479,19.223C8.712,19.328 8.949,19.366 9.182,19.383C9.403,19.399 9.67,19.399 9.976,19.399H17.638C17.99,19.399 18.051,19.403 18.101,19.416C18.163,19.43 18.221,19.455 18.275,19.487C18.319,19.514 18.366,19.555 18.614,19.803L21.505,22.694C21.705,22.894 22.006,22.954 22.268,22.846C22.529,22.737 22.7,22.482 22.7,22.199V9.675C22.7,9.369 22.7,9.103 22.684,8.882C22.667,8.648 22.628,8.411 22.524,8.178C22.323,7.733 21.966,7.376 21.521,7.175C21.288,7.07 21.051,7.032 20.817,7.015C20.596,6.999 20.33,6.999 20.024,6.999L20,6.999V8.399Z"),
                fill = SolidColor(Color(0xFF000000))
            )
        }.build()

        // Reached only after the assignment above, so the cache is non-null here.
        return _messages!!
    }

/**
 * Shared by every COUIIcons receiver and assigned only by the Messages getter.
 */
private var _messages: ImageVector? = null
