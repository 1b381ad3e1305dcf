/*
 * Helpers for dropdown and popup anchors. PopupAnchorHoverLock keeps an interaction source
 * reported as hovered while locked, re-entering hover after any exit its holder did not produce.
 * rememberClickSelectMenuOpener returns a callback that opens a menu at once, or hides a visible
 * keyboard first and opens after a short delay. The remaining functions supply arrow and value
 * colors and the trailing value text of a dropdown row.
 */
package io.github.dortalor.coui.kmp.popup

import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun PopupAnchorHoverLock(locked: Boolean, interactionSource: MutableInteractionSource) {
    // Keyed on the source, so swapping sources gives a fresh holder rather than one tracking the
    // old source's Enter.
    val holder = remember(interactionSource) { PopupAnchorHoverHolder() }
    // Restarts whenever locked or the source changes, which cancels the previous collection.
    LaunchedEffect(locked, interactionSource) {
        // Unlocking releases the hover and ends without collecting, so nothing re-enters
        // afterwards.
        if (!locked) {
            holder.release(interactionSource)
            return@LaunchedEffect
        }
        // Skipping enter while already holding keeps an effect restart from emitting a second
        // Enter.
        if (!holder.isHolding) holder.enter(interactionSource)
        // Re-enter hover whenever a foreign hover exit would clear the locked state.
        interactionSource.interactions.collect { interaction ->
            if (interaction is HoverInteraction.Exit && !holder.owns(interaction.enter)) holder.enter(interactionSource)
        }
    }
    DisposableEffect(interactionSource) {
        onDispose {
            // Releases at once when the source changes or the anchor leaves composition, so no
            // hover stays stuck on the source.
            holder.releaseNow(interactionSource)
        }
    }
}

private const val CLICK_SELECT_IME_DELAY_MILLIS = 100L
private const val CLICK_SELECT_IME_DELAY_TALL_MILLIS = 240L
/**
 * Compared in dp: a 2400 px tall window at density 3.0 is 800 dp and waits 100 ms, while 2700 px
 * is 900 dp and waits 240 ms.
 */
private const val CLICK_SELECT_TALL_WINDOW_HEIGHT_DP = 840f

@Composable
fun rememberClickSelectMenuOpener(onOpen: () -> Unit): () -> Unit {
    val scope = rememberCoroutineScope()
    // Each value is wrapped in updated state so the callback, remembered once, reads the latest
    // lambda, keyboard, insets, density and window size.
    val currentOnOpen = rememberUpdatedState(onOpen)
    val keyboardController = LocalSoftwareKeyboardController.current
    val currentKeyboardController = rememberUpdatedState(keyboardController)
    val currentIme = rememberUpdatedState(WindowInsets.ime)
    val density = LocalDensity.current
    val currentDensity = rememberUpdatedState(density)
    val windowInfo = LocalWindowInfo.current
    val currentWindowInfo = rememberUpdatedState(windowInfo)
    val open = remember { ClickSelectPendingOpen() }
    return remember(scope, open) {
        {
            val pending = open.job
            // A null or finished job lets the tap through, while a still-pending delayed open
            // swallows repeat taps so the menu opens only once.
            if (pending?.isActive != true) {
                val keyboard = currentKeyboardController.value
                // A bottom IME inset above zero pixels is taken to mean the keyboard is showing.
                val keyboardVisible = currentIme.value.getBottom(currentDensity.value) > 0
                if (keyboard == null || !keyboardVisible) {
                    currentOnOpen.value()
                } else {
                    keyboard.hide()
                    // Give the IME time to collapse before opening; tall windows animate longer.
                    val delayMillis = if (currentWindowInfo.value.containerSize.height / currentDensity.value.density >= CLICK_SELECT_TALL_WINDOW_HEIGHT_DP) {
                        CLICK_SELECT_IME_DELAY_TALL_MILLIS
                    } else {
                        CLICK_SELECT_IME_DELAY_MILLIS
                    }
                    // The job is stored so the check above can see it. It runs in the
                    // composition's scope, so it is cancelled if the caller leaves composition
                    // before the delay ends.
                    open.job = scope.launch {
                        delay(delayMillis)
                        currentOnOpen.value()
                    }
                }
            }
        }
    }
}

@Composable
fun dropdownArrowColor(enabled: Boolean): Color = if (enabled) COUITheme.colorScheme.labelTertiary else COUITheme.colorScheme.labelQuaternary

private val DropdownValueEndPadding = 4.dp
private const val DROPDOWN_VALUE_MAX_LINES = 2

@Composable
fun dropdownValueColor(enabled: Boolean): Color = if (enabled) COUITheme.colorScheme.labelSecondary else COUITheme.colorScheme.labelTertiary

@Composable
fun RowScope.DropdownValueText(text: String, color: Color) {
    Text(
        text = text,
        modifier = Modifier.padding(end = DropdownValueEndPadding).align(Alignment.CenterVertically).weight(1f, fill = false),
        color = color,
        textAlign = TextAlign.End,
        overflow = TextOverflow.Ellipsis,
        maxLines = DROPDOWN_VALUE_MAX_LINES,
        style = COUITheme.textStyles.bodyS,
    )
}
