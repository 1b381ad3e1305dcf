package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import io.github.dortalor.coui.kmp.basic.LinkTextColors
import io.github.dortalor.coui.kmp.basic.LinkTextDefaults
import io.github.dortalor.coui.kmp.basic.LinkText
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * COUI: A description item displayed at the top of a pager, often used on title pages.
 *
 * COUI: 分页器顶部的描述项，通常用于标题页。
 *
 * @param summary The description text at the top of the pager.
 *                分页器顶部的描述文字。
 * @param modifier Modifier to be applied to the layout.
 *                 应用于布局的修饰符。
 * @param title The title text at the top of the pager.
 *             分页器顶部的标题文字。
 * @param titleColor The color of the title.
 *                   标题的颜色。
 * @param summaryColor The color of the summary/description.
 *                     描述/说明文字的颜色。
 * @param insideMargin The internal padding of the preference item's content.
 *                     项目内容的内边距。
 */
@Composable
@NonRestartableComposable
fun PagerHeaderPreference(
    summary: String,
    modifier: Modifier = Modifier,
    title: String? = null,
    titleColor: Color = PagerHeaderPreferenceDefaults.TitleColor,
    summaryColor: Color = PagerHeaderPreferenceDefaults.SummaryColor,
    insideMargin: PaddingValues = PagerHeaderPreferenceDefaults.InsideMargin
) {
    // Passing null colors makes PagerDescription fall back to LinkTextDefaults.linkTextColors().
    // The top margin goes on the caller's modifier, so it sits outside insideMargin.
    PagerDescription(
        summary = AnnotatedString(summary),
        title = title,
        titleColor = titleColor,
        summaryColor = summaryColor,
        linkColors = null,
        insideMargin = insideMargin,
        modifier = modifier.padding(top = PagerHeaderPreferenceDefaults.MarginTop)
    )
}

/**
 * Takes an AnnotatedString so the summary can carry link annotations for LinkText. A null linkColors
 * uses LinkText's default colors.
 */
@Composable
fun PagerDescription(
    summary: AnnotatedString,
    title: String?,
    titleColor: Color,
    summaryColor: Color,
    linkColors: LinkTextColors?,
    insideMargin: PaddingValues,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier comes first, so its padding lies outside both fillMaxWidth and
    // insideMargin.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(insideMargin),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null title is skipped, but an empty string still adds a Text.
        title?.let {
            // 标题
            Text(
                text = it,
                color = titleColor,
                style = COUITheme.textStyles.headlineXS
            )
        }
        // An empty summary skips LinkText entirely, so a title-only header is possible; with no
        // title as well, only the padded empty Column remains.
        if (summary.isNotEmpty()) {
            // 描述说明
            LinkText(
                text = summary,
                linkColors = linkColors ?: LinkTextDefaults.linkTextColors(),
                color = summaryColor,
                style = COUITheme.textStyles.bodyXS
            )
        }
    }
}
