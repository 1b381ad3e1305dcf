/*
 * Shows a preference row that, when tapped, opens a full-screen page that slides in sideways and
 * lists the entries as radio buttons. One MutableState<Boolean> created in
 * ActivityDialogPreference is shared by three parts: the row reads it for its pressed look,
 * PopupLayout uses it for visibility, and the page sets it to false from the back arrow or an item
 * tap. The selection itself is not stored here. The caller's selectedIndex is read, and a tap
 * reports the new index through onSelectedIndexChange before closing the page. The slide direction
 * follows the layout direction.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.DefaultFillType
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.basic.BasicComponentColors
import io.github.dortalor.coui.kmp.basic.BasicComponentDefaults
import io.github.dortalor.coui.kmp.basic.Card
import io.github.dortalor.coui.kmp.basic.CardListGroup
import io.github.dortalor.coui.kmp.basic.CardListPosition
import io.github.dortalor.coui.kmp.basic.Icon
import io.github.dortalor.coui.kmp.basic.IconButton
import io.github.dortalor.coui.kmp.basic.LocalCardListPosition
import io.github.dortalor.coui.kmp.basic.SmallTopAppBar
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.COUIPopupUtils

/**
 * Built lazily on first use and then reused. fill is null, so only the 1.4-unit stroke with round
 * caps and joins is drawn, and autoMirror flips the arrow in right-to-left layouts.
 */
private val BackArrow: ImageVector by lazy {
    ImageVector.Builder(
        name = "CouiBackArrow",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
        autoMirror = true
    ).apply {
        path(
            fill = null,
            fillAlpha = 1f,
            stroke = SolidColor(Color.Black),
            strokeAlpha = 1f,
            strokeLineWidth = 1.4f,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
            strokeLineMiter = 4f,
            pathFillType = DefaultFillType,
        ) {
            // Three separate subpaths: the upper diagonal from (10.1, 4.4) to the tip at (2.5,
            // 12), the lower diagonal from the tip to (10.1, 19.6), and the shaft from the tip to
            // x = 21.5. Each one starts with moveTo, so the lines meet only visually at the tip.
            moveTo(10.1f, 4.4f)
            lineTo(2.5f, 12.0f)
            moveTo(2.5f, 12.0f)
            lineTo(10.1f, 19.6f)
            moveTo(2.5f, 12.0f)
            lineTo(21.5f, 12.001f)
        }
    }.build()
}

/**
 * The opening and closing curves differ only in the first control point's x value (0.3 against
 * 0.25).
 */
private val OpenSlideEasing = CubicBezierEasing(0.3f, 0.1f, 0.3f, 1.0f)
private val CloseSlideEasing = CubicBezierEasing(0.25f, 0.1f, 0.3f, 1.0f)

/**
 * 全屏 Activity 风格选择弹窗：弹窗内部不包 Scaffold；底部 insets 由列表的 windowInsetsPadding 處理。
 */
