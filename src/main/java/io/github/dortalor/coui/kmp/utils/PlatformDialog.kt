package io.github.dortalor.coui.kmp.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import androidx.navigationevent.findViewTreeNavigationEventDispatcherOwner

/**
 * Properties for the platform window that hosts a window popup or dialog: full size and edge to
 * edge, with back and outside taps left to the library's own layouts, which animate the dismissal.
 */
fun platformDialogProperties(): DialogProperties = DialogProperties(
    dismissOnBackPress = false,
    dismissOnClickOutside = false,
    usePlatformDefaultWidth = false,
    decorFitsSystemWindows = false,
)

/**
 * Removes the platform dialog window's own dim, background and window animations, since the
 * library draws its dim and runs its enter and exit transitions itself. Call it first inside the
 * dialog's content.
 */
@Composable
fun RemovePlatformDialogDefaultEffects() {
    val window = (LocalView.current.parent as? DialogWindowProvider)?.window ?: return
    SideEffect {
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.setDimAmount(0f)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setWindowAnimations(0)
    }
}

/**
 * Runs [content] with the dialog window's own navigation event dispatcher, so back gestures in
 * that window reach the handlers inside it rather than the activity's.
 */
@Composable
fun WindowNavigationEventScope(content: @Composable () -> Unit) {
    val owner = LocalView.current.findViewTreeNavigationEventDispatcherOwner()
    if (owner == null) {
        content()
    } else {
        CompositionLocalProvider(LocalNavigationEventDispatcherOwner provides owner, content = content)
    }
}
