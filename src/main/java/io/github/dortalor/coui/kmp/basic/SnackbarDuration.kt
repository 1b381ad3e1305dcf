package io.github.dortalor.coui.kmp.basic

sealed interface SnackbarDuration {

    data object Short : SnackbarDuration


    data object Long : SnackbarDuration


    data object Indefinite : SnackbarDuration


    data class Custom(val durationMillis: kotlin.Long) : SnackbarDuration {
        init {
            // Zero or negative durations throw IllegalArgumentException when the object is
            // constructed.
            require(durationMillis > 0) { "durationMillis must be greater than 0" }
        }
    }
}
