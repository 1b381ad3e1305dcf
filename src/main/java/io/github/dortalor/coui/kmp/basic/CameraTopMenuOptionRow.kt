/*
 * Immutable row holding option labels, selected index, optional title and key.
 */
package io.github.dortalor.coui.kmp.basic

data class CameraTopMenuOptionRow(
    val key: String,
    val options: List<String>,
    val selectedIndex: Int,
    val title: String? = null
)
