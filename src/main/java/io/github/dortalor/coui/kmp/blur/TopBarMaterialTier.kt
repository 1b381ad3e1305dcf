/*
 * Names the three material tiers that a top bar can use.
 */
package io.github.dortalor.coui.kmp.blur

enum class TopBarMaterialTier {
    Default,
    Immersive,
    DefaultBlur,
}
