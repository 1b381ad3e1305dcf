/*
 * Places a search field in a top app bar and animates switching into and out of search mode.
 * rememberTopAppBarSearchState keeps one state object and, when active changes, animates its
 * transition and results values toward 1 or 0 together. The two Modifier extensions read
 * contentAlpha and resultsProgress from that state inside graphicsLayer. TopAppBarSearchBar hands
 * the same expanded flag and callback to both the bar and its input field.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@Composable
fun TopAppBarSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    cancelText: String,
    modifier: Modifier = Modifier,
    onSearch: (String) -> Unit = {},
    label: String = "",
    hints: List<String> = emptyList(),
    innerPrimaryButton: (@Composable () -> Unit)? = null,
) {
    SearchBar(
        inputField = {
            InputField(
                query = query,
                onQueryChange = onQueryChange,
                onSearch = onSearch,
                expanded = expanded,
                onExpandedChange = onExpandedChange,
                label = label,
                hints = hints,
                innerPrimaryButton = innerPrimaryButton,
            )
        },
        expanded = expanded,
        onExpandedChange = onExpandedChange,
        modifier = modifier,
        outerPrimaryButton = {
            CancelButton(
                text = cancelText,
                onClick = {
                    onExpandedChange(false)
                },
            )
        },
    ) {}
}

fun Modifier.topAppBarSearchContent(state: TopAppBarSearchState): Modifier = graphicsLayer {
    alpha = state.contentAlpha
}

fun Modifier.topAppBarSearchResults(state: TopAppBarSearchState): Modifier = graphicsLayer {
    val progress = state.resultsProgress
    alpha = progress
    // Results slide up as they fade in: at progress 0 they sit a full ResultsOffset lower, at 0.5
    // half of it lower, and at 1 in place.
    translationY = TopAppBarSearchDefaults.ResultsOffset.toPx() * (1f - progress)
}

@Composable
fun rememberTopAppBarSearchState(active: Boolean): TopAppBarSearchState {
    val state = remember { TopAppBarSearchState(active) }
    // Keyed on active, so a toggle mid-animation cancels this run and animateTo continues from the
    // current values toward the new target.
    LaunchedEffect(state, active) {
        // Set before animating so isActive reflects the new target at once.
        state.isActive = active
        val target = if (active) 1f else 0f
        // Run the transition and results animations in parallel
        coroutineScope {
            launch {
                state.transition.animateTo(target, TopAppBarSearchDefaults.TransitionSpec)
            }
            launch {
                val spec = if (active) {
                    TopAppBarSearchDefaults.ResultsEnterSpec
                } else {
                    TopAppBarSearchDefaults.ResultsExitSpec
                }
                state.results.animateTo(target, spec)
            }
        }
    }
    return state
}
