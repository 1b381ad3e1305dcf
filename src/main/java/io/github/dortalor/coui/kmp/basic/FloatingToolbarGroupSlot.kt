package io.github.dortalor.coui.kmp.basic

/**
 * One toolbar group as laid out this frame: its [id] and [items], whether it is fading out after
 * being removed, and whether it has just been added.
 */
internal class FloatingToolbarGroupSlot(
    val id: Int,
    val items: List<FloatingToolbarItem>,
    val isRemoving: Boolean,
    val isEntering: Boolean,
)
