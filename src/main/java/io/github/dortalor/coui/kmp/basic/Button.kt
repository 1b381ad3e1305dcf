/*
 * Builds clickable button composables that draw a squircle container, optionally painted by a
 * backdrop material effect, with animated hover and press tint overlays. Button turns a
 * ButtonMaterial choice into a ContentButtonMaterialType and hands everything to CouiButton, which
 * owns all drawing, input and state. TextButton and DescTextButton convert TextButtonColors into
 * ButtonColors and pass one or two labels into Button. buttonLabelStyle rescales label sizes so
 * that the text follows a scale chosen by COUIFontScale instead of the raw system font scale.
 * Press state merges the touch-motion state with the interaction source, and two animators feed a
 * draw-time overlay.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Indication
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.effect.COUIMaterialEffect
import io.github.dortalor.coui.kmp.effect.ContentButtonMaterialType
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.effect.LocalMaterialBackdrop
import io.github.dortalor.coui.kmp.effect.TouchMotionState
import io.github.dortalor.coui.kmp.effect.couiFocusStroke
import io.github.dortalor.coui.kmp.effect.couiTouchMotion
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.squircle.SquircleShape
import io.github.dortalor.coui.kmp.squircle.squircleSurface
import io.github.dortalor.coui.kmp.theme.COUIFontScale
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.LocalContentColor
import io.github.dortalor.coui.kmp.utils.StateLayerAnimator

/**
 * The material type is resolved during composition by toContentType, which reads composition
 * locals, so a change to the theme or to the effect-enabled local can switch the button between
 * the effect and fallback paths.
 */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    pressScaleEnabled: Boolean = true,
    cornerRadius: Dp = ButtonDefaults.cornerRadius,
    minWidth: Dp = ButtonDefaults.minWidth,
    minHeight: Dp = ButtonDefaults.minHeight,
    colors: ButtonColors = ButtonDefaults.buttonColors(),
    insideMargin: PaddingValues = ButtonDefaults.insideMargin,
    material: ButtonMaterial = ButtonMaterial.Auto,
    materialBackdrop: Boolean = LocalCOUIMaterialEffectEnabled.current,
    interactionSource: MutableInteractionSource? = null,
    indication: Indication? = null,
    content: @Composable RowScope.() -> Unit
) {
    // materialBackdrop defaults to the current LocalCOUIMaterialEffectEnabled value at the call
    // site and reaches CouiButton as backdropEnabled.
    CouiButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        pressScaleEnabled = pressScaleEnabled,
        cornerRadius = cornerRadius,
        minWidth = minWidth,
        minHeight = minHeight,
        colors = colors,
        materialType = material.toContentType(colors),
        insideMargin = insideMargin,
        backdropEnabled = materialBackdrop,
        interactionSource = interactionSource,
        indication = indication,
        content = content
    )
}

/**
 * A null materialType turns off both the backdrop spec and the content-button effect modifier,
 * leaving only the plain surface fill and the overlay tints.
 */
