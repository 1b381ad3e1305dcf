/*
 * TargetsCollector launches this when slotLeft changes. The stop condition takes expansionActive
 * from the targets captured at launch, but reads the overlap ratio from the live state on every
 * call.
 */
package io.github.dortalor.coui.kmp.basic

/**
 * 以 BoundsSpring 将 slotLeft 动画到目标值，直到被展开胶囊覆盖。
 */
internal class SlotLeftAnimation(
    private val state: FloatingNavigationBarState,
    private val target: FloatingNavigationBarTargets,
) {
    suspend fun animate() {
        // 展开未激活且重叠比例达到 1 时视为已被覆盖。
        state.slotLeft.animateToUntilCovered(
            target.slotLeft,
            BoundsSpring,
            { !target.expansionActive && state.expansionOverlapRatio() >= 1f },
        )
    }
}
