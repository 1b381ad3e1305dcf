/*
 * TargetsCollector launches one of these whenever menuWidth differs between consecutive target
 * snapshots.
 */
package io.github.dortalor.coui.kmp.basic

/**
 * 以 BoundsSpring 将展开容器的宽度动画到目标值。
 */
internal class MenuWidthAnimation(
    private val state: FloatingNavigationBarState,
    private val target: FloatingNavigationBarTargets,
) {
    suspend fun animate() {
        state.menuWidth.animateTo(target.menuWidth, BoundsSpring)
    }
}
