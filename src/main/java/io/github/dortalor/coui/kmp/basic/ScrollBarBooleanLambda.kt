/*
 * Suspending identity function that returns the given Boolean unchanged.
 */
package io.github.dortalor.coui.kmp.basic

internal suspend fun scrollBarBooleanLambda(value: Boolean): Boolean = value
