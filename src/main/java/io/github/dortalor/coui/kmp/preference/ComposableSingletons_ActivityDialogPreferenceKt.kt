/*
 * Holds a single composable that draws the backArrow icon with no content description, tinted with
 * the theme's labelPrimary color at the time it is composed.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Composable
import io.github.dortalor.coui.kmp.basic.Icon
import io.github.dortalor.coui.kmp.theme.COUITheme

internal object ComposableSingletons_ActivityDialogPreferenceKt {

    /**
     * ActivityDialogPreference 中返回按钮的图标内容。
     */
    val lambda_1859302651: @Composable () -> Unit = {
        Icon(
            imageVector = backArrow,
            contentDescription = null,
            tint = COUITheme.colorScheme.labelPrimary
        )
    }
}
