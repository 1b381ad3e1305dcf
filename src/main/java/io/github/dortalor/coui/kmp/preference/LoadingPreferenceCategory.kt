/*
 * Draws a preference category header whose trailing slot shows a spinner, with optional text
 * beside it, while loading, or else caller-supplied end content. Title, colour, margin and title
 * size all go to PreferenceCategoryRow. The trailing slot is passed as its RowScope lambda.
 * Several defaults are computed from earlier parameters, so titleType and marginStartType also
 * change the default colour, margin and widget sizes.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.ProgressIndicatorDefaults
import io.github.dortalor.coui.kmp.basic.RotatingProgressIndicator
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.preference.internal.PreferenceCategoryRow

/**
 * loading defaults to true, so callers must pass false to see endContent; paused only reaches the
 * indicator.
 */
@Composable
public fun LoadingPreferenceCategory(
    title: String,
    modifier: Modifier = Modifier,
    loading: Boolean = true,
    paused: Boolean = false,
    loadingText: String? = null,
    titleType: PreferenceCategoryTitleType = PreferenceCategoryTitleType.Small,
    marginStartType: PreferenceCategoryMarginStartType = PreferenceCategoryMarginStartType.Large,
    titleColor: Color =
        LoadingPreferenceCategoryDefaults.titleColor(
            titleType = titleType,
        ),
    loadingTextColor: Color =
        LoadingPreferenceCategoryDefaults.loadingTextColor(),
    indicatorColor: Color =
        ProgressIndicatorDefaults.rotatingProgressIndicatorColor(),
    insideMargin: PaddingValues =
        LoadingPreferenceCategoryDefaults.insideMargin(marginStartType),
    endContent: (@Composable RowScope.() -> Unit)? = null,
) {
    // The trailing lambda runs in a RowScope, which is what makes weight available to the rows
    // below.
    PreferenceCategoryRow(
        title = title,
        titleColor = titleColor,
        insideMargin = insideMargin,
        modifier = modifier,
        titleType = titleType,
    ) {
        // loading wins over endContent. When loading is false and endContent is null, the trailing
        // slot stays empty.
        if (loading) {
            // weight(1f, fill = false) lets this row shrink to its content but never take more
            // than the space left beside the title. The minimum height matches the widget height
            // for the chosen titleType.
            Row(
                modifier =
                    Modifier
                        .weight(1f, fill = false)
                        .heightIn(
                            min =
                                PreferenceCategoryDefaults
                                    .widgetMinHeight(titleType),
                        ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Both null and "" skip the text, leaving only the indicator with no end spacing.
                if (!loadingText.isNullOrEmpty()) {
                    // Inside a Row, weighted children are measured after unweighted ones. The
                    // 16.dp indicator gets its room first, and long text ellipsizes after two
                    // lines.
                    Text(
                        text = loadingText,
                        modifier =
                            Modifier
                                .weight(1f, fill = false)
                                .padding(
                                    end = LoadingPreferenceCategoryDefaults.LoadingTextSpacing,
                                ),
                        color = loadingTextColor,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = PreferenceCategoryDefaults.widgetTextStyle(titleType),
                    )
                }
                // 16.dp indicator; ring at 13/14 and stroke at 1/14 of its size
                RotatingProgressIndicator(
                    paused = paused,
                    color = indicatorColor,
                    size = 16.dp,
                    ringDiameter = 16.dp * 0.9285714f,
                    strokeWidth = 16.dp * 0.071428575f,
                )
            }
        } else if (endContent != null) {
            // Uses the same non-filling weight, so end content is capped to the space beside the
            // title.
            Row(
                modifier = Modifier.weight(1f, fill = false),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
                content = endContent,
            )
        }
    }
}
