package io.github.dortalor.coui.kmp.basic

/**
 * Where a [CameraTopMenuItem] sits in a [CameraTopMenu]: its [group] (0 start, 1 middle, 2 end)
 * and its [index] inside that group's capsule.
 */
internal data class TopMenuLocation(
    val group: Int,
    val index: Int,
    val item: CameraTopMenuItem,
)
