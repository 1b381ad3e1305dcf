package io.github.dortalor.coui.kmp.basic

/**
 * Marks COUI APIs that may still change; callers opt in with `@OptIn(ExperimentalCOUIApi::class)`.
 */
@RequiresOptIn(message = "This COUI API is experimental and may change.", level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
annotation class ExperimentalCOUIApi
