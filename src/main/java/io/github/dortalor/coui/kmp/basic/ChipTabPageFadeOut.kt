/*
 * Fades the previous chip tab page to transparent, skipping the animation if it is already
 * invisible, then removes it from pages.
 */
package io.github.dortalor.coui.kmp.basic

private suspend fun chipTabPageFadeOut(
    previous: ChipTabContentPage,
    pages: MutableList<ChipTabContentPage>,
) {
    if (previous.alpha.value > 0f) {
        previous.alpha.animateTo(0f, ChipTabPageFadeOutSpring)
    }
    pages.remove(previous)
}
