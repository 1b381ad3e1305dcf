/*
 * Builds and caches the ContactsCircle icon, a filled disc with a figure cut out of it, and
 * returns the stored ImageVector on later reads.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.ContactsCircle: ImageVector
    get() {
        if (_contactsCircle != null) {
            return _contactsCircle!!
        }
        // A 50-unit viewport drawn at 24dp scales by 0.48, so the disc of radius 22 centred at
        // (25, 25) renders 21.12dp across.
        _contactsCircle = ImageVector.Builder(
            name = "ContactsCircle",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 50.0f,
            viewportHeight = 50.0f
        ).apply {
            // Lowercase commands are relative to the current point. EvenOdd turns the body and
            // head subpaths into holes in the disc.
            addPath(
                pathData = addPathNodes("M25 47c12.15 0 22-9.850 22-22S37.15 3 25 3 3 12.85 3 25s9.85 22 22 22Zm9.31-13.79c0.24 0 0.46-0.11 0.6-0.3 0.13-0.2 0.17-0.44 0.1-0.66l-1.12-3.34c-0.67-2-2.85-3.4-5.3-3.4H21.4c-2.46 0-4.64 1.4-5.3 3.4l-1.12 3.34c-0.07 0.22-0.03 0.47 0.1 0.66 0.14 0.19 0.36 0.3 0.6 0.3H34.3Zm-4.78-14.27c0 2.5-2.03 4.53-4.53 4.53-2.5 0-4.53-2.03-4.53-4.53 0-2.5 2.03-4.53 4.53-4.53 2.5 0 4.53 2.03 4.53 4.53Z"),
                pathFillType = PathFillType.EvenOdd,
                fill = SolidColor(Color.Black)
            )
        }.build()
        return _contactsCircle!!
    }

@Suppress("ObjectPropertyName")
private var _contactsCircle: ImageVector? = null
