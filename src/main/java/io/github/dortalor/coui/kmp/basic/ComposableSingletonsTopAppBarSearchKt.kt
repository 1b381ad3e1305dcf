/*
 * Holds one shared composable lambda, with a ColumnScope receiver, that draws nothing.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal val lambdaNeg1962344139: @Composable ColumnScope.() -> Unit = {}
