/*
 * Holds one empty RowScope composable, a content slot that draws nothing when it is invoked.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletons_ArrowPreferenceKt {
    /**
     * ArrowPreference 中使用的空 RowScope 内容。
     */
    val lambda_1248189379: @Composable RowScope.() -> Unit = { }
}
