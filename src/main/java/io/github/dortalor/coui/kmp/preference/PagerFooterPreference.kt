/*
 * Shows a long explanatory text block at the foot of a page by delegating to PagerDescription, in
 * two overloads. One takes an AnnotatedString and link colors, and the other takes a plain String
 * and passes no link colors. Both read their default colors and inner margin from
 * PagerFooterPreferenceDefaults. Both also append an optional bottom padding to the caller's
 * modifier before handing it on.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.NonRestartableComposable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.basic.LinkTextColors
import io.github.dortalor.coui.kmp.basic.LinkTextDefaults

/**
 * 预设的长文本说明项，基于[PagerDescription]封装，用于在页面底部添加长文本提示。
 *
 * 使用示例：
 * ```
 * PagerFooterPreference(
 *     summary = buildAnnotatedString {
 *         append("这里是一段说明文字")
 *     }
 * )
 * ```
 *
 * @param summary 说明文字内容
 * @param title 可选标题，与说明文字将一起显示
 * @param withExtraMarginBottom 是否在底部额外添加间距
 * @param insideMargin 内边距
 * @param titleColor 标题字体颜色
 * @param summaryColor 说明文字字体颜色
 * @param linkColors 链接颜色
 */
@Composable
fun PagerFooterPreference(
    summary: AnnotatedString,
    modifier: Modifier = Modifier,
    title: String? = null,
    withExtraMarginBottom: Boolean = true,
    titleColor: Color = PagerFooterPreferenceDefaults.TitleColor,
    summaryColor: Color = PagerFooterPreferenceDefaults.SummaryColor,
    linkColors: LinkTextColors = LinkTextDefaults.linkTextColors(),
    insideMargin: PaddingValues = PagerFooterPreferenceDefaults.InsideMargin
) {
    // The bottom padding is chained after the caller's modifier, so it is applied inside whatever
    // the caller set up. With withExtraMarginBottom true this adds MarginBottom (24.dp); otherwise
    // 0.dp keeps the same modifier shape with no extra space.
    PagerDescription(
        summary = summary,
        title = title,
        titleColor = titleColor,
        summaryColor = summaryColor,
        linkColors = linkColors,
        insideMargin = insideMargin,
        modifier = modifier
            .padding(
                bottom = if (withExtraMarginBottom) PagerFooterPreferenceDefaults.MarginBottom else 0.dp
            )
    )
}

/**
 * 预设的长文本说明项，基于[PagerDescription]封装，用于在页面底部添加长文本提示。
 *
 * 使用示例：
 * ```
 * PagerFooterPreference(
 *     summary = "这里是一段说明文字"
 * )
 * ```
 *
 * @param summary 说明文字内容
 * @param title 可选标题，与说明文字将一起显示
 * @param withExtraMarginBottom 是否在底部额外添加间距
 * @param insideMargin 内边距
 * @param titleColor 标题字体颜色
 * @param summaryColor 说明文字字体颜色
 */
@Composable
@NonRestartableComposable
fun PagerFooterPreference(
    summary: String,
    modifier: Modifier = Modifier,
    title: String? = null,
    withExtraMarginBottom: Boolean = true,
    titleColor: Color = PagerFooterPreferenceDefaults.TitleColor,
    summaryColor: Color = PagerFooterPreferenceDefaults.SummaryColor,
    insideMargin: PaddingValues = PagerFooterPreferenceDefaults.InsideMargin
) {
    // The string is wrapped in an AnnotatedString with no spans, so there are no links to style
    // and linkColors is null. @NonRestartableComposable gives this thin wrapper no restart scope
    // of its own, so it recomposes together with its caller.
    PagerDescription(
        summary = AnnotatedString(summary),
        title = title,
        titleColor = titleColor,
        summaryColor = summaryColor,
        linkColors = null,
        insideMargin = insideMargin,
        modifier = modifier
            .padding(
                bottom = if (withExtraMarginBottom) PagerFooterPreferenceDefaults.MarginBottom else 0.dp
            )
    )
}
