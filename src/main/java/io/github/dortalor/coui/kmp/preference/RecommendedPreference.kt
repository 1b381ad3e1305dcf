/*
 * Renders a titled card of text entries, some of which can be tapped. One Column is clipped to a
 * squircle of the given corner radius and filled with the container colour. A header Box shows the
 * title, then one Box per item follows in list order. The header and every row share the inside
 * margin plus vertical padding from RecommendedPreferenceDefaults, and colours come from the
 * passed RecommendedPreferenceColors.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.squircle.LegacySquircleShape
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * 推荐偏好设置组件。
 */
@Composable
public fun RecommendedPreference(
    title: String,
    items: List<RecommendedItem>,
    modifier: Modifier = Modifier,
    cornerRadius: Dp = RecommendedPreferenceDefaults.cornerRadius,
    colors: RecommendedPreferenceColors = RecommendedPreferenceDefaults.recommendedPreferenceColors(),
    insideMargin: PaddingValues = RecommendedPreferenceDefaults.insideMargin,
) {
    // An empty list draws nothing at all, not even the title header.
    if (items.isEmpty()) return

    // Clipping comes before background so the colour fills only the rounded shape, not the full
    // rectangle.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(LegacySquircleShape(cornerRadius))
            .background(colors.containerColor),
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(insideMargin)
                .padding(
                    top = RecommendedPreferenceDefaults.headerTopPadding,
                    bottom = RecommendedPreferenceDefaults.headerBottomSpacing,
                )
                .heightIn(min = RecommendedPreferenceDefaults.headerMinHeight),
            contentAlignment = Alignment.CenterStart,
        ) {
            Text(
                text = title,
                color = colors.titleColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
            )
        }

        items.forEachIndexed { index, item ->
            val clickModifier = item.onClick?.let {
                Modifier.clickable(role = Role.Button, onClick = it)
            } ?: Modifier

            // clickable is applied before padding, so the touch and ripple area covers the whole
            // padded row, not just the text.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .then(clickModifier)
                    .padding(insideMargin)
                    .padding(
                        top = RecommendedPreferenceDefaults.itemVerticalPadding,
                        bottom = if (index == items.lastIndex) {
                            // Only the final row adds bottomPadding on top of its usual padding;
                            // with two items, index 1 equals lastIndex and gets both, while index
                            // 0 gets just itemVerticalPadding.
                            RecommendedPreferenceDefaults.itemVerticalPadding +
                                RecommendedPreferenceDefaults.bottomPadding
                        } else {
                            RecommendedPreferenceDefaults.itemVerticalPadding
                        },
                    ),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    text = item.text,
                    color = colors.itemColor,
                    fontSize = COUITheme.textStyles.bodyM.fontSize,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}
