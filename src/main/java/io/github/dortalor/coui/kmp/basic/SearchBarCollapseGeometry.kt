package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * The search bar's shape at one collapse percent, as searchBarCollapseGeometry computes it: the
 * capsule height, the content alpha, the extra width added on each side, the capsule color and its
 * corner radius.
 */
@Immutable
class SearchBarCollapseGeometry(
    val capsuleHeight: Dp,
    val contentAlpha: Float,
    val extraHorizontalWidth: Dp,
    val capsuleColor: Color,
    val cornerRadius: Dp,
)
