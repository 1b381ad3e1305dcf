/*
 * Draws a button whose label cross-fades between two texts: it forwards every setting except the
 * text style to Button and stacks both labels centered in a Box. Each label's opacity comes from a
 * caller lambda read inside graphicsLayer, so a changing alpha can be applied when the layer is
 * drawn rather than by recomposing the texts.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import io.github.dortalor.coui.kmp.theme.COUITheme

@Composable
public fun TwoTextButton(
    startText: String,
    nextText: String,
    startTextAlpha: () -> Float,
    nextTextAlpha: () -> Float,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    pressScaleEnabled: Boolean = true,
    cornerRadius: Dp = ButtonDefaults.cornerRadius,
    minWidth: Dp = ButtonDefaults.minWidth,
    minHeight: Dp = ButtonDefaults.minHeight,
    colors: ButtonColors = ButtonDefaults.buttonColorsPrimary(),
    insideMargin: PaddingValues = ButtonDefaults.insideMargin,
    textStyle: TextStyle = COUITheme.textStyles.buttonL,
    material: ButtonMaterial = ButtonMaterial.Auto,
    materialBackdrop: Boolean = true,
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        pressScaleEnabled = pressScaleEnabled,
        cornerRadius = cornerRadius,
        minWidth = minWidth,
        minHeight = minHeight,
        colors = colors,
        insideMargin = insideMargin,
        material = material,
        materialBackdrop = materialBackdrop,
        content = {
            val resolvedTextStyle = buttonLabelStyle(textStyle)
            Box(
                modifier = Modifier.clearAndSetSemantics {
                    // clearAndSetSemantics hides both Text children, so accessibility gets one
                    // label: the more opaque text, with ties going to startText (0.4 vs 0.6 gives
                    // nextText; 0.5 vs 0.5 gives startText).
                    contentDescription = if (startTextAlpha() >= nextTextAlpha()) startText else nextText
                },
                contentAlignment = Alignment.Center,
            ) {
                // Both labels share one style and ellipsize to a single line; the Box takes the
                // larger label's size, so the button does not resize as they swap.
                Text(
                    text = startText,
                    modifier = Modifier.graphicsLayer {
                        // Clamps the caller's value, so 1.3 draws as 1 and -0.2 as 0.
                        alpha = startTextAlpha().coerceIn(0f, 1f)
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = resolvedTextStyle,
                )
                // Declared second, so it draws over startText where both are visible.
                Text(
                    text = nextText,
                    modifier = Modifier.graphicsLayer {
                        alpha = nextTextAlpha().coerceIn(0f, 1f)
                    },
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = resolvedTextStyle,
                )
            }
        },
    )
}
