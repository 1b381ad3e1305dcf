/*
 * Shows a centered app-info block made of an optional icon, the app name and the version text.
 * AppInfoVersion keeps a remembered flag for the copy popup. A long press on the version sets that
 * flag, but only when both copyText and onCopyClick are given. The flag then shows
 * AppInfoCopyPopup, which is placed through AboveAnchorPositionProvider. Tapping the popup runs
 * onCopyClick and clears the flag, and a dismiss request only clears it.
 */
package io.github.dortalor.coui.kmp.preference

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties

import io.github.dortalor.coui.kmp.basic.Text
import io.github.dortalor.coui.kmp.theme.COUITheme

/**
 * 元素：应用信息 - 应用图标、应用名与版本号
 *
 * @param appName 应用名。
 * @param appVersion 应用版本号。
 * @param modifier 应用信息预设槽位的 Modifier。
 * @param icon 应用图标内容。
 * @param iconCornerRadius 应用图标圆角。
 * @param copyText 长按版本号后可复制的文本。
 * @param onCopyClick 确认复制的回调；为空时不弹出复制提示。
 * @param colors 应用信息预设的颜色配置。
 */
@Composable
fun AppInfoPreference(
    appName: String,
    appVersion: String,
    modifier: Modifier = Modifier,
    icon: @Composable (() -> Unit)? = null,
    iconCornerRadius: Dp = AppInfoPreferenceDefaults.iconCornerRadius,
    copyText: String? = null,
    onCopyClick: (() -> Unit)? = null,
    colors: AppInfoPreferenceColors = AppInfoPreferenceDefaults.appInfoPreferenceColors()
) {
    // Fills the width and centers every child horizontally; the bottom margin is padding inside
    // the caller's modifier chain.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(bottom = AppInfoPreferenceDefaults.bottomMargin),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (icon != null) {
            // The shape is used only to clip the icon box, so icon content drawn past the fixed
            // icon size is cut to the rounded square.
            val iconShape = RoundedCornerShape(iconCornerRadius)
            Box(
                modifier = Modifier.Companion
                    .padding(top = AppInfoPreferenceDefaults.iconTopMargin)
                    .size(AppInfoPreferenceDefaults.iconSize)
                    .clip(iconShape)
                    .semantics(mergeDescendants = false) {
                        // Screen readers get the app name for the icon box; mergeDescendants =
                        // false does not fold the icon's child semantics into this node.
                        this.contentDescription = appName
                    },
                contentAlignment = Alignment.Companion.Center
            ) {
                icon()
            }
        }
        Text(
            text = appName,
            modifier = Modifier.Companion.padding(
                top = if (icon != null) AppInfoPreferenceDefaults.nameTopMargin else {
                    // Without an icon the name takes the icon's top margin, so the block starts at
                    // the same top offset either way.
                    AppInfoPreferenceDefaults.iconTopMargin
                }
            ),
            style = COUITheme.textStyles.headlineM,
            color = colors.nameColor,
            textAlign = TextAlign.Companion.Center
        )
        AppInfoVersion(
            appVersion = appVersion,
            copyText = copyText,
            onCopyClick = onCopyClick,
            colors = colors
        )
    }
}

@Composable
private fun AppInfoVersion(
    appVersion: String,
    copyText: String?,
    onCopyClick: (() -> Unit)?,
    colors: AppInfoPreferenceColors
) {
    // Lives in this composable, so each version text has its own popup state, and it survives
    // recomposition.
    val showCopyPopup = remember { mutableStateOf(false) }
    // The long-press lambda reads haptic.value when it runs, so it uses the current haptic
    // feedback instance.
    val haptic = rememberUpdatedState(LocalHapticFeedback.current)

    Box(
        modifier = Modifier.Companion.padding(top = AppInfoPreferenceDefaults.versionTopMargin),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            text = appVersion,
            modifier = if (copyText != null && onCopyClick != null) {
                // The tap handler is empty because only the long press does anything; null
                // indication means the text shows no press feedback.
                Modifier.Companion.combinedClickable(
                    interactionSource = null,
                    indication = null,
                    onClick = { },
                    onLongClick = {
                        haptic.value.performHapticFeedback(HapticFeedbackType.LongPress)
                        showCopyPopup.value = true
                    }
                )
            } else {
                // Without both copyText and onCopyClick the version text takes no input.
                Modifier.Companion
            },
            style = COUITheme.textStyles.bodyXS,
            color = colors.versionColor
        )
        // The flag alone is not enough. If either argument becomes null while the flag is set, the
        // popup is hidden and the flag stays true.
        if (showCopyPopup.value && copyText != null && onCopyClick != null) {
            AppInfoCopyPopup(
                copyText = copyText,
                colors = colors,
                onCopy = {
                    onCopyClick()
                    showCopyPopup.value = false
                },
                onDismissRequest = { showCopyPopup.value = false }
            )
        }
    }
}

@Composable
private fun AppInfoCopyPopup(
    copyText: String,
    colors: AppInfoPreferenceColors,
    onCopy: () -> Unit,
    onDismissRequest: () -> Unit
) {
    val density = LocalDensity.current
    // Example: a 10dp margin minus a 2dp elevation is 8dp, which is 16px at density 2. The
    // elevation is taken off because the popup box below pads itself by that amount on every side.
    val verticalOffsetPx = with(density) {
        (AppInfoPreferenceDefaults.copyPopupMarginBottom -
                AppInfoPreferenceDefaults.copyPopupShadowElevation).roundToPx()
    }
    // Keyed on the pixel offset, so the provider is rebuilt only when density changes that value.
    val positionProvider = remember(verticalOffsetPx) {
        AboveAnchorPositionProvider(verticalOffsetPx)
    }
    // focusable = true lets the popup take focus, which Compose needs before a back press can
    // reach onDismissRequest.
    Popup(
        popupPositionProvider = positionProvider,
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(focusable = true)
    ) {
        // Modifier order matters here. The outer padding makes room for the shadow inside the
        // popup bounds. The clip comes before the background and clickable, so the fill and the
        // press ripple stay in the rounded shape. The minimum size counts the inner horizontal
        // padding.
        Box(
            modifier = Modifier.Companion
                .padding(AppInfoPreferenceDefaults.copyPopupShadowElevation)
                .shadow(
                    elevation = AppInfoPreferenceDefaults.copyPopupShadowElevation,
                    shape = RoundedCornerShape(AppInfoPreferenceDefaults.copyPopupCornerRadius)
                )
                .clip(RoundedCornerShape(AppInfoPreferenceDefaults.copyPopupCornerRadius))
                .background(colors.copyPopupColor)
                .clickable(role = Role.Button, onClick = onCopy)
                .defaultMinSize(
                    minWidth = AppInfoPreferenceDefaults.copyPopupMinWidth,
                    minHeight = AppInfoPreferenceDefaults.copyPopupMinHeight
                )
                .padding(horizontal = AppInfoPreferenceDefaults.copyPopupHorizontalPadding),
            contentAlignment = Alignment.Center
        ) {
            // The text is limited to one line, so long copy text does not grow the popup's height.
            Text(
                text = copyText,
                color = colors.copyPopupContentColor,
                maxLines = 1,
                style = COUITheme.textStyles.bodyM
            )
        }
    }
}