@Composable
fun CouiButton(
    onClick: () -> Unit,
    colors: ButtonColors,
    materialType: ContentButtonMaterialType?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    pressScaleEnabled: Boolean = true,
    cornerRadius: Dp = ButtonDefaults.cornerRadius,
    minWidth: Dp = ButtonDefaults.minWidth,
    minHeight: Dp = ButtonDefaults.minHeight,
    insideMargin: PaddingValues = ButtonDefaults.insideMargin,
    backdropEnabled: Boolean = true,
    interactionSource: MutableInteractionSource? = null,
    indication: Indication? = null,
    content: @Composable RowScope.() -> Unit
) {
    // A caller-supplied source lets outside code observe this button's interactions; otherwise the
    // remembered source survives recomposition so the collected press and hover states persist.
    val effectiveInteractionSource = interactionSource ?: remember { MutableInteractionSource() }
    // Applied to the inner Row rather than the Box, so the minimum size and inside margin wrap the
    // content while the Box passes its own minimum constraints down.
    val contentPadding = remember(minWidth, minHeight, insideMargin) {
        Modifier
            .defaultMinSize(minWidth = minWidth, minHeight = minHeight)
            .padding(insideMargin)
    }
    val contentColor = if (enabled) colors.contentColor else colors.disabledContentColor
    val containerColor = if (enabled) colors.color else colors.disabledColor

    // Checked once per composition instance; when it is false, useEffect is false even with a
    // material type, so the transparent press fallback is used instead.
    val supportRuntimeShader = remember { isRuntimeShaderSupported() }
    val useEffect = materialType != null && supportRuntimeShader

    val touchMotionState = remember { TouchMotionState() }
    val interactionPressed by effectiveInteractionSource.collectIsPressedAsState()
    // Either source counts as pressed, so a press reported only by the touch-motion state still
    // drives the tint.
    val isPressed = touchMotionState.touching || interactionPressed

    // Non-Material-Effect fallback: use a state-layer scrim overlay to give pressed feedback.
    // Keep pressLayer driven only by touch/press interaction. Hovering should not trigger press color.
    val pressLayer = remember { StateLayerAnimator() }
    // The fallback runs only for enabled buttons without the shader effect.
    val useTransparentPressFallback = enabled && !useEffect
    // Keyed on both values, so any change restarts the block and cancels the running animation
    // before the new target is applied.
    LaunchedEffect(useTransparentPressFallback, isPressed) {
        if (!useTransparentPressFallback) {
            // Snapping clears any leftover tint immediately when the button is disabled or
            // switches to the effect path.
            pressLayer.snapTo(0f)
        } else if (isPressed) {
            pressLayer.animateTo(1f)
        } else {
            // Release goes through fadeOut with the progress constant rather than animateTo(0f).
            pressLayer.fadeOut(PressedTintMinVisibleProgress)
        }
    }

    val interactionHovered by effectiveInteractionSource.collectIsHoveredAsState()
    val hoverLayer = remember { StateLayerAnimator() }
    // Hover tint does not depend on the material effect; disabling the button snaps it to zero
    // instead of animating.
    LaunchedEffect(enabled, interactionHovered) {
        if (!enabled) {
            hoverLayer.snapTo(0f)
        } else {
            hoverLayer.animateTo(if (interactionHovered) 1f else 0f)
        }
    }
    val isDark = COUITheme.colorScheme.isDark
    val pressColor = COUITheme.colorScheme.press
    val hoverColor = COUITheme.colorScheme.hover
    // Keyed only on the two colors; the animator values are read inside the draw block rather than
    // during composition, so the same modifier instance stays in use while they animate.
    val overlayModifier = remember(pressColor, hoverColor) {
        Modifier.drawBehind {
            val hoverAlpha = hoverLayer.value
            // Hover is painted first and press over it, each as a full-bounds rect, with alpha
            // clamped to 0..1 in case an animation overshoots.
            if (hoverAlpha > 0f) {
                drawRect(
                    color = hoverColor,
                    alpha = hoverAlpha.coerceIn(0f, 1f)
                )
            }
            val pressAlpha = pressLayer.value
            if (pressAlpha > 0f) {
                drawRect(
                    color = pressColor,
                    alpha = pressAlpha.coerceIn(0f, 1f)
                )
            }
        }
    }

    // Dp.Unspecified selects a capsule, full corner radius with CapsuleWeight; any other value
    // uses that radius with the Large weight. The same choice is repeated for the surface modifier
    // below, so both must change together.
    val shapeType = remember(cornerRadius) {
        if (cornerRadius == Dp.Unspecified) {
            SquircleShape(
                cornerRadius = COUIRoundCorner.Full,
                weight = COUIRoundCorner.CapsuleWeight
            )
        } else {
            SquircleShape(
                cornerRadius = cornerRadius,
                weight = COUIRoundCorner.Large.Weight
            )
        }
    }

    val provider = LocalMaterialBackdrop.current
    // A spec exists only when the shader effect is usable, backdropEnabled is true, a backdrop
    // provider is present and a material type was given; the fill passed is colors.color even when
    // the button is disabled.
    val materialSpec = if (useEffect && backdropEnabled && provider != null && materialType != null) materialType.backdropSpec(
        isDark = isDark,
        enabled = enabled,
        fill = colors.color
    ) else null

    // Remembered per provider, spec and shape so the backdrop modifier is not rebuilt on each
    // recomposition.
    val backdropModifier = if (provider != null && materialSpec != null) {
        remember(provider, materialSpec, shapeType) {
            provider.materialBackdrop(materialSpec, shapeType)
        }
    } else Modifier

    // When material effect is enabled, the container is rendered by the backdrop effect; keep the fill transparent.
    val surfaceColor = if (materialSpec != null) Color.Transparent else containerColor
    // Mirrors the shape choice in shapeType so the painted fill matches the shape used by the
    // focus stroke and the backdrop.
    val surfaceModifier = if (cornerRadius == Dp.Unspecified) {
        Modifier.squircleSurface(
            color = surfaceColor,
            cornerRadius = COUIRoundCorner.Full,
            weight = COUIRoundCorner.CapsuleWeight
        )
    } else {
        Modifier.squircleSurface(
            color = surfaceColor,
            cornerRadius = cornerRadius,
            weight = COUIRoundCorner.Large.Weight
        )
    }

    // Order matters: later draw modifiers in the chain paint over earlier ones, so the overlay
    // tint lands above the surface fill and backdrop and beneath the Row content.
    val baseModifier = modifier
        .semantics { role = Role.Button }
        .couiTouchMotion(
            effectiveInteractionSource,
            enabled,
            pressScaleEnabled,
            state = touchMotionState
        )
        .couiFocusStroke(
            interactionSource = effectiveInteractionSource,
            shape = shapeType,
            enabled = enabled,
        )
        .then(surfaceModifier)
        .then(backdropModifier)
        .then(overlayModifier)

    // Applied whenever a material type is set, even when runtime shaders are unsupported or the
    // backdrop is off.
    val effectModifier = if (materialType != null) {
        with(COUIMaterialEffect) {
            Modifier.contentButtonMaterial(
                type = materialType,
                enabled = enabled,
                cornerRadius = cornerRadius
            )
        }
    } else Modifier

    // Text inside the content reads LocalContentColor, so labels switch between the enabled and
    // disabled content colors without being passed a color.
    CompositionLocalProvider(LocalContentColor provides contentColor) {
        // clickable comes last and shares the same interaction source, so the press, hover and
        // focus states collected above come from this click handling; indication defaults to null,
        // leaving only the custom overlays.
        Box(
            modifier = baseModifier
                .then(effectModifier)
                .clickable(
                    interactionSource = effectiveInteractionSource,
                    indication = indication,
                    enabled = enabled,
                    onClick = onClick
                ),
            propagateMinConstraints = true,
            contentAlignment = Alignment.TopStart,
        ) {
            // Content is centred horizontally and vertically within the padded minimum area.
            Row(
                Modifier.then(contentPadding),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
                content = content,
            )
        }
    }
}

