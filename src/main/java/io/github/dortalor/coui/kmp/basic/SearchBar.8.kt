package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import io.github.dortalor.coui.kmp.effect.COUIMaterialEffect
import io.github.dortalor.coui.kmp.effect.LocalCOUIMaterialEffectEnabled
import io.github.dortalor.coui.kmp.squircle.SquircleShape
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.theme.COUIFontScale
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner

/**
 * Float alpha applied to the action text.
 */
private val LocalSearchBarActionTextAlpha = staticCompositionLocalOf<(() -> Float)?> { null }

/**
 * True when the action button is laid out inside a capsule, so [CancelButton] must
 * not apply its own background.
 */
private val LocalSearchBarActionInCapsule = staticCompositionLocalOf { false }

/**
 * Reports whether the search bar is currently animating between states.
 */
private val LocalSearchBarStateAnimating = staticCompositionLocalOf<(() -> Boolean)?> { null }


@Composable
fun CancelButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    text: String = "Cancel",
    enabled: Boolean = true,
    material: Boolean = LocalCOUIMaterialEffectEnabled.current,
    colors: SearchBarColors = SearchBarDefaults.searchBarColors()
) {
    // Lets the click lambda call the newest onClick without rebuilding the clickable modifier on
    // every recomposition.
    val currentOnClick by rememberUpdatedState(onClick)
    // Shared between the material panel and clickable, so presses reach both.
    val interactionSource = remember { MutableInteractionSource() }
    val actionTextAlpha = LocalSearchBarActionTextAlpha.current
    val iconExpand = LocalSearchBarIconExpand.current
    val isStateAnimating = LocalSearchBarStateAnimating.current
    val actionInCapsule = LocalSearchBarActionInCapsule.current
    val textColor = if (enabled) colors.cancelTextColor else colors.disabledCancelTextColor
    
    // Built once per composition, so the shape is not reallocated on recomposition.
    val buttonShape = if (isSquircleEnabled()) { 
        remember { SquircleShape(COUIRoundCorner.full, COUIRoundCorner.capsuleWeight) } 
    } else { 
        CircleShape 
    }

    // Ripple is dropped exactly when the material panel branch below draws the button, since that
    // panel and the click share one interaction source.
    val rippleIndication = if (material && !actionInCapsule) null else LocalIndication.current

    Box(
        modifier = modifier
            .widthIn(max = SearchBarDefaults.cancelMaxWidth)
            .then(
                when {
                    // Inside a capsule the button adds no background and no fixed height of its
                    // own.
                    actionInCapsule -> Modifier
                    material -> {
                        // Returns true whenever the button is disabled. Otherwise it is true only
                        // when the icon-expand state reports itself as not interactive, and false
                        // when there is no icon-expand state. The keys rebuild the lambda only
                        // when those inputs change.
                        val buttonInteractive = remember(iconExpand, enabled) {
                            {
                                if (!enabled) true
                                else iconExpand?.interactive?.invoke()?.not() == true
                            }
                        }
                        // Returns true when the icon-expand gate is closed. With no gate it is
                        // treated as open, and the result is true only while the bar reports a
                        // state animation. A missing animation provider counts as not animating.
                        val buttonTouchMotionEnabled = remember(iconExpand, isStateAnimating) {
                            {
                                val gateOpen = iconExpand?.touchMotionEnabled?.invoke() ?: true
                                if (!gateOpen) true
                                else isStateAnimating?.invoke() == true
                            }
                        }
                        with(COUIMaterialEffect) {
                            Modifier.materialPanel(
                                interactionSource = interactionSource,
                                corner = COUIRoundCorner.full,
                                enabled = enabled,
                                interactive = buttonInteractive,
                                touchMotionEnabled = buttonTouchMotionEnabled
                            )
                        }
                    }
                    else -> Modifier.background(color = colors.backgroundColor, shape = buttonShape)
                }
            )
            .then(if (!actionInCapsule) Modifier.height(SearchBarDefaults.cancelHeight) else Modifier)
            .clickable(
                interactionSource = interactionSource,
                indication = rippleIndication,
                enabled = enabled,
                role = Role.Button,
                onClick = { currentOnClick() }
            )
            .then(
                if (actionInCapsule) Modifier.padding(SearchBarDefaults.nonInstantCancelPadding)
                else Modifier.padding(horizontal = SearchBarDefaults.cancelPaddingHorizontal)
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            modifier = if (actionTextAlpha != null) {
                // The alpha is read in the layer block, so changes redraw the layer instead of
                // recomposing the text.
                Modifier.graphicsLayer { alpha = actionTextAlpha() }
            } else Modifier,
            color = textColor,
            fontSize = COUIFontScale.cappedFontSize(SearchBarDefaults.cancelFontSize, 2),
            fontWeight = FontWeight.Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }

}
