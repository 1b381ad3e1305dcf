/*
 * Holds one empty RowScope composable; passing it as row content leaves the row slot blank.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletons_SwitchLoadingPreferenceKt {
    /**
     * SwitchLoadingPreference 中使用的空 RowScope 内容。
     */
    val lambda_1677362918: @Composable RowScope.() -> Unit = { }
}
