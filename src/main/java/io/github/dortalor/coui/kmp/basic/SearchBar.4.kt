package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.PointerId
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.squircle.SquircleShape
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.LocalContentColor
import io.github.dortalor.coui.kmp.utils.hasFocusReassignBug

/**
 * The default is a no-op, so a bar without a provider renders no extra inner action.
 */
val LocalSearchBarInnerAction = staticCompositionLocalOf<@Composable () -> Unit> { {} }

@Composable
fun InputField(
    query: String,
    onQueryChange: (String) -> Unit,
    onSearch: (String) -> Unit,
    expanded: Boolean,
    onExpandedChange: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    label: String = "",
    enabled: Boolean = true,
    material: Boolean = LocalCOUIMaterialEffectEnabled.current,
    textStyle: TextStyle? = null,
    colors: SearchBarColors = SearchBarDefaults.searchBarColors(),
    collapsePercent: Float = 1f,
    leadingIcon: @Composable (() -> Unit)? = null,
    innerPrimaryButton: @Composable (() -> Unit)? = null,
    innerSecondaryButton: @Composable (() -> Unit)? = null,
    interactionSource: MutableInteractionSource? = null,
    hints: List<String> = emptyList(),
    hintRepeatCount: Int = Int.MAX_VALUE,
    onHintChange: ((Int) -> Unit)? = null,
) {
    // 使用 rememberUpdatedState 保持回调最新
    val currentOnQueryChange by rememberUpdatedState(onQueryChange)
    val currentOnSearch by rememberUpdatedState(onSearch)
    val currentOnExpandedChange by rememberUpdatedState(onExpandedChange)

    val calculatedInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    val calculatedShape: Shape = if (isSquircleEnabled()) {
        remember { SquircleShape(COUIRoundCorner.full, COUIRoundCorner.capsuleWeight) }
    } else {
        CircleShape
    }
    val iconExpand = LocalSearchBarIconExpand.current
    val capsuleInfo = LocalSearchBarCapsuleInfo.current

    // Holders shared with the decoration box and the inner buttons across recompositions.
    val pressedState = remember { mutableStateOf(false) }
    // Single-element arrays are plain mutable holders. Writes to them never trigger recomposition,
    // unlike `pressedState`.
    val pointerId = remember { arrayOfNulls<PointerId>(1) }
    val pressCountHolder = remember { IntArray(1) }
    val hintIndexHolder = remember { IntArray(1) }
    val searchInputInteractionSource = remember { MutableInteractionSource() }
    val pressColor = COUITheme.colorScheme.press
    val pressIndication = remember(pressColor) {
        // The press ripple radius is half the inner button size, so the circle fills the button.
        CircularPressIndication(SearchBarDefaults.innerButtonSize / 2f, pressColor)
    }
    val localInnerAction = LocalSearchBarInnerAction.current

    val resolvedLeadingIcon: @Composable () -> Unit = leadingIcon ?: {
        SearchBarLeadingIcon(iconExpand, enabled, colors)
    }
    val innerActions: @Composable () -> Unit = {
        SearchBarInnerActions(
            query,
            colors,
            pointerId,
            searchInputInteractionSource,
            pressIndication,
            enabled,
            currentOnQueryChange,
            innerPrimaryButton,
            innerSecondaryButton,
            localInnerAction,
        )
    }

    val isFocused = calculatedInteractionSource.collectIsFocusedAsState().value
    val mainContentFocusRequester = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    val contentColor = LocalContentColor.current
    // COUI body font at the input field size, merged with the caller's style and tinted with the content color.
    val innerTextStyle = COUITheme.textStyles.bodyXL
        .copy(fontSize = SearchBarDefaults.inputFieldFontSize)
        .merge(textStyle)
        .copy(color = contentColor)

    val currentPrimary = SolidColor(COUITheme.colorScheme.primary)
    // Resolve divider outside remember to key the geometry cache on it.
    val divider = COUITheme.colorScheme.divider
    // At 1f (fully expanded) no geometry is built. Below it, the geometry is cached per percent,
    // background and divider colour.
    val collapseGeo = if (collapsePercent >= 1f) null
    else remember(collapsePercent, colors.backgroundColor, divider) {
        searchBarCollapseGeometry(
            collapsePercent,
            backgroundColor = colors.backgroundColor,
            dividerColor = divider,
        )
    }
    // Material rendering only applies while the bar is not collapsing.
    val useMaterial = material && collapseGeo == null

    val fallbackColor = colors.backgroundColor
    // The capsule info and icon fade are published only after the composition is applied. A
    // discarded composition never leaves them out of sync.
    SideEffect {
        capsuleInfo?.material = useMaterial
        capsuleInfo?.fallbackColor = fallbackColor
        iconExpand?.onFadeChange?.invoke(!useMaterial)
    }
    val activeIconExpand = if (useMaterial) iconExpand else null

    // Empty when text is present, the label otherwise.
    val hintText = if (query.isEmpty()) label else ""
    val currentLabelColor = if (enabled) colors.labelColor else colors.disabledLabelColor

    // On devices with the focus reassign bug the collapsed field is not focusable.
    val isFieldFocusable = !(hasFocusReassignBug && !expanded)

    // Tap on the collapsed, non-focusable field expands it.
    val collapsedTapModifier = if (!isFieldFocusable && enabled) {
        // The key is `Unit`, so the gesture detector never restarts. It reads
        // `currentOnExpandedChange` to reach the latest callback anyway.
        Modifier.pointerInput(Unit) {
            detectTapGestures {
                currentOnExpandedChange(true)
            }
        }
    } else {
        Modifier
    }

    val tfModifier = modifier
        .then(collapsedTapModifier)
        .focusRequester(mainContentFocusRequester)
        .onFocusChanged {
            // Gaining focus by any route reports the bar as expanded. This includes the
            // `requestFocus` in the effect below, which re-reports `true` while already expanded.
            if (it.isFocused) {
                currentOnExpandedChange(true)
            }
        }
        .semantics {
            // The accessibility click goes through focus, so it expands the bar through
            // `onFocusChanged` instead of calling the callback directly.
            onClick {
                mainContentFocusRequester.requestFocus()
                true
            }
        }

    // BasicTextField: sole text surface
    val kbOptions = KeyboardOptions(imeAction = ImeAction.Search)
    // This captures `query` from the current composition. The actions object is rebuilt on every
    // recomposition, so the search receives the text shown.
    val kbActions = KeyboardActions(onSearch = {
        currentOnSearch(query)
    })
    BasicTextField(
        value = query,
        onValueChange = currentOnQueryChange,
        modifier = tfModifier,
        enabled = enabled && isFieldFocusable,
        textStyle = innerTextStyle,
        keyboardOptions = kbOptions,
        keyboardActions = kbActions,
        singleLine = true,
        interactionSource = calculatedInteractionSource,
        cursorBrush = currentPrimary,
        decorationBox = { innerTextField ->
            SearchBarInputDecoration(
                collapseGeo,
                capsuleInfo,
                collapsePercent,
                useMaterial,
                pointerId,
                activeIconExpand,
                pressCountHolder,
                calculatedInteractionSource,
                enabled,
                iconExpand,
                colors,
                calculatedShape,
                pressedState,
                resolvedLeadingIcon,
                hintIndexHolder,
                innerActions,
                textStyle,
                hints,
                hintText,
                currentLabelColor,
                query,
                hintRepeatCount,
                onHintChange,
                innerTextField,
            )
        },
    )

    // Sync focus with `expanded`: focus when expanded; when collapsed, clear the query
    // left over from the expanded state and drop focus.
    val wasExpanded = remember { booleanArrayOf(expanded) }
    LaunchedEffect(expanded) {
        if (expanded) {
            mainContentFocusRequester.requestFocus()
        } else {
            // `wasExpanded` holds the previous value, so the first launch while collapsed keeps an
            // initial query. Only a real expanded-to-collapsed change clears it.
            if (wasExpanded[0] && query.isNotEmpty()) {
                currentOnQueryChange("")
            }
            // `isFocused` is the value read in the composition that launched this effect.
            if (isFocused) {
                focusManager.clearFocus()
            }
        }
        // The flag is updated after the branch, so the check above always sees the state from
        // before this change.
        wasExpanded[0] = expanded
    }
}
