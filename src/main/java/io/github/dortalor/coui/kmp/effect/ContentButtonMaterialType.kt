/*
 * Maps each capsule content button material to a spotlight type, an optional backdrop spec and a
 * stroke preset, chosen from whether the theme is dark and whether the control is enabled.
 * backdropSpec builds the Primary spec fresh on each call from the caller's fill color. It returns
 * shared companion specs for Secondary and Transparent, and null for the drawable variants. stroke
 * picks one ShadowEdgePresets entry for each combination. The two methods share no state and can
 * be called in any order.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color

/**
 * Material types for capsule content buttons/cards.
 *
 * The first three entries provide a backdrop spec; the drawable variants
 * have no backdrop spec and only supply stroke parameters.
 */
enum class ContentButtonMaterialType(
    val spotLight: SpotLightType,
    val drawable: Boolean = false,
) {
    Primary(SpotLightType.OpaqueMedium1),
    Secondary(SpotLightType.OpaqueMedium2),
    Transparent(SpotLightType.TransparentMedium1),
    /**
     * drawable is true for exactly these last three entries, the same ones for which backdropSpec
     * returns null.
     */
    DrawablePrimary(SpotLightType.OpaqueMedium1, drawable = true),
    DrawableSecondary(SpotLightType.OpaqueMedium2, drawable = true),
    DrawableTransparent(SpotLightType.TransparentMedium1, drawable = true);

    private companion object {
        /**
         * PrimaryBlurRadiusPx is used only by the Primary spec; ContentBlurRadiusPx is shared by
         * all three companion specs below.
         */
        val PrimaryBlurRadiusPx = 10f
        val ContentBlurRadiusPx = 25f

        /**
         * These specs are created once and returned as-is, so every caller receives the same
         * instances.
         */
        val SecondaryBackdropLight = MaterialBackdropSpec(
            ContentBlurRadiusPx,
            Color(0xCCFFFFFF),
            BlendMode.SrcOver,
            Color(0x00FFFFFF),
            BlendMode.SrcOver,
        )
        val SecondaryBackdropDark = MaterialBackdropSpec(
            ContentBlurRadiusPx,
            Color(0x33FFFFFF),
            BlendMode.SrcOver,
            Color(0x00FFFFFF),
            BlendMode.SrcOver,
        )
        val TransparentBackdrop = MaterialBackdropSpec(
            ContentBlurRadiusPx,
            Color(0x3F333333),
            BlendMode.Overlay,
            Color(0x3FFFFFFF),
            BlendMode.Luminosity,
        )
    }

    fun backdropSpec(
        isDark: Boolean,
        enabled: Boolean,
        fill: Color,
    ): MaterialBackdropSpec? = when (this) {
        // Primary is rebuilt on each call because its fill comes from the caller; only the alpha
        // of that fill is replaced.
        Primary -> {
            val darkTint = Color(0x19FFFFFF)
            val lightTint = Color(0x00FFFFFF)
            MaterialBackdropSpec(
                PrimaryBlurRadiusPx,
                fill.copy(alpha = if (enabled) {
                    // The alpha is a fraction of 255: enabled and dark gives 230/255 ≈ 0.902,
                    // enabled and light gives 229/255 ≈ 0.898, and disabled gives 77/255 ≈ 0.302.
                    if (isDark) 230f / 255f else 229f / 255f
                } else {
                    77f / 255f
                }),
                BlendMode.SrcOver,
                if (enabled) {
                    if (isDark) darkTint else lightTint
                } else {
                    // When disabled, the same overlay tint is used whatever the value of isDark.
                    Color(0x19FFFFFF)
                },
                BlendMode.Overlay,
            )
        }
        Secondary -> if (isDark) SecondaryBackdropDark else SecondaryBackdropLight
        Transparent -> TransparentBackdrop
        // Null means no backdrop, so callers must handle the missing spec for these types.
        DrawablePrimary,
        DrawableSecondary,
        DrawableTransparent -> null
    }

    fun stroke(isDark: Boolean, enabled: Boolean): StrokeEffectParams = when (this) {
        // The branch order matters: the first branch catches enabled and dark, so the second is
        // enabled and light, the third is disabled and dark, and else is disabled and light.
        Primary -> when {
            enabled && isDark -> ShadowEdgePresets.contentCapsule1Dark
            enabled -> ShadowEdgePresets.contentCapsule1Light
            isDark -> ShadowEdgePresets.contentCapsule1DisabledDark
            else -> ShadowEdgePresets.contentCapsule1DisabledLight
        }
        Secondary -> when {
            enabled && isDark -> ShadowEdgePresets.contentCapsule2Dark
            enabled -> ShadowEdgePresets.contentCapsule2Light
            isDark -> ShadowEdgePresets.contentCapsule2DisabledDark
            else -> ShadowEdgePresets.contentCapsule2DisabledLight
        }
        // Transparent ignores isDark and switches only on enabled.
        Transparent -> if (enabled) {
            ShadowEdgePresets.contentCapsule3
        } else {
            ShadowEdgePresets.contentCapsule3Disabled
        }
        DrawablePrimary -> when {
            enabled && isDark -> ShadowEdgePresets.contentCapsule4Dark
            enabled -> ShadowEdgePresets.contentCapsule4Light
            isDark -> ShadowEdgePresets.contentCapsule4DisabledDark
            else -> ShadowEdgePresets.contentCapsule4DisabledLight
        }
        DrawableSecondary -> when {
            enabled && isDark -> ShadowEdgePresets.contentCapsule5Dark
            enabled -> ShadowEdgePresets.contentCapsule5Light
            isDark -> ShadowEdgePresets.contentCapsule5DisabledDark
            else -> ShadowEdgePresets.contentCapsule5DisabledLight
        }
        DrawableTransparent -> when {
            enabled && isDark -> ShadowEdgePresets.contentCapsule6Dark
            enabled -> ShadowEdgePresets.contentCapsule6Light
            isDark -> ShadowEdgePresets.contentCapsule6DisabledDark
            else -> ShadowEdgePresets.contentCapsule6DisabledLight
        }
    }
}
