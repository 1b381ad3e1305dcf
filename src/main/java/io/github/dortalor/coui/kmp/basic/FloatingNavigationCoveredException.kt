package io.github.dortalor.coui.kmp.basic

import kotlinx.coroutines.CancellationException

/**
 * Thrown from an animation frame by animateToUntilCovered to stop the animation once its bound is
 * covered by the expansion; it is caught there and the value snaps to the target.
 */
internal class FloatingNavigationCoveredException : CancellationException("Covered by the expansion")