/**
 * Wraps Button with a single ellipsized text label whose size goes through buttonLabelStyle at the
 * default level.
 */
@Composable
fun TextButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    pressScaleEnabled: Boolean = true,
    cornerRadius: Dp = ButtonDefaults.cornerRadius,
    minWidth: Dp = ButtonDefaults.minWidth,
    minHeight: Dp = ButtonDefaults.minHeight,
    colors: TextButtonColors = ButtonDefaults.textButtonColors(),
    insideMargin: PaddingValues = ButtonDefaults.insideMargin,
    textStyle: TextStyle = COUITheme.textStyles.buttonL,
    maxLines: Int = 1,
    material: ButtonMaterial = ButtonMaterial.Auto,
    materialBackdrop: Boolean = LocalCOUIMaterialEffectEnabled.current,
    interactionSource: MutableInteractionSource? = null,
    indication: Indication? = null,
) {
    // Text colors become content colors; keeping colors.color unchanged matters because Auto
    // material picks its type by comparing that value to the scheme colors.
    val backgroundColors = remember(colors) {
        ButtonColors(
            color = colors.color,
            disabledColor = colors.disabledColor,
            contentColor = colors.textColor,
            disabledContentColor = colors.disabledTextColor,
        )
    }
    Button(
        modifier = modifier,
        onClick = onClick,
        material = material,
        enabled = enabled,
        pressScaleEnabled = pressScaleEnabled,
        cornerRadius = cornerRadius,
        minWidth = minWidth,
        minHeight = minHeight,
        insideMargin = insideMargin,
        colors = backgroundColors,
        materialBackdrop = materialBackdrop,
        interactionSource = interactionSource,
        indication = indication,
    ) {
        Text(
            text,
            overflow = TextOverflow.Ellipsis,
            maxLines = maxLines,
            style = buttonLabelStyle(textStyle),
        )
    }
}

/**
 * Stacks a title and a description, each limited to one line, and raises the minimum height at
 * large font scales; this variant has no indication parameter, so Button's null default applies.
 */
