/*
 * Extinguishes exactly one of two popup spotlights, picked by a flag.
 */
package io.github.dortalor.coui.kmp.layout

import io.github.dortalor.coui.kmp.basic.PopupSpotLight

internal fun extinguishSpotLight(
    subRequested: Boolean,
    mainSpotLight: PopupSpotLight,
    subSpotLight: PopupSpotLight,
) {
    // When subRequested is true the main spotlight is extinguished; otherwise the sub spotlight
    // is.
    if (subRequested) mainSpotLight.extinguish()
    else subSpotLight.extinguish()
}
