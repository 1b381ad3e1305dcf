/*
 * Immutable bundle holding a snackbar's message, optional action label, dismiss flag and duration.
 */
package io.github.dortalor.coui.kmp.basic

data class SnackbarVisuals(
    val message: String,
    val actionLabel: String?,
    val withDismissAction: Boolean,
    val duration: SnackbarDuration
)
