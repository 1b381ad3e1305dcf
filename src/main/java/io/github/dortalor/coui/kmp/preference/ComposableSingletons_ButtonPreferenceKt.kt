/*
 * Holds one empty RowScope composable; invoking it as row content adds nothing to the row.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletons_ButtonPreferenceKt {
    /**
     * ButtonPreference 中使用的空 RowScope 内容。
     */
    val lambda_2028820429: @Composable RowScope.() -> Unit = { }
}
