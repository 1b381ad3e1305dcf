/*
 * Supplies the default sizes, text styles and colors for top tips, as fixed dp values or as values
 * drawn from COUIRoundCorner and COUITheme. The style and color getters are composable because
 * they read the current theme. topTipsColors caches its TopTipsColors with remember, keyed on all
 * seven colors, so a new object is built only when one of them changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * Default values for top tips.
 */
object TopTipsDefaults {
    val CornerRadius: Dp = 28.dp

    val Weight: Float = COUIRoundCorner.Large.Weight

    /**
     * The single-line variants use a full capsule shape, pairing COUIRoundCorner.Full with the
     * capsule weight instead of the 28dp radius and large weight.
     */
    val SingleLineCornerRadius: Dp = COUIRoundCorner.Full

    val SingleLineWeight: Float = COUIRoundCorner.CapsuleWeight

    val HorizontalPadding: Dp = 16.dp

    val VerticalPadding: Dp = 12.dp

    val IconSize: Dp = 24.dp

    val TitleIconSize: Dp = 36.dp

    val IconSpacing: Dp = 8.dp

    val TitleIconSpacing: Dp = 12.dp

    val TextMinHeight: Dp = 20.dp

    val TitleMinHeight: Dp = 22.dp

    val MarqueeVelocity: Dp = 25.dp

    @Composable
    fun titleTextStyle(): TextStyle = COUITheme.textStyles.headlineXS

    @Composable
    fun textStyle(): TextStyle = COUITheme.textStyles.bodyS

    @Composable
    fun actionTextStyle(): TextStyle = ButtonDefaults.textStyleSmall()

    /**
     * Each default reads COUITheme at call time, except closeIconColor, which stays white whatever
     * the theme.
     */
    @Composable
    fun topTipsColors(
        containerColor: Color = COUITheme.colorScheme.container4,
        titleColor: Color = COUITheme.colorScheme.labelPrimary,
        contentColor: Color = COUITheme.colorScheme.labelSecondary,
        actionColor: Color = COUITheme.colorScheme.primary,
        actionContentColor: Color = COUITheme.colorScheme.onPrimary,
        closeButtonColor: Color = COUITheme.colorScheme.labelTertiary,
        closeIconColor: Color = Color.White,
    ): TopTipsColors = remember(
        containerColor,
        titleColor,
        contentColor,
        actionColor,
        actionContentColor,
        closeButtonColor,
        closeIconColor,
    ) {
        // Runs on first composition and again only when any key differs from the previous call.
        TopTipsColors(
            containerColor = containerColor,
            titleColor = titleColor,
            contentColor = contentColor,
            actionColor = actionColor,
            actionContentColor = actionContentColor,
            closeButtonColor = closeButtonColor,
            closeIconColor = closeIconColor,
        )
    }
}
