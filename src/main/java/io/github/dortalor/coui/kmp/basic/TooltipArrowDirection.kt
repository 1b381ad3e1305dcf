/*
 * Lists twelve tooltip arrow placements, each combining an edge or middle outline, a quarter-turn
 * rotation and a horizontal mirror. size gives the scaled bounding box and swaps width and height
 * for 90 and 270. path parses the matching path data from TooltipArrowGeometry and maps it through
 * one affine matrix so that it fills that same box at topLeft.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Matrix
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.graphics.vector.toPath

internal enum class TooltipArrowDirection(
    val edge: Boolean,
    val rotation: Int,
    val mirror: Boolean,
) {
    UpLeft(edge = true, rotation = 0, mirror = true),
    Up(edge = false, rotation = 0, mirror = false),
    UpRight(edge = true, rotation = 0, mirror = false),
    RightUp(edge = true, rotation = 90, mirror = true),
    Right(edge = false, rotation = 90, mirror = false),
    RightDown(edge = true, rotation = 90, mirror = false),
    DownRight(edge = true, rotation = 180, mirror = true),
    Down(edge = false, rotation = 180, mirror = false),
    DownLeft(edge = true, rotation = 180, mirror = false),
    LeftDown(edge = true, rotation = 270, mirror = true),
    Left(edge = false, rotation = 270, mirror = false),
    LeftUp(edge = true, rotation = 270, mirror = false);

    /**
     * Unscaled size of the chosen outline. Both size and path read it, so the drawn arrow fills
     * the reported box.
     */
    private val sourceSize: Size
        get() = if (edge) TooltipArrowGeometry.EdgeSize else TooltipArrowGeometry.MiddleSize

    /**
     * Up at density 2 gives 40 × 20.2 from the 20 × 10.1 middle size. Right at density 2 gives
     * 20.2 wide by 40 high.
     */
    fun size(density: Float): Size =
        if (rotation == 90 || rotation == 270) {
            Size(height = sourceSize.width * density, width = sourceSize.height * density)
        } else {
            Size(width = sourceSize.width * density, height = sourceSize.height * density)
        }

    fun path(density: Float, topLeft: Offset): Path {
        val nodes = if (edge) TooltipArrowGeometry.EdgePathData else TooltipArrowGeometry.MiddlePathData
        // A new Path is built from the path data on each call and is then transformed in place.
        val path = addPathNodes(nodes).toPath()
        val localWidth = sourceSize.width
        val localHeight = sourceSize.height
        // Mirroring negates the x scale, and the local-width shift keeps the flipped arrow between
        // 0 and width instead of left of the origin.
        val scaleX = if (mirror) -density else density
        val scaleY = density
        val mirrorOffset = if (mirror) localWidth else 0f

        // 按旋转角度与镜像组合出缩放、斜切与平移分量
        val saX: Float
        val kySkew: Float
        val kxSkew: Float
        val syY: Float
        val tX: Float
        val tY: Float
        // The matrix maps x' = saX·x + kxSkew·y + tX and y' = kySkew·x + syY·y + tY. Any rotation
        // other than 90, 180 or 270 takes the unrotated branch.
        when (rotation) {
            // Without mirror, (x, y) goes to (h·d − d·y, d·x), a quarter turn that fits the
            // swapped size box. With mirror, y' becomes w·d − d·x.
            90 -> {
                saX = 0f; kxSkew = -scaleY; kySkew = scaleX; syY = 0f; tX = localHeight * density; tY = mirrorOffset * density
            }
            180 -> {
                // Without mirror, both axes flip inside the w·d by h·d box. With mirror, saX
                // becomes +d and the x offset cancels, so only y flips.
                saX = -scaleX; kxSkew = 0f; kySkew = 0f; syY = -scaleY; tX = (localWidth - mirrorOffset) * density; tY = localHeight * density
            }
            270 -> {
                // Maps (x, y) to (d·y, w·d − d·x) without mirror. With mirror, y' = d·x.
                saX = 0f; kxSkew = scaleY; kySkew = -scaleX; syY = 0f; tX = 0f; tY = (localWidth - mirrorOffset) * density
            }
            else -> {
                saX = scaleX; kxSkew = 0f; kySkew = 0f; syY = scaleY; tX = mirrorOffset * density; tY = 0f
            }
        }

        val matrix = Matrix()
        matrix.values[Matrix.ScaleX] = saX
        matrix.values[Matrix.SkewX] = kxSkew
        // topLeft is added after the rotation terms, so it marks the corner of the arrow's scaled
        // box in the caller's coordinates.
        matrix.values[Matrix.TranslateX] = topLeft.x + tX
        matrix.values[Matrix.SkewY] = kySkew
        matrix.values[Matrix.ScaleY] = syY
        matrix.values[Matrix.TranslateY] = topLeft.y + tY
        path.transform(matrix)
        return path
    }
}
