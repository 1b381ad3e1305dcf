package io.github.dortalor.coui.kmp.squircle

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.graphics.Path
import io.github.dortalor.coui.kmp.squircle.internal.SoftCapsule
import io.github.dortalor.coui.kmp.squircle.internal.SuperellipseCorner

/**
 * Builds the superellipse contour of a `width` x `height` rectangle with uniform [cornerRadius],
 * into this path.
 *
 * The rect spans `[0, width] x [0, height]`.
 *
 * @param weight contour control passed to [SuperellipseCorner.resolveWeight].
 * @param squircleEnabled when false, a plain rounded rectangle is added instead.
 */
fun Path.addSquircleRect(
    width: Float,
    height: Float,
    cornerRadius: Float,
    weight: Float = SquircleDefaults.weight,
    squircleEnabled: Boolean = true,
) {
    // The contour spans (0, 0) to (width, height); for example 96f, 36f, 10f gives a 96 x 36
    // outline with 10-unit corners before clamping.
    appendSquircleRect(
        0f, 0f, width, height,
        cornerRadius, cornerRadius, cornerRadius, cornerRadius,
        weight, squircleEnabled,
    )
}

/** [rect]-local variant of [addSquircleRect] for a uniform [cornerRadius]. */
fun Path.addSquircleRect(
    rect: Rect,
    cornerRadius: Float,
    weight: Float = SquircleDefaults.weight,
    squircleEnabled: Boolean = true,
) {
    appendSquircleRect(
        rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top,
        cornerRadius, cornerRadius, cornerRadius, cornerRadius,
        weight, squircleEnabled,
    )
}

/** [rect]-local variant with independent per-corner radii. */
fun Path.addSquircleRect(
    rect: Rect,
    topLeft: Float,
    topRight: Float,
    bottomRight: Float,
    bottomLeft: Float,
    weight: Float = SquircleDefaults.weight,
    squircleEnabled: Boolean = true,
) {
    appendSquircleRect(
        rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top,
        topLeft, topRight, bottomRight, bottomLeft,
        weight, squircleEnabled,
    )
}

@Suppress("LongParameterList")
private fun Path.appendSquircleRect(
    left: Float,
    top: Float,
    width: Float,
    height: Float,
    topLeft: Float,
    topRight: Float,
    bottomRight: Float,
    bottomLeft: Float,
    weight: Float,
    squircleEnabled: Boolean,
) {
    // Empty or negative sizes, such as a Rect whose right lies left of its left, add nothing and
    // leave the path unchanged.
    if (width <= 0f || height <= 0f) return
    val right = left + width
    val bottom = top + height

    val tl = SuperellipseCorner.effectiveRadius(topLeft, width, height)
    val tr = SuperellipseCorner.effectiveRadius(topRight, width, height)
    val br = SuperellipseCorner.effectiveRadius(bottomRight, width, height)
    val bl = SuperellipseCorner.effectiveRadius(bottomLeft, width, height)

    // No corner left: plain rectangle.
    if (tl <= 0f && tr <= 0f && br <= 0f && bl <= 0f) {
        // Radii that are all at or below zero after clamping give a sharp rectangle, whatever
        // squircleEnabled says.
        addRect(Rect(left, top, right, bottom))
        return
    }

    // Squircle disabled: standard rounded rectangle.
    if (!squircleEnabled) {
        // This uses the same clamped radii as the superellipse corners.
        addRoundRect(
            RoundRect(
                left, top, right, bottom,
                CornerRadius(tl), CornerRadius(tr), CornerRadius(br), CornerRadius(bl),
            ),
        )
        return
    }

    // A fully rounded shape with a low weight and enough size uses the soft capsule contour;
    // everything else gets superellipse corners.
    val fullyRounded = SoftCapsule.isFullyRounded(topLeft, topRight, bottomRight, bottomLeft, width, height)
    val w = SuperellipseCorner.resolveWeight(weight, fullyRounded)
    // The soft capsule needs a resolved weight below 2, a fully rounded shape and a short side of
    // at least 4 units. It draws from the whole width and height and ignores the per-corner radii.
    if (!(w < 2f && fullyRounded && kotlin.math.min(width, height) * 0.5f >= 2f)) {
        val quarter = SuperellipseCorner.unitQuarter(w)
        // Clockwise: top edge -> TR corner -> right edge -> BR corner -> bottom edge
        // -> BL corner -> left edge -> TL corner.
        moveTo(left + tl, top)
        lineTo(right - tr, top)
        // The mapping sends unit (0, 1) to (right - tr, top), where the top edge ends, and (1, 0)
        // to (right, top + tr), where the right edge starts. A zero radius skips the corner
        // because the lineTo already reaches that point.
        if (tr > 0f) appendCorner(quarter, right - tr, top + tr, 0f, -1f, 1f, 0f, tr)
        lineTo(right, bottom - br)
        if (br > 0f) appendCorner(quarter, right - br, bottom - br, 1f, 0f, 0f, 1f, br)
        lineTo(left + bl, bottom)
        if (bl > 0f) appendCorner(quarter, left + bl, bottom - bl, 0f, 1f, -1f, 0f, bl)
        lineTo(left, top + tl)
        if (tl > 0f) appendCorner(quarter, left + tl, top + tl, -1f, 0f, 0f, -1f, tl)
        // The TL corner's (1, 0) point maps to (left + tl, top), the start point, so close() only
        // seals the subpath.
        close()
    } else {
        SoftCapsule.appendContour(this, left, top, width, height, SoftCapsule.capsuleMix(w))
    }
}

/**
 * Appends one superellipse corner sector to the current clockwise contour.
 *
 * [cx] and [cy] are the corner center; [vx], [vy] is the direction the `(1, 0)` quarter unit
 * point maps to and [ux], [uy] the direction for `(0, 1)`, and [radius] is the effective corner
 * radius. The quarter holds cubic segments as groups of six floats (two controls and an end point).
 */
private fun Path.appendCorner(
    quarter: FloatArray,
    cx: Float,
    cy: Float,
    ux: Float,
    uy: Float,
    vx: Float,
    vy: Float,
    radius: Float,
) {
    // Each step reads six floats, so the quarter's size must be a multiple of six; any other size
    // runs past the end of the array.
    var i = 0
    while (i < quarter.size) {
        val qx1 = quarter[i]
        val qy1 = quarter[i + 1]
        val qx2 = quarter[i + 2]
        val qy2 = quarter[i + 3]
        val qx3 = quarter[i + 4]
        val qy3 = quarter[i + 5]
        cubicTo(
            cornerX(cx, radius, ux, vx, qx1, qy1), cornerY(cy, radius, uy, vy, qx1, qy1),
            cornerX(cx, radius, ux, vx, qx2, qy2), cornerY(cy, radius, uy, vy, qx2, qy2),
            cornerX(cx, radius, ux, vx, qx3, qy3), cornerY(cy, radius, uy, vy, qx3, qy3),
        )
        i += 6
    }
}

/** `cx + radius * (qx * vx + qy * ux)` — the unit point re-projected onto the corner's local axes. */
private fun cornerX(cx: Float, radius: Float, ux: Float, vx: Float, qx: Float, qy: Float): Float =
    cx + radius * (qx * vx + qy * ux)

/** `cy + radius * (qx * vy + qy * uy)` — companion of [cornerX]. */
private fun cornerY(cy: Float, radius: Float, uy: Float, vy: Float, qx: Float, qy: Float): Float =
    cy + radius * (qx * vy + qy * uy)
