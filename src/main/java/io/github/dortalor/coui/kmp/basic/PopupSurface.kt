/*
 * Builds a popup panel's background. When blur is requested and a provider exists, a blur modifier
 * replaces the solid colour; otherwise the colour and the caller's modifier are used as given.
 * Both results are remembered across recompositions.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape

import io.github.dortalor.coui.kmp.effect.LocalPopupMaterialBlur
import io.github.dortalor.coui.kmp.theme.COUITheme

@Composable
fun rememberPopupSurface(materialBlur: Boolean, backgroundColor: Color,
    materialEffect: Boolean, backgroundModifier: Modifier = Modifier
): PopupSurface {
    // Blur is only looked up when requested, and a missing provider falls back to the solid
    // colour.
    val blurProvider = if (materialBlur) LocalPopupMaterialBlur.current else null
    val isDark = COUITheme.colorScheme.isDark

    // The blur spec depends on isDark, so it is rebuilt only when the provider or the theme
    // darkness changes.
    val blurModifier: Modifier? = remember(blurProvider, isDark) {
        blurProvider?.materialBlur(spec = ListPopupDefaults.materialBlurSpec(isDark), shape = RectangleShape)
    }

    return remember(blurModifier, backgroundColor, backgroundModifier, materialEffect) {
        // With blur present, the colour becomes transparent and the blur modifier is chained
        // before backgroundModifier.
        PopupSurface(backgroundColor.takeIf { blurModifier == null } ?: Color.Transparent,
            backgroundModifier.takeIf { blurModifier == null } ?: blurModifier!!.then(backgroundModifier),
            materialEffect, blurred = blurModifier != null)
    }
}

/**
 * How a popup panel draws its background: [color] (transparent when [blurred]), the
 * [backgroundModifier] that carries the blur, and whether the material effect is on.
 */
@Immutable
data class PopupSurface(
    val color: Color,
    val backgroundModifier: Modifier,
    val materialEffect: Boolean,
    val blurred: Boolean,
)
