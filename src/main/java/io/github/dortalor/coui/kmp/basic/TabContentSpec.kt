package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable

/**
 * The measured pixel widths of one tab's parts (text, icon and badge), from which
 * computeUnderlineTabGeometry lays the row out.
 */
@Immutable
class TabContentSpec(
    val textWidth: Int,
    val iconWidth: Int,
    val badgeWidth: Int,
)
