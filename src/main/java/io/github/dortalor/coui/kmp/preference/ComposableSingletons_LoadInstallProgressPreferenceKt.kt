/*
 * Holds one empty RowScope composable for the load-install progress preference; invoking it draws
 * nothing in the row.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal object ComposableSingletons_LoadInstallProgressPreferenceKt {
    /**
     * LoadInstallProgressPreference 中使用的空 RowScope 内容。
     */
    val lambda_558226656: @Composable RowScope.() -> Unit = { }
}
