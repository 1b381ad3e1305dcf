/*
 * Remembers one COUIFlingBehavior per call site, so recomposition keeps the same instance.
 */
package io.github.dortalor.coui.kmp.utils

import androidx.compose.foundation.gestures.FlingBehavior
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberCOUIFlingBehavior(): FlingBehavior =
    remember {
        COUIFlingBehavior()
    }
