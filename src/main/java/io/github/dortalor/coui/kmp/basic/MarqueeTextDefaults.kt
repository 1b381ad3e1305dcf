/*
 * Default speed, start delay, repeat gap, start padding and edge-fade length for MarqueeText.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.unit.dp

public object MarqueeTextDefaults {
    public val Velocity = 25.dp
    public val InitialDelayMillis = 1_000
    public val Spacing = 80.dp
    public val StartOffset = 10.dp
    public val FadingEdgeLength = 26.dp
}
