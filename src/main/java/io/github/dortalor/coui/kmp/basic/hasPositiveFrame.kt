/*
 * True only for strictly positive values; zero, negatives and NaN give false.
 */
package io.github.dortalor.coui.kmp.basic

internal fun hasPositiveFrame(value: Float) = value > 0f
