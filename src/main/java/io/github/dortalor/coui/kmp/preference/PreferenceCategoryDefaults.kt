/*
 * Supplies the sizes, text styles, colors and small trailing widgets for a preference category
 * header, most of them picked by a title type or a margin-start type. The plain functions map an
 * enum case to a fixed Dp. The composable ones read the current COUITheme, so they can only be
 * called during composition. TextButton and TextWithIcon read the title type from
 * LocalPreferenceCategoryTitleType.current rather than taking it as a parameter, so their minimum
 * height and text size follow whatever type the surrounding composition provides.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.github.dortalor.coui.kmp.basic.Icon
import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme

object PreferenceCategoryDefaults {
    val TitleMarginStartLarge: Dp = 32.dp

    val TitleMarginStartSmall: Dp = 16.dp

    val WidgetFrameMarginEndLarge: Dp = 16.dp

    val WidgetContentEndPadding: Dp = 16.dp

    val TopMarginLarge: Dp = 16.dp

    val TopMarginSmall: Dp = 12.dp

    val TitleMinHeightSmall: Dp = 16.dp

    val TitleMinHeightMedium: Dp = 20.dp

    val TitleMinHeightLarge: Dp = 22.dp

    val TitleVerticalMargin: Dp = 8.dp

    val TitleVerticalMarginLarge: Dp = 7.dp

    val TitleIconSpacing: Dp = 4.dp

    val TitleIconSpacingLarge: Dp = 8.dp

    val TitleBadgeSpacing: Dp = 8.dp

    val IconPressRadius: Dp = 16.dp

    val WidgetMinHeightWhenTitleIsNotSmall: Dp = 28.dp

    val TextButtonMarginEnd: Dp = 4.dp

    val TextButtonMarginVertical: Dp = 6.dp

    val TextButtonPadding: PaddingValues = PaddingValues(
        horizontal = 12.dp,
        vertical = 4.dp,
    )

    val SingleIconMarginEnd: Dp = 8.dp

    val SingleIconPadding: PaddingValues = PaddingValues(horizontal = 8.dp, vertical = 4.dp)

    val TextWithIconSpacing: Dp = 4.dp

    val TextWithIconVerticalPadding: Dp = 4.dp

    /**
     * Built once and shared, so insideMargin returns the same PaddingValues instance on every call
     * for a given type.
     */
    private val insideMarginLarge = PaddingValues(
        start = PreferenceCategoryDefaults.TitleMarginStartLarge,
        end = PreferenceCategoryDefaults.WidgetFrameMarginEndLarge,
    )

    private val insideMarginSmall = PaddingValues(
        start = PreferenceCategoryDefaults.TitleMarginStartSmall,
        end = 0.dp,
    )

    /**
     * Large gives 32dp at the start and 16dp at the end; Small gives 16dp at the start and no end
     * margin, so with Small any space after the trailing widget has to come from the widget
     * itself.
     */
    fun insideMargin(
        marginStartType: PreferenceCategoryMarginStartType = PreferenceCategoryMarginStartType.Large,
    ): PaddingValues = when (marginStartType) {
        PreferenceCategoryMarginStartType.Large -> insideMarginLarge
        PreferenceCategoryMarginStartType.Small -> insideMarginSmall
    }

    /**
     * Grows with the type: Small 16dp, Medium 20dp, Large 22dp.
     */
    fun titleMinHeight(titleType: PreferenceCategoryTitleType): Dp = when (titleType) {
        PreferenceCategoryTitleType.Small -> PreferenceCategoryDefaults.TitleMinHeightSmall
        PreferenceCategoryTitleType.Medium -> PreferenceCategoryDefaults.TitleMinHeightMedium
        PreferenceCategoryTitleType.Large -> PreferenceCategoryDefaults.TitleMinHeightLarge
    }

    /**
     * Only Large uses the tighter 7dp; Small and Medium share 8dp.
     */
    fun titleVerticalMargin(titleType: PreferenceCategoryTitleType): Dp = when (titleType) {
        PreferenceCategoryTitleType.Large -> PreferenceCategoryDefaults.TitleVerticalMarginLarge
        else -> PreferenceCategoryDefaults.TitleVerticalMargin
    }

    /**
     * Large widens the gap between title and icon to 8dp; Small and Medium keep 4dp.
     */
    fun titleIconSpacing(titleType: PreferenceCategoryTitleType): Dp = when (titleType) {
        PreferenceCategoryTitleType.Large -> PreferenceCategoryDefaults.TitleIconSpacingLarge
        else -> PreferenceCategoryDefaults.TitleIconSpacing
    }

    @Composable
    fun titleTextStyle(titleType: PreferenceCategoryTitleType): TextStyle {
        val baseStyle = COUITheme.textStyles.bodyXS
        // Keyed on both the theme's base style and the type, so the copy is rebuilt when either
        // changes and is reused on other recompositions.
        return remember(baseStyle, titleType) {
            baseStyle.copy(
                fontSize = when (titleType) {
                    PreferenceCategoryTitleType.Small -> 12.sp
                    PreferenceCategoryTitleType.Medium -> 14.sp
                    PreferenceCategoryTitleType.Large -> 16.sp
                },
                fontWeight = FontWeight.Medium,
            )
        }
    }

    @Composable
    fun widgetTextStyle(titleType: PreferenceCategoryTitleType): TextStyle {
        val baseStyle = COUITheme.textStyles.bodyXS
        return remember(baseStyle, titleType) {
            baseStyle.copy(
                fontSize = if (titleType == PreferenceCategoryTitleType.Small) 12.sp else 14.sp,
                fontWeight = FontWeight.Medium,
            )
        }
    }

    fun widgetMinHeight(titleType: PreferenceCategoryTitleType): Dp {
        // For Small, 0dp sets no real floor in heightIn. Medium and Large widgets are at least
        // 28dp tall.
        return if (titleType == PreferenceCategoryTitleType.Small) 0.dp else PreferenceCategoryDefaults.WidgetMinHeightWhenTitleIsNotSmall
    }

    @Composable
    fun titleColor(
        titleType: PreferenceCategoryTitleType = PreferenceCategoryTitleType.Small,
        hasTitleIcon: Boolean = false,
    ): Color {
        // The secondary color is used only for a Small title with no icon. Adding an icon, or
        // using Medium or Large, switches to the primary label color.
        return if (titleType == PreferenceCategoryTitleType.Small && !hasTitleIcon) COUITheme.colorScheme.labelSecondary else COUITheme.colorScheme.labelPrimary
    }

    @Composable
    fun textButtonColor(): Color = COUITheme.colorScheme.primary

    @Composable
    fun textWithIconColor(clickable: Boolean): Color {
        // A non-clickable TextWithIcon uses the secondary label color, which marks it as inert
        // next to clickable ones.
        return if (clickable) COUITheme.colorScheme.labelPrimary else COUITheme.colorScheme.labelSecondary
    }

    @Composable
    fun iconTint(): Color = COUITheme.colorScheme.labelPrimary

    @Composable
    fun TitleIcon(
        imageVector: ImageVector,
        contentDescription: String?,
        modifier: Modifier = Modifier,
        onClick: (() -> Unit)? = null,
        tint: Color = PreferenceCategoryDefaults.iconTint(),
    ) {
        Icon(
            imageVector = imageVector,
            contentDescription = contentDescription,
            modifier = if (onClick == null) {
                modifier
            } else {
                // The clip comes before clickable, so the press indication stays inside the
                // CircleMaskShape built from IconPressRadius.
                modifier
                    .clip(CircleMaskShape(PreferenceCategoryDefaults.IconPressRadius))
                    .clickable(role = Role.Button, onClick = onClick)
            },
            tint = tint,
        )
    }

    @Composable
    fun TextButton(
        text: String,
        onClick: () -> Unit,
        modifier: Modifier = Modifier,
        color: Color = PreferenceCategoryDefaults.textButtonColor(),
    ) {
        // Reads the title type from the enclosing composition; it drives both the minimum height
        // and the text size below.
        val titleType = LocalPreferenceCategoryTitleType.current
        // Order matters. The end and vertical margins come before the clip and lie outside the
        // pressed pill. heightIn and the 12dp by 4dp inner padding come after clickable and so
        // belong to the pressed area. For a Medium title that area is at least 28dp tall.
        Box(
            modifier = modifier
                .padding(end = PreferenceCategoryDefaults.TextButtonMarginEnd)
                .padding(vertical = PreferenceCategoryDefaults.TextButtonMarginVertical)
                .clip(CircleShape)
                .clickable(role = Role.Button, onClick = onClick)
                .heightIn(min = PreferenceCategoryDefaults.widgetMinHeight(titleType))
                .padding(PreferenceCategoryDefaults.TextButtonPadding),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Uses widgetTextStyle, not titleTextStyle, so a Large header's button text is 14sp.
            Text(
                text = text,
                color = color,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 2,
                style = PreferenceCategoryDefaults.widgetTextStyle(titleType),
            )
        }
    }

    @Composable
    fun SingleIcon(
        imageVector: ImageVector,
        contentDescription: String?,
        modifier: Modifier = Modifier,
        onClick: (() -> Unit)? = null,
        tint: Color = PreferenceCategoryDefaults.iconTint(),
    ) {
        // Only the pressed area is clipped; the end margin stays outside it.
        val iconModifier = modifier
            .padding(end = PreferenceCategoryDefaults.SingleIconMarginEnd)
            .then(
                if (onClick == null) {
                    // Without a handler nothing is clipped or made clickable, but the inner
                    // SingleIconPadding below still applies. The icon's size is the same whether
                    // or not it is clickable.
                    Modifier
                } else {
                    Modifier
                        .clip(CircleMaskShape(PreferenceCategoryDefaults.IconPressRadius))
                        .clickable(role = Role.Button, onClick = onClick)
                },
            )
            .padding(PreferenceCategoryDefaults.SingleIconPadding)

        // Centers the icon inside the padded, and possibly clipped, box.
        Box(modifier = iconModifier, contentAlignment = Alignment.Center) {
            Icon(imageVector = imageVector, contentDescription = contentDescription, tint = tint)
        }
    }

    @Composable
    fun TextWithIcon(
        modifier: Modifier = Modifier,
        text: String? = null,
        icon: ImageVector? = null,
        iconContentDescription: String? = null,
        onClick: (() -> Unit)? = null,
        textColor: Color = PreferenceCategoryDefaults.textWithIconColor(clickable = onClick != null),
        iconTint: Color = PreferenceCategoryDefaults.iconTint(),
    ) {
        // Taken from the composition, like in TextButton, so both widgets size themselves the same
        // way for a given header.
        val titleType = LocalPreferenceCategoryTitleType.current

        // halfHeightEndMargin is applied before the clip, so its space stays outside the pressed
        // area. halfHeightHorizontalPadding comes after clickable and is part of it. The extra 4dp
        // vertical padding is added only when there is a handler.
        Row(
            modifier = modifier
                .halfHeightEndMargin(PreferenceCategoryDefaults.WidgetContentEndPadding)
                .then(if (onClick == null) Modifier else Modifier.clip(CircleShape).clickable(onClick = onClick))
                .halfHeightHorizontalPadding(PreferenceCategoryDefaults.WidgetContentEndPadding)
                .heightIn(min = PreferenceCategoryDefaults.widgetMinHeight(titleType))
                .padding(vertical = if (onClick != null) PreferenceCategoryDefaults.TextWithIconVerticalPadding else 0.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Null and empty text are treated alike: no Text is emitted.
            if (!text.isNullOrEmpty()) {
                // weight with fill = false lets the text shrink and ellipsize so the icon keeps
                // its room. Short text stays at its natural width.
                Text(
                    text = text,
                    modifier = Modifier.weight(1f, fill = false),
                    color = textColor,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = 2,
                    style = PreferenceCategoryDefaults.widgetTextStyle(titleType),
                )
            }

            if (icon != null) {
                // The 4dp spacer appears only when both text and icon are shown, so an icon on its
                // own has no leading gap.
                if (!text.isNullOrEmpty()) {
                    Spacer(Modifier.width(PreferenceCategoryDefaults.TextWithIconSpacing))
                }

                // The icon has no click handler of its own; clicks come from the Row, so text and
                // icon form one target.
                Icon(imageVector = icon, contentDescription = iconContentDescription, tint = iconTint)
            }
        }
    }
}
