package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/**
 * One entry of an [ExpandableFloatingActionButton]'s menu: a small button showing [icon], with an
 * optional [label] beside it. Unspecified colors fall back to the theme's primary color for the
 * button and the label fill, and to white for the label text.
 */
@Immutable
class FloatingActionButtonItem(
    val icon: @Composable () -> Unit,
    val onClick: () -> Unit,
    val label: String? = null,
    val enabled: Boolean = true,
    val containerColor: Color = Color.Unspecified,
    val labelContainerColor: Color = Color.Unspecified,
    val labelColor: Color = Color.Unspecified,
)
