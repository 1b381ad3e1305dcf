package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 工具栏内单个项。
 *
 * [contentDescription] 供无障碍。[group] 为分组号。
 * [key] 为可选的稳定标识。
 */
data class FloatingToolbarItem(
    val onClick: () -> Unit,
    val icon: ImageVector? = null,
    val title: String = "",
    val contentDescription: String? = null,
    val group: Int = 0,
    val enabled: Boolean = true,
    val showRedDot: Boolean = false,
    val key: Any? = null,
)
