/*
 * Defines top-level composable lambdas that draw nothing, some plain and some with a RowScope
 * receiver; as top-level vals, each is built once and the same instance is shared.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

internal val lambda1928867681: @Composable () -> Unit = {}

/**
 * The RowScope receiver lets this empty lambda fill slots that expect row content.
 */
internal val lambda1883253439: @Composable RowScope.() -> Unit = {}

internal val lambdaNeg1742322264: @Composable () -> Unit = {}

internal val lambdaNeg308520033: @Composable () -> Unit = {}

internal val lambda1291987453: @Composable RowScope.() -> Unit = {}

internal val lambdaNeg248383642: @Composable () -> Unit = {}

internal val lambdaNeg765525513: @Composable () -> Unit = {}

internal val lambda1017755155: @Composable () -> Unit = {}
