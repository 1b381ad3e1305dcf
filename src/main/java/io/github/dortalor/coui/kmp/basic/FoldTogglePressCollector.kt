/*
 * Turns a stream of press interactions into a scale effect. Each press launches a frame-driven
 * press animation, and each release or cancel launches the return animation. The job, starting
 * scale and press start time sit in shared Ref holders, so this collector and the coroutines it
 * launches all see the same values.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

private class FoldTogglePressCollector(
    val job: Ref.ObjectRef<Job?>,
    val pressFrom: Ref.FloatRef,
    val scale: Animatable<Float, AnimationVector1D>,
    val pressStart: Ref.LongRef,
    val scope: CoroutineScope
) : FlowCollector<Interaction> {
    override suspend fun emit(interaction: Interaction) {
        // Interactions other than press, release and cancel are ignored.
        when (interaction) {
            is PressInteraction.Press -> {
                // Cancelling first leaves one coroutine writing to scale, and the new press starts
                // from whatever value is current.
                job.element?.cancel()
                pressFrom.element = scale.value
                // Pending press: start time is set on the next frame
                pressStart.element = Long.MIN_VALUE + 1
                job.element = scope.launch {
                    foldTogglePressDownAnimation(pressStart, scale, pressFrom)
                }
            }

            is PressInteraction.Release,
            is PressInteraction.Cancel -> {
                // The release animation reads pressStart to decide whether to keep playing the
                // press curve before easing back to 1.
                job.element?.cancel()
                job.element = scope.launch {
                    foldTogglePressUpAnimation(pressStart, scale, pressFrom)
                }
            }
        }
    }
}
