/*
 * Describes one tab: its label, an optional icon and badge, and whether it is enabled.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.vector.ImageVector

data class TabRowItem(
    val text: String,
    val icon: ImageVector? = null,
    val badge: Int? = null,
    val enabled: Boolean = true
)
