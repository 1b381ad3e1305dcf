/*
 * Holds one empty RowScope composable; it draws nothing when invoked inside a row.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletons_SwitchPreferenceKt {
    /**
     * SwitchPreference 中使用的空 RowScope 内容。
     */
    val lambda_1930550022: @Composable RowScope.() -> Unit = { }
}
