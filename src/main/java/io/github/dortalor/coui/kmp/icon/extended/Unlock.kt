/*
 * Builds a 24 by 24 padlock icon on the first read of the Unlock extension property. It keeps the
 * result in a file-private field, so later reads return that same ImageVector. When the field is
 * empty, the getter runs ImageVector.Builder with one even-odd filled path, stores the result, and
 * returns it.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Unlock: ImageVector
    get() {
        if (_unlock != null) {
            return _unlock!!
        }
        _unlock = ImageVector.Builder(name = "Unlock", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp,
                viewportWidth = 24.0f, viewportHeight = 24.0f).apply {
            // Even-odd fill turns the inner box, 4.2 to 19.8 by 11 to 20.4, into a hole in the
            // outer box, 2.8 to 21.2 by 9.6 to 21.8. That leaves a frame 1.4 units wide. The
            // keyhole around 12,14.315 sits inside that hole, so it is filled again.
            addPath(pathData = addPathNodes("M12,1.657C10.153,1.657 8.7,3.093 8.7,4.81V9.6H19.119C20.279,9.6 21.2,10.553 21.2,11.704V19.696C21.2,20.847 20.279,21.8 19.119,21.8H4.881C3.721,21.8 2.8,20.847 2.8,19.696V11.704C2.8,10.553 3.721,9.6 4.881,9.6H7.3V4.81C7.3,2.271 9.429,0.257 12,0.257C14.571,0.257 16.7,2.271 16.7,4.81V6.3C16.7,6.686 16.387,7 16,7C15.613,7 15.3,6.686 15.3,6.3V4.81C15.3,3.093 13.847,1.657 12,1.657ZM4.881,11C4.516,11 4.2,11.304 4.2,11.704V19.696C4.2,20.096 4.516,20.4 4.881,20.4H19.119C19.484,20.4 19.8,20.096 19.8,19.696V11.704C19.8,11.304 19.484,11 19.119,11H4.881ZM13.5,14.315C13.5,14.891 13.175,15.391 12.699,15.642V17.699C12.699,18.085 12.386,18.399 11.999,18.399C11.612,18.399 11.299,18.085 11.299,17.699V15.642C10.824,15.39 10.5,14.89 10.5,14.315C10.5,13.487 11.172,12.815 12,12.815C12.828,12.815 13.5,13.487 13.5,14.315Z"),
                    pathFillType = PathFillType.EvenOdd, fill = SolidColor(Color(0xFF000000)))
        }
        .build()
        return _unlock!!
    }

/**
 * Null until the first read of Unlock, then holds the built vector for every later read.
 */
private var _unlock: ImageVector? = null
