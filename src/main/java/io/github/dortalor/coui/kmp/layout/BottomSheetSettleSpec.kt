package io.github.dortalor.coui.kmp.layout

import androidx.compose.animation.core.AnimationVector
import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorizedFiniteAnimationSpec

/**
 * Settle spec of the bottom sheet offset: the [response] spring, with the overshoot past the target
 * shortened toward the expanded end (smaller offsets) when [limitTowardExpanded] and toward the idle
 * end (larger offsets) when [limitTowardIdle]; see [BottomSheetSettleVectorizedSpec].
 */
internal class BottomSheetSettleSpec(
    private val response: SpringSpec<Float>,
    private val limitTowardIdle: Boolean,
    private val limitTowardExpanded: Boolean,
) : FiniteAnimationSpec<Float> {
    override fun <V : AnimationVector> vectorize(
        converter: TwoWayConverter<Float, V>,
    ): VectorizedFiniteAnimationSpec<V> = BottomSheetSettleVectorizedSpec(
        spring = response.vectorize(converter),
        dampUpward = limitTowardExpanded,
        dampDownward = limitTowardIdle,
    )
}
