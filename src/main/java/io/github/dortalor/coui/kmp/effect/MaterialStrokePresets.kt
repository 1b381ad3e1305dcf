/*
 * Defines fixed MaterialStrokeParams presets as light and dark pairs for three surfaces: dialog,
 * sheet and popup. All six share panelEdge, fadeInPara1 0, fadeOutPara1 1 and rectLinePara2 0.
 * Within each pair the light variant uses a 4 dp weight and the larger cornerRadiusFraction and
 * rectLinePara1, while the dark variant uses 2 dp. Dialogs take the capsule shadow; sheets and
 * popups take the panel shadow.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.ui.unit.dp

/**
 * Material stroke presets.
 */
internal object MaterialStrokePresets {

    /**
     * Of the three pairs, this one has the widest light-to-dark gap in rectLinePara1: 0.4 here
     * against 0.03 in DialogDark.
     */
    val DialogLight: MaterialStrokeParams = MaterialStrokeParams(
        edge = ShadowEdgePresets.panelEdge,
        shadow = ShadowEdgePresets.capsuleShadow,
        weight = 4f.dp,
        cornerRadiusFraction = 0.6f,
        fadeInPara1 = 0f,
        fadeOutPara1 = 1f,
        rectLinePara1 = 0.4f,
        rectLinePara2 = 0f,
    )

    val DialogDark: MaterialStrokeParams = MaterialStrokeParams(
        edge = ShadowEdgePresets.panelEdge,
        shadow = ShadowEdgePresets.capsuleShadow,
        weight = 2f.dp,
        cornerRadiusFraction = 0.3f,
        fadeInPara1 = 0f,
        fadeOutPara1 = 1f,
        rectLinePara1 = 0.03f,
        rectLinePara2 = 0f,
    )

    val sheetLight: MaterialStrokeParams = MaterialStrokeParams(
        edge = ShadowEdgePresets.panelEdge,
        shadow = ShadowEdgePresets.panelShadow,
        weight = 4f.dp,
        cornerRadiusFraction = 0.8f,
        fadeInPara1 = 0f,
        fadeOutPara1 = 1f,
        rectLinePara1 = 0.4f,
        rectLinePara2 = 0f,
    )

    /**
     * Has the lowest cornerRadiusFraction of the six presets, at 0.15.
     */
    val sheetDark: MaterialStrokeParams = MaterialStrokeParams(
        edge = ShadowEdgePresets.panelEdge,
        shadow = ShadowEdgePresets.panelShadow,
        weight = 2f.dp,
        cornerRadiusFraction = 0.15f,
        fadeInPara1 = 0f,
        fadeOutPara1 = 1f,
        rectLinePara1 = 0.1f,
        rectLinePara2 = 0f,
    )

    /**
     * Has the highest cornerRadiusFraction and rectLinePara1 of the six presets, both 0.9.
     */
    val popupLight: MaterialStrokeParams = MaterialStrokeParams(
        edge = ShadowEdgePresets.panelEdge,
        shadow = ShadowEdgePresets.panelShadow,
        weight = 4f.dp,
        cornerRadiusFraction = 0.9f,
        fadeInPara1 = 0f,
        fadeOutPara1 = 1f,
        rectLinePara1 = 0.9f,
        rectLinePara2 = 0f,
    )

    val popupDark: MaterialStrokeParams = MaterialStrokeParams(
        edge = ShadowEdgePresets.panelEdge,
        shadow = ShadowEdgePresets.panelShadow,
        weight = 2f.dp,
        cornerRadiusFraction = 0.4f,
        fadeInPara1 = 0f,
        fadeOutPara1 = 1f,
        rectLinePara1 = 0.1f,
        rectLinePara2 = 0f,
    )

    /**
     * Corner weight preset.
     */
    val cornerWeight: Float = 3f
}