@Composable
fun DescTextButton(
    text: String,
    descText: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    pressScaleEnabled: Boolean = true,
    cornerRadius: Dp = ButtonDefaults.cornerRadius,
    minWidth: Dp = ButtonDefaults.minWidthDesc,
    minHeight: Dp = ButtonDefaults.minHeight,
    colors: TextButtonColors = ButtonDefaults.textButtonColors(),
    insideMargin: PaddingValues = ButtonDefaults.insideMarginDesc,
    material: ButtonMaterial = ButtonMaterial.Auto,
    materialBackdrop: Boolean = LocalCOUIMaterialEffectEnabled.current,
    interactionSource: MutableInteractionSource? = null,
) {
    val backgroundColors = remember(colors) {
        ButtonColors(
            color = colors.color,
            disabledColor = colors.disabledColor,
            contentColor = colors.textColor,
            disabledContentColor = colors.disabledTextColor,
        )
    }
    // Level 2 is passed to COUIFontScale for both labels instead of buttonLabelStyle's default of
    // 4.
    val titleStyle = buttonLabelStyle(ButtonDefaults.textStyleDesc(), level = 2)
    val descStyle = buttonLabelStyle(ButtonDefaults.textStyleDescSub(), level = 2)
    Button(
        modifier = modifier,
        onClick = onClick,
        material = material,
        enabled = enabled,
        pressScaleEnabled = pressScaleEnabled,
        cornerRadius = cornerRadius,
        minWidth = minWidth,
        minHeight = if (LocalDensity.current.fontScale < DescG2FontScale) {
            minHeight
        } else {
            minHeight * DescG2FontScale
        },
        insideMargin = insideMargin,
        colors = backgroundColors,
        materialBackdrop = materialBackdrop,
        interactionSource = interactionSource,
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                text,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = titleStyle,
            )
            Text(
                descText,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = descStyle
            )
        }
    }
}

/**
 * Explicit choices map directly and None gives null. Auto gives null when the effect local is off
 * or the fill is fully transparent; otherwise a fill equal to scheme.primary gives Primary, one
 * equal to scheme.transparentButton gives Transparent, and any other fill gives Secondary.
 */
@Composable
private fun ButtonMaterial.toContentType(colors: ButtonColors): ContentButtonMaterialType? {
    return when (this) {
        ButtonMaterial.None -> null
        ButtonMaterial.Primary -> ContentButtonMaterialType.Primary
        ButtonMaterial.Secondary -> ContentButtonMaterialType.Secondary
        ButtonMaterial.Transparent -> ContentButtonMaterialType.Transparent
        ButtonMaterial.Auto -> {
            val scheme = COUITheme.colorScheme
            val useEffect = LocalCOUIMaterialEffectEnabled.current
            if (!useEffect || colors.color.alpha == 0f) {
                null
            } else {
                when (colors.color) {
                    scheme.primary -> ContentButtonMaterialType.Primary
                    scheme.transparentButton -> ContentButtonMaterialType.Transparent
                    else -> ContentButtonMaterialType.Secondary
                }
            }
        }
    }
}

/**
 * Scales sp sizes by target/raw so the rendered size follows the target scale. If
 * suitableFontScale returned 1.15 for a raw 1.3, the relative factor is about 0.885, turning 16.sp
 * into about 14.15.sp, which renders as about 18.4 px-equivalents instead of 20.8.
 */
@Composable
fun buttonLabelStyle(style: TextStyle, level: Int = 4): TextStyle {
    val density = LocalDensity.current
    val rawFontScale = density.fontScale
    // A non-positive scale returns the style unchanged, which also keeps the division below from
    // dividing by zero.
    if (rawFontScale <= 0f) return style

    val targetFontScale = COUIFontScale.suitableFontScale(rawFontScale, level)
    val relativeFontScale = targetFontScale / rawFontScale
    // An exact factor of 1 skips building a copy of the style.
    if (relativeFontScale == 1f) return style

    return style.copy(
        fontSize = if (style.fontSize.isSp) {
            style.fontSize * relativeFontScale
        } else {
            style.fontSize
        },
        lineHeight = if (style.lineHeight.isSp) {
            style.lineHeight * relativeFontScale
        } else {
            style.lineHeight
        },
    )
}

/**
 * Serves both as the font-scale threshold at which DescTextButton grows and as the factor applied
 * to its minimum height.
 */
private const val DescG2FontScale = 1.15f

/**
 * Progress passed to the press layer's fadeOut when a press ends.
 */
private const val PressedTintMinVisibleProgress = 0.7f
