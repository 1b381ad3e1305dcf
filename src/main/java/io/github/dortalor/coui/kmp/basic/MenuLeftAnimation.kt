/*
 * TargetsCollector launches one of these whenever menuLeft differs between consecutive target
 * snapshots.
 */
package io.github.dortalor.coui.kmp.basic

/**
 * 以 BoundsSpring 将展开容器的左边界动画到目标值。
 */
internal class MenuLeftAnimation(
    private val state: FloatingNavigationBarState,
    private val target: FloatingNavigationBarTargets,
) {
    suspend fun animate() {
        state.menuLeft.animateTo(target.menuLeft, BoundsSpring)
    }
}
