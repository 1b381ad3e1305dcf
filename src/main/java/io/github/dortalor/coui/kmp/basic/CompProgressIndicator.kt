/*
 * Draws a rotating loading spinner, optionally paired with a text label, in one of several layouts
 * chosen by the type. The type first sets the spinner's size. The spinner is then built once as a
 * composable lambda so every layout branch draws the same spinner. The branches only differ in how
 * they place it: alone, beside a one-line label, or above a label of up to two lines.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import io.github.dortalor.coui.kmp.theme.COUITheme

// 转轮圆环直径与整体尺寸的比例
private val RotatingSpinnerRingRatio = 0.9285714f

// 转轮描边宽度与整体尺寸的比例
private val RotatingSpinnerStrokeRatio = 0.071428575f

/**
 * 转圈加载指示器布局
 */
@Composable
fun CompProgressIndicator(
    modifier: Modifier = Modifier,
    paused: Boolean = false,
    type: CompProgressIndicatorType = CompProgressIndicatorType.Large,
    text: String? = null,
    color: Color = ProgressIndicatorDefaults.rotatingProgressIndicatorColor(),
    textColor: Color = CompProgressIndicatorDefaults.textColor(),
    textStyle: TextStyle = COUITheme.textStyles.bodyS,
) {
    // 根据大小类型（Large/Small）计算直径
    val large = type == CompProgressIndicatorType.Large || type == CompProgressIndicatorType.LargeWithTextVertical
    // The large flag is true only for Large and LargeWithTextVertical; SmallWithTextHorizontal and
    // the other small types get smallSize.
    val progressSize = if (large) CompProgressIndicatorDefaults.largeSize else CompProgressIndicatorDefaults.smallSize

    // 提取转轮绘制逻辑
    val progressContent = @Composable {
        // Ring diameter and stroke width scale with the chosen size, so a 28 dp size gives a 26 dp
        // ring and a 2 dp stroke.
        RotatingProgressIndicator(
            paused = paused,
            color = color,
            size = progressSize,
            ringDiameter = progressSize * RotatingSpinnerRingRatio,
            strokeWidth = progressSize * RotatingSpinnerStrokeRatio
        )
    }

    when (type) {
        // These types never draw a label, even when text is passed.
        CompProgressIndicatorType.Large, CompProgressIndicatorType.Small -> {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                progressContent()
            }
        }

        // Text sits to the right of the spinner, separated by horizontalTextSpacing and cut to one
        // line with an ellipsis.
        CompProgressIndicatorType.SmallWithTextHorizontal -> {
            Row(
                modifier = modifier,
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                progressContent()
                // Null or empty text leaves the spinner alone in the row, with no spacing added.
                if (!text.isNullOrEmpty()) {
                    Text(
                        text = text,
                        style = textStyle,
                        color = textColor,
                        modifier = Modifier.padding(start = CompProgressIndicatorDefaults.horizontalTextSpacing),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }

        // The label goes below the spinner, so the Column's centring aligns both on the same
        // vertical axis.
        CompProgressIndicatorType.LargeWithTextVertical, CompProgressIndicatorType.SmallWithTextVertical -> {
            Column(
                modifier = modifier,
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                progressContent()
                // The gap above the label follows the same large flag, so SmallWithTextVertical
                // uses smallVerticalTextSpacing.
                if (!text.isNullOrEmpty()) {
                    // 根据是否是 Large 动态计算纵向间距
                    val spacing = if (large) CompProgressIndicatorDefaults.largeVerticalTextSpacing
                    else CompProgressIndicatorDefaults.smallVerticalTextSpacing

                    // The label takes at least verticalTextMinWidth and wraps to two lines before
                    // it is ellipsized. A bottom margin adds space after it inside the Column.
                    Text(
                        text = text,
                        style = textStyle,
                        color = textColor,
                        modifier = Modifier
                            .padding(
                                top = spacing,
                                bottom = CompProgressIndicatorDefaults.verticalTextBottomMargin
                            )
                            .widthIn(min = CompProgressIndicatorDefaults.verticalTextMinWidth),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
