package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Extra distance a hint travels beyond the carousel height while it slides in or out.
private val HintTranslateExtra = 5.dp

// Cycles through the hints every three seconds, sliding the previous hint out while the next one
// slides in, until the play count reaches repeatCount.
@Composable
private fun SearchBarHintCarousel(
    hints: List<String>,
    active: Boolean,
    paused: Boolean,
    repeatCount: Int,
    style: TextStyle,
    color: Color,
    onHintChange: ((Int) -> Unit)?,
    modifier: Modifier = Modifier,
) {
    var index by remember(hints) { mutableIntStateOf(0) }
    var previous by remember(hints) { mutableIntStateOf(-1) }
    // Kept in a plain array so counting plays causes no recomposition. It survives effect
    // restarts, so repeatCount caps the total plays for a hint list across pauses, and it resets
    // only when hints change.
    var playCount = remember(hints) { intArrayOf(0) }
    val outProgress = remember { Animatable(1f) }
    val inProgress = remember { Animatable(1f) }
    var size by remember { mutableIntStateOf(0) }
    val currentOnHintChange = rememberUpdatedState(onHintChange)
    val maxTranslationPx = with(LocalDensity.current) { HintTranslateExtra.toPx() }
    var stopped by remember(hints) { mutableStateOf(false) }
    var wasPaused = remember { booleanArrayOf(paused) }

    LaunchedEffect(hints, active) {
        if (!active) {
            stopped = true
        }
    }

    LaunchedEffect(paused) {
        // Only a change from paused to unpaused while active clears stopped. Going active again
        // alone does not restart the cycling.
        if (wasPaused[0] && !paused && active) {
            stopped = false
        }
        wasPaused[0] = paused
    }

    LaunchedEffect(hints, active, stopped, paused, repeatCount) {
        // Clearing previous and snapping inProgress leaves the current hint fully shown. With
        // fewer than two hints there is nothing to cycle.
        if (!active || stopped || paused || hints.size < 2) {
            previous = -1
            inProgress.snapTo(1f)
            return@LaunchedEffect
        }
        delay(3000)
        while (true) {
            // A repeatCount of zero or less means no hint ever changes.
            if (playCount[0] >= repeatCount) {
                return@LaunchedEffect
            }
            playCount[0]++
            val oldIndex = index
            previous = oldIndex
            index = (index + 1) % hints.size
            currentOnHintChange.value?.invoke(index)
            outProgress.snapTo(0f)
            inProgress.snapTo(0f)
            // Waits for both slides to finish before the old hint is dropped.
            coroutineScope {
                launch {
                    outProgress.animateTo(targetValue = 1f)
                }
                launch {
                    inProgress.animateTo(targetValue = 1f)
                }
            }
            previous = -1
            delay(3000)
        }
    }

    Box(
        modifier = modifier
            .clipToBounds()
            .onSizeChanged { size = it.height },
        contentAlignment = Alignment.CenterStart,
    ) {
        if (active) {
            val oldIndex = previous
            if (oldIndex in hints.indices) {
                Text(
                    text = hints[oldIndex],
                    modifier = Modifier.graphicsLayer {
                        val progress = outProgress.value
                        alpha = 1f - progress
                        // For example, with a height of 40px and 5dp at density 2 (10px), the old
                        // hint ends at -50px, outside the clipped box.
                        translationY = -(size + maxTranslationPx) * progress
                    },
                    color = color,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = style,
                )
            }
            // Needs at least one hint while active, because coerceIn throws on the empty range
            // 0..-1.
            val newIndex = index.coerceIn(hints.indices)
            Text(
                text = hints[newIndex],
                modifier = Modifier.graphicsLayer {
                    val progress = inProgress.value
                    alpha = progress
                    translationY = (size + maxTranslationPx) * (1f - progress)
                },
                color = color,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = style,
            )
        }
    }
}