@Composable
fun ActivityDialogPreference(
    entries: List<ListPreferenceEntry>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
    title: String,
    modifier: Modifier = Modifier,
    titleColor: BasicComponentColors = BasicComponentDefaults.titleColor(),
    summary: String? = null,
    summaryColor: BasicComponentColors = BasicComponentDefaults.summaryColor(),
    /** 未設置時使用 [title] */
    dialogTitle: String = title,
    startAction: @Composable (() -> Unit)? = null,
    bottomAction: @Composable (() -> Unit)? = null,
    insideMargin: PaddingValues = BasicComponentDefaults.insideMargin,
    cardListPosition: CardListPosition = LocalCardListPosition.current,
    enabled: Boolean = true,
    showValue: Boolean = true,
    renderInRootScaffold: Boolean = true,
) {
    // The flag is remembered without keys, so it survives recomposition but resets to hidden if
    // this composable leaves the composition.
    val state = remember { mutableStateOf(false) }
    val hasOptions = entries.isNotEmpty()
    // With an empty entries list the row is disabled and taps do nothing, even when enabled is
    // true.
    val actionEnabled = enabled && hasOptions
    // Keyed on actionEnabled so the lambda sees the current flag. This lambda only opens the page;
    // closing happens inside ActivityDialogPage.
    val onClick = remember(actionEnabled) {
        {
            if (actionEnabled) {
                state.value = true
            }
        }
    }

    val layoutDirection = LocalLayoutDirection.current
    // The transition specs are rebuilt only when the layout direction changes, because the sign of
    // the slide offset depends on it.
    val openTransitionSpec = remember(layoutDirection) {
        activityOpenTransition(layoutDirection = layoutDirection)
    }
    val closeTransitionSpec = remember(layoutDirection) {
        activityCloseTransition(layoutDirection = layoutDirection)
    }

    // With no entries the popup gets null content, so there is nothing to render.
    val activityContent: (@Composable () -> Unit)? = if (hasOptions) {
        {
            ActivityDialogPage(
                entries = entries,
                selectedIndex = selectedIndex,
                onSelectedIndexChange = onSelectedIndexChange,
                dialogTitle = dialogTitle,
                pageShown = state,
            )
        }
    } else {
        null
    }

    // holdDownState follows the shared flag, so the row keeps its pressed look while the page is
    // open.
    ArrowPreference(
        title = title,
        modifier = modifier,
        titleColor = titleColor,
        summary = summary,
        summaryColor = summaryColor,
        startAction = startAction,
        endActions = {
            val optionLabel = entries.getOrNull(selectedIndex)?.text
            if (showValue && !optionLabel.isNullOrBlank()) {
                // Reached only when showValue is true and selectedIndex points to an entry with
                // non-blank text. getOrNull means an index such as -1 or entries.size shows no
                // label instead of throwing.
                val valueTextStyle = COUITheme.textStyles.bodyS
                Text(
                    text = optionLabel,
                    color = if (actionEnabled) {
                        // The value label is dimmed whenever the row is disabled, including when
                        // the disabled state comes only from an empty list.
                        COUITheme.colorScheme.labelSecondary
                    } else {
                        COUITheme.colorScheme.disabledNeutral
                    },
                    fontSize = valueTextStyle.fontSize,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
        },
        bottomAction = bottomAction,
        insideMargin = insideMargin,
        cardListPosition = cardListPosition,
        onClick = onClick,
        holdDownState = state.value,
        enabled = actionEnabled,
    )

    // The visibility state is the same one that the row sets to true and the page sets to false.
    // This means opening and closing both go through PopupLayout and play the transitions built
    // above.
    COUIPopupUtils.PopupLayout(
        visible = state,
        enterTransition = openTransitionSpec,
        exitTransition = closeTransitionSpec,
        false,
        renderInRootScaffold = renderInRootScaffold,
        content = activityContent,
    )
}

/**
 * A full-screen page with a top bar and a back arrow above a scrolling card of radio items. The
 * background color fills the page and is also used for the bar.
 */
@Composable
private fun ActivityDialogPage(
    entries: List<ListPreferenceEntry>,
    selectedIndex: Int,
    onSelectedIndexChange: (Int) -> Unit,
    dialogTitle: String,
    pageShown: MutableState<Boolean>,
) {
    // Read through State so the item click lambdas call the callback most recently passed by the
    // caller.
    val currentOnSelectedIndexChange by rememberUpdatedState(onSelectedIndexChange)
    val backgroundColor = COUITheme.colorScheme.backgroundWithCard

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
    ) {
        // The back arrow only clears the shared flag. PopupLayout then plays the close slide.
        SmallTopAppBar(
            title = dialogTitle,
            color = backgroundColor,
            navigationIcon = {
                val closePage = remember(pageShown) {
                    {
                        pageShown.value = false
                    }
                }
                IconButton(onClick = closePage) {
                    Icon(BackArrow, contentDescription = null)
                }
            },
        )

        // weight(1f) gives the list all the space below the top bar. The bottom navigation-bar
        // inset is applied before the content padding, so the last item clears the navigation bar
        // and the default padding is added on top.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .then(
                    Modifier.windowInsetsPadding(
                        insets = WindowInsets.navigationBars.only(WindowInsetsSides.Bottom),
                    ),
                )
                .padding(ActivityDialogPreferenceDefaults.ListContentPadding),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
            ) {
                CardListGroup {
                    // Items are keyed by position, so if the entries list is reordered, each slot
                    // keeps its identity by index rather than by entry.
                    entries.forEachIndexed { index, entry ->
                        item(key = index) {
                            val onClick = remember(currentOnSelectedIndexChange, index, pageShown) {
                                {
                                    // The index is reported before the page closes. The radio mark
                                    // does not move locally; it follows selectedIndex once the
                                    // caller recomposes with the new value.
                                    currentOnSelectedIndexChange(index)
                                    pageShown.value = false
                                }
                            }

                            // The comparison is against the caller's index, so an out-of-range
                            // selectedIndex leaves every item unselected. Disabled entries keep
                            // their row but cannot be picked.
                            RadioButtonPreference(
                                title = entry.text,
                                selected = index == selectedIndex,
                                onClick = onClick,
                                summary = entry.summary,
                                radioButtonLocation = RadioButtonLocation.End,
                                enabled = entry.enabled,
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The lambda turns the full width into the starting offset. For a width of 1080 px the page starts
 * at x = 1080 (off the right edge) in left-to-right layouts and at x = -1080 in right-to-left
 * layouts, then slides to 0.
 */
private fun activityOpenTransition(layoutDirection: LayoutDirection): EnterTransition {
    return slideInHorizontally(
        tween(
            durationMillis = ActivityDialogPreferenceDefaults.TransitionDurationMillis,
            easing = OpenSlideEasing,
        ),
    ) {
        if (layoutDirection == LayoutDirection.Rtl) -it else it
    }
}

/**
 * The target offset uses the same sign as the opening slide, so the page leaves toward the side it
 * came in from.
 */
private fun activityCloseTransition(layoutDirection: LayoutDirection): ExitTransition {
    return slideOutHorizontally(
        tween(
            durationMillis = ActivityDialogPreferenceDefaults.TransitionDurationMillis,
            easing = CloseSlideEasing,
        ),
    ) {
        if (layoutDirection == LayoutDirection.Rtl) -it else it
    }
}
