/*
 * Describes one top-menu entry: a keyed icon with optional option rows, none by default.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.vector.ImageVector

data class CameraTopMenuItem(
    val key: String,
    val icon: ImageVector,
    val contentDescription: String?,
    val options: List<CameraTopMenuOptionRow> = emptyList(),
)
