/*
 * Decides how a released overscroll returns by comparing velocity with the offset. isReverseFling
 * picks a fast fling back toward zero. springBackVelocity keeps a fast outward velocity for the
 * spring and drops any other velocity.
 */
package io.github.dortalor.coui.kmp.utils

import kotlin.math.abs
import kotlin.math.sign

/**
 * ColorOS 越界滚动的松手判定阈值。
 *
 * - [FLING_THRESHOLD]：速度超过此值才算甩动。
 * - [CLICK_OFFSET_THRESHOLD]：点击判定的越界位移阈值。
 */
internal object COUIOverScrollRelease {
    const val FLING_THRESHOLD = 6000f
    const val CLICK_OFFSET_THRESHOLD = 10f

    /** 有越界时，速度超过 [FLING_THRESHOLD] 且方向与越界相反，即为反向甩动。 */
    fun isReverseFling(offset: Float, velocity: Float): Boolean =
        offset != 0f && abs(velocity) > FLING_THRESHOLD && velocity.sign != offset.sign

    /**
     * 松手回弹使用的速度：速度超过 [FLING_THRESHOLD] 且与越界方向同号时原样返回，否则为 `0f`。
     */
    fun springBackVelocity(offset: Float, velocity: Float): Float =
        if (abs(velocity) > FLING_THRESHOLD && velocity.sign == offset.sign) velocity else 0f
}
