/*
 * Builds the ContactsBook icon lazily. The first read creates an ImageVector from one filled path
 * and stores it in the private _contactsBook, and every later read returns that stored instance.
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.icon.COUIIcons

public val COUIIcons.ContactsBook: ImageVector
    get() {
        if (_contactsBook != null) {
            return _contactsBook!!
        }
        // The viewport is 36 by 36 while the default size is 24dp, so coordinates scale by 24/36.
        // For example, the head centre near x 17.996 lands about 12dp in.
        _contactsBook = ImageVector.Builder(
            name = "ContactsBook",
            defaultWidth = 24.0.dp,
            defaultHeight = 24.0.dp,
            viewportWidth = 36.0f,
            viewportHeight = 36.0f
        ).apply {
            // No pathFillType is given, so the builder's default non-zero rule applies. Whether
            // the figure and head subpaths show as holes inside the book body therefore depends on
            // their winding direction compared with the outer outline, and reversing a subpath
            // would change the result.
            addPath(
                pathData = addPathNodes("M27.501,1.949C28.081,1.949 28.551,2.419 28.551,2.999C28.551,3.579 28.081,4.049 27.501,4.049H8.249C7.586,4.049 7.049,4.586 7.049,5.249C7.049,5.911 7.587,6.448 8.249,6.448H26.876C27.405,6.448 27.864,6.448 28.242,6.479C28.632,6.51 29.026,6.581 29.407,6.775C29.972,7.063 30.431,7.522 30.719,8.086C30.913,8.467 30.984,8.862 31.016,9.252C31.046,9.63 31.045,10.09 31.045,10.618V29.875C31.045,30.404 31.046,30.863 31.016,31.241C30.984,31.631 30.913,32.026 30.719,32.407C30.431,32.972 29.972,33.43 29.407,33.718C29.026,33.912 28.632,33.983 28.242,34.015C27.864,34.046 27.405,34.045 26.876,34.045H10.798C9.976,34.045 9.296,34.045 8.743,34C8.178,33.954 7.654,33.855 7.16,33.604C6.398,33.215 5.779,32.596 5.391,31.834C5.139,31.34 5.039,30.816 4.993,30.251C4.948,29.698 4.949,29.018 4.949,28.195V5.249C4.949,3.427 6.427,1.949 8.249,1.949H27.501ZM16.79,20.247C15.458,20.247 14.592,20.235 13.833,20.526C13.191,20.773 12.619,21.175 12.168,21.694C11.635,22.308 11.351,23.127 10.896,24.379L10.857,24.488C10.725,24.854 10.607,25.176 10.536,25.443C10.465,25.714 10.413,26.025 10.489,26.353C10.594,26.806 10.872,27.202 11.263,27.456C11.545,27.639 11.855,27.697 12.134,27.722C12.41,27.747 12.753,27.746 13.142,27.746H22.854C23.243,27.746 23.586,27.747 23.861,27.722C24.14,27.697 24.451,27.639 24.733,27.456C25.124,27.202 25.402,26.806 25.507,26.353C25.583,26.025 25.53,25.714 25.459,25.443C25.388,25.176 25.271,24.854 25.139,24.488L25.1,24.379C24.646,23.127 24.361,22.308 23.828,21.694C23.377,21.175 22.805,20.773 22.163,20.526C21.405,20.235 20.538,20.247 19.206,20.247H16.79ZM17.996,10.797C16.091,10.797 14.547,12.341 14.547,14.246C14.547,16.151 16.091,17.696 17.996,17.696C19.901,17.696 21.446,16.151 21.446,14.246C21.446,12.341 19.901,10.797 17.996,10.797Z"),
                fill = SolidColor(Color.Black)
            )
        }.build()
        return _contactsBook!!
    }

/**
 * Cached icon, filled in by the first ContactsBook read.
 */
@Suppress("ObjectPropertyName")
private var _contactsBook: ImageVector? = null
