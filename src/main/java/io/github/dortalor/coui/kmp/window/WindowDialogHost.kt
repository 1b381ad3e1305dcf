package io.github.dortalor.coui.kmp.window

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Dialog
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import io.github.dortalor.coui.kmp.utils.RemovePlatformDialogDefaultEffects
import io.github.dortalor.coui.kmp.utils.WindowNavigationEventScope
import io.github.dortalor.coui.kmp.utils.platformDialogProperties

/**
 * Window dialog host: [content] is shown in a platform dialog window while [visible] is true, so
 * hiding it removes the window. The window's own dim and back handling are left to the layout.
 */
@Composable
fun WindowDialogHost(
    visible: Boolean,
    onDismissRequest: () -> Unit,
    content: @Composable () -> Unit,
) {
    if (!visible) return
    Dialog(onDismissRequest = onDismissRequest, properties = platformDialogProperties()) {
        RemovePlatformDialogDefaultEffects()
        WindowNavigationEventScope {
            content()
        }
    }
}

/**
 * The top inset of the calling window (status bar, caption bar or cutout, whichever is largest),
 * read in the caller's window because the dialog window does not receive it.
 */
@Composable
internal fun windowDialogTopInset(): Dp {
    val insets = ViewCompat.getRootWindowInsets(LocalView.current)?.getInsets(
        WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.captionBar() or
            WindowInsetsCompat.Type.displayCutout()
    )
    return with(LocalDensity.current) { (insets?.top ?: 0).toDp() }
}
