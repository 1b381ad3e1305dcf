package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * 内部传递的项展示数据。
 */
private data class FloatingToolbarItemLook(
    val icon: ImageVector?,
    val title: String,
    val contentDescription: String?,
)
