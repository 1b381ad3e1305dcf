/*
 * Models how long a snackbar is shown as four cases. toMillis turns a case into milliseconds and
 * hands finite times to the accessibility manager for an adjusted timeout.
 */
package io.github.dortalor.coui.kmp.basic

sealed interface SnackbarDuration {

    data object Short : SnackbarDuration


    data object Long : SnackbarDuration


    data object Indefinite : SnackbarDuration


    data class Custom(val durationMillis: kotlin.Long) : SnackbarDuration {
        init {
            // Zero and negative times fail at construction, so every Custom duration is positive.
            require(durationMillis > 0) { "durationMillis must be greater than 0" }
        }
    }
}

/**
 * How long a snackbar stays: 4 s for [SnackbarDuration.Short], 10 s for [SnackbarDuration.Long],
 * forever for [SnackbarDuration.Indefinite], lengthened to what accessibility recommends.
 */
internal fun SnackbarDuration.toMillis(hasAction: Boolean, accessibilityManager: androidx.compose.ui.platform.AccessibilityManager?): Long {
    val original = when (this) {
        SnackbarDuration.Short -> 4000L
        SnackbarDuration.Long -> 10000L
        SnackbarDuration.Indefinite -> Long.MAX_VALUE
        is SnackbarDuration.Custom -> durationMillis
    }
    // Long.MAX_VALUE, as Indefinite gives, passes through unchanged, as does any time when there
    // is no accessibility manager. Controls count only when the snackbar has an action.
    if (accessibilityManager == null || original == Long.MAX_VALUE) return original
    return accessibilityManager.calculateRecommendedTimeoutMillis(
        original,
        containsIcons = true,
        containsText = true,
        containsControls = hasAction,
    )
}
