/*
 * True unless width and height are both 0, so IntSize(5, 0) gives true.
 */
package io.github.dortalor.coui.kmp.layout

import androidx.compose.ui.unit.IntSize

suspend fun isNotZeroSize(size: IntSize) = size != IntSize.Zero
