/*
 * Builds the Image icon lazily. The getter returns the cached ImageVector from the private field
 * when it exists; otherwise it builds one 24 by 24 dp vector from a single black filled path and
 * stores it. The path holds a rounded frame plus inner subpaths, one of them a circle of radius
 * about 1.55 centred near (7.68, 7.71).
 */
package io.github.dortalor.coui.kmp.icon.extended

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.ImageVector.Builder
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.icon.COUIIcons

val COUIIcons.Image: ImageVector
    get() {
        if (_image != null) return _image!!
        _image = Builder(name = "Image", defaultWidth = 24.0.dp, defaultHeight = 24.0.dp, viewportWidth
                = 24.0f, viewportHeight = 24.0f).apply {
            // No pathFillType is given, so the library default (NonZero) applies, and whether each
            // inner subpath shows as a hole depends on its winding direction. The frame spans x
            // 1.851 to 22.148 and y 2.852 to 21.148, so it is about 20.3 wide and 18.3 tall.
            // Numbers here are separated by spaces rather than commas; addPathNodes reads both
            // forms.
            addPath(
                pathData = addPathNodes("M17.458 2.852C18.116 2.852 18.661 2.851 19.104 2.887C19.556 2.924 19.978 3.003 20.374 3.205C20.986 3.517 21.482 4.014 21.794 4.626C21.996 5.022 22.076 5.443 22.113 5.896C22.149 6.338 22.148 6.883 22.148 7.541V16.458C22.148 17.116 22.149 17.661 22.113 18.104C22.076 18.556 21.996 18.977 21.794 19.374C21.482 19.985 20.985 20.482 20.374 20.794C19.977 20.996 19.556 21.075 19.104 21.112C18.661 21.148 18.116 21.148 17.458 21.148H6.54C5.882 21.148 5.337 21.148 4.895 21.112C4.442 21.075 4.021 20.996 3.625 20.794C3.014 20.482 2.516 19.985 2.204 19.374C2.002 18.977 1.923 18.556 1.886 18.104C1.85 17.661 1.851 17.116 1.851 16.458V7.541C1.851 6.883 1.85 6.338 1.886 5.896C1.923 5.443 2.002 5.022 2.204 4.626C2.516 4.014 3.013 3.517 3.625 3.205C4.021 3.003 4.442 2.924 4.895 2.887C5.337 2.851 5.882 2.852 6.54 2.852H17.458ZM16.98 9.423C16.528 9.276 16.041 9.276 15.59 9.423C15.281 9.523 15.033 9.696 14.815 9.882C14.603 10.061 14.367 10.298 14.1 10.565L12.007 12.657C11.979 12.697 11.948 12.737 11.912 12.773L8.512 16.174C8.18 16.505 7.642 16.505 7.311 16.174C6.979 15.842 6.979 15.304 7.311 14.972L9.068 13.212L8.616 12.722C8.351 12.434 8.117 12.179 7.906 11.985C7.689 11.786 7.44 11.598 7.125 11.485C6.666 11.322 6.166 11.311 5.7 11.456C5.381 11.556 5.126 11.733 4.9 11.924C4.682 12.108 4.437 12.355 4.16 12.632L3.55 13.241V16.458C3.55 17.144 3.551 17.608 3.58 17.966C3.608 18.313 3.659 18.485 3.719 18.602C3.867 18.893 4.105 19.131 4.396 19.279C4.513 19.339 4.686 19.39 5.033 19.418C5.391 19.447 5.854 19.448 6.54 19.448H17.458C18.144 19.448 18.608 19.447 18.966 19.418C19.313 19.39 19.486 19.339 19.602 19.279C19.894 19.131 20.131 18.893 20.279 18.602C20.339 18.485 20.391 18.313 20.419 17.966C20.448 17.608 20.448 17.144 20.448 16.458V12.544L18.47 10.565C18.203 10.298 17.966 10.061 17.755 9.882C17.536 9.696 17.288 9.523 16.98 9.423ZM7.682 6.164C6.826 6.164 6.132 6.857 6.132 7.713C6.132 8.569 6.826 9.263 7.682 9.263C8.537 9.263 9.231 8.569 9.231 7.713C9.231 6.857 8.537 6.164 7.682 6.164Z"),
                fill = SolidColor(Color(0xFF000000))
            )
        }
        .build()
        return _image!!
    }

/**
 * Holds the built vector; stays null until Image is first read.
 */
private var _image: ImageVector? = null
