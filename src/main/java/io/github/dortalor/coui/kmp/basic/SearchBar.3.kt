package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.BlurEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.Placeable
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import io.github.dortalor.coui.kmp.shader.RuntimeShader

private val SearchIconCenterInset = 20.dp

/**
 * Measures the child with the padding removed from both sides, then reports the padded width, so
 * the parent always sees child width plus twice the padding. A NaN padding selects the responsive
 * value. With 16 px, a 400 px max width gives the child 368 px.
 */
private fun Modifier.searchBarHorizontalPadding(
    paddingHorizontal: Dp,
    windowHeight: Float,
    capsuleInfo: SearchBarCapsuleInfo
): Modifier = layout { measurable, constraints ->
    val horizontalPaddingPx = if (!paddingHorizontal.value.isNaN()) {
        paddingHorizontal.roundToPx()
    } else {
        // Unbounded width gives no width to respond to, so 0.dp is passed in its place.
        val availableWidth = if (constraints.hasBoundedWidth) constraints.maxWidth.toDp() else 0.dp
        SearchBarDefaults.responsiveHorizontalPadding(availableWidth, windowHeight).roundToPx()
    }

    // Stored during measure so the capsule drawing code reads the same padding that was laid out.
    capsuleInfo.horizontalPaddingPx = horizontalPaddingPx

    val placeable = measurable.measure(
        constraints.offset(horizontal = -horizontalPaddingPx * 2)
    )

    layout(
        placeable.width + horizontalPaddingPx * 2,
        placeable.height
    ) {
        placeable.placeRelative(horizontalPaddingPx, 0)
    }
}

private fun drawNeckContent(
    capsuleInfo: SearchBarCapsuleInfo,
    geometry: SearchBarGeometry,
    iconExpand: SearchBarIconExpand?,
    neckProgress: Animatable<Float, AnimationVector1D>,
    capsuleMaxWidth: DpSize,
    neckShaders: List<RuntimeShader>,
    material: Boolean,
    drawRoundBorder: Boolean,
    drawContentScope: ContentDrawScope
) {
    // Converted with the draw scope's density so it matches the pixel rects used in drawing.
    val capsInsetPx = with(drawContentScope) {
        capsuleMaxWidth.height.toPx()
    }
    drawContentScope.drawSearchBarNeck(
        geometry = geometry,
        neckProgress = neckProgress.value,
        iconExpand = iconExpand,
        capsuleInfo = capsuleInfo,
        capsInsetPx = capsInsetPx,
        neckShaders = neckShaders,
        neckFilters = if (material) materialFilters(drawRoundBorder) else null
    )
    // The neck is drawn first so the content stays on top of it.
    drawContentScope.drawContent()
}

private fun Placeable.PlacementScope.placeOuterLayer(
    placeable: Placeable,
    reserveActionSlot: Boolean,
    geometry: SearchBarGeometry,
    constraintWidth: Int,
    outerWidth: Int,
    outerHeight: Int,
    neckProgress: Animatable<Float, AnimationVector1D>,
    capsuleInfo: SearchBarCapsuleInfo,
    outerEditingExpanded: MutableState<Boolean>
) {
    placeable.placeRelativeWithLayer(
        x = constraintWidth + (if (reserveActionSlot) geometry.actionSlotWidth else 0) - outerWidth - outerHeight,
        y = -outerHeight,
        zIndex = 0f
    ) {
        // State read inside the layer block, so neck progress changes only update the layer, not
        // placement.
        val t = neckProgress.value
        val startScale = if (outerEditingExpanded.value) {
            OuterToEditEndScale
        } else {
            OuterToNormalInitScale
        }
        // Goes from 1 at t = 0 to startScale at t = 1. With startScale 0.8 and t = 0.5, s = 0.9.
        val s = startScale + (1f - startScale) * (1f - t)
        scaleX = s
        scaleY = s
        alpha = (1f - t).coerceIn(0f, 1f)
        val blur = if (capsuleInfo.material) {
            t.coerceAtLeast(0f) * ActionBlurPx
        } else {
            0f
        }
        // A blur of zero or less clears the effect instead of applying a zero-radius blur.
        renderEffect = if (blur > 0f) BlurEffect(blur, blur, TileMode.Decal) else null
    }
}

private fun Placeable.PlacementScope.placeIconLayer(
    placeable: Placeable,
    constraintWidth: Int,
    iconWidth: Int,
    iconHeight: Int,
    iconExpand: SearchBarIconExpand?,
    neckProgress: Animatable<Float, AnimationVector1D>,
    capsuleInfo: SearchBarCapsuleInfo,
    capsInsetPx: Float,
    geometry: SearchBarGeometry
) {
    placeable.placeRelativeWithLayer(
        x = constraintWidth - iconWidth - iconHeight,
        y = -iconHeight,
        zIndex = 0f
    ) {
        if (iconExpand == null) {
            val frame = searchBarActionFrame(neckProgress.value, blurred = capsuleInfo.material)
            scaleX = frame.scale
            scaleY = frame.scale
            translationX = capsInsetPx * frame.translationPx
            alpha = frame.alpha
            val blur = frame.blurPx
            renderEffect = if (blur > 0f) BlurEffect(blur, blur, TileMode.Decal) else null
        } else {
            val progress = iconExpand.progress()
            val scale = iconExpandActionScale(progress)
            scaleX = scale
            scaleY = scale
            val startX = iconExpandActionStartX(geometry, iconExpand)
            // NaN means the source or row position is unknown, so no offset is applied. Otherwise
            // the offset shrinks to 0 as progress reaches 1.
            translationX = if (startX.isNaN()) 0f else startX * (1f - progress)
            alpha = iconExpandActionAlpha(progress)
            val blur = if (capsuleInfo.material) iconExpandActionBlurPx(progress) else 0f
            renderEffect = if (blur > 0f) BlurEffect(blur, blur, TileMode.Decal) else null
        }
    }
}

/**
 * Offset from the expand source centre to the search icon centre, which sits 20dp in from the
 * input's leading edge. Returns NaN if any input is unknown. With source 300, row 16, left 0 and
 * the inset at 40 px, the offset is 300 - 56 = 244.
 */
private fun Density.iconExpandCapsuleStartX(
    geometry: SearchBarGeometry,
    iconExpand: SearchBarIconExpand,
    layoutDirection: LayoutDirection
): Float {
    val sourceCenterX = iconExpand.sourceCenterX()
    val rowRootX = geometry.rowRootX
    val inputRect = geometry.inputRect
    if (sourceCenterX.isNaN() || rowRootX.isNaN() || inputRect.isEmpty) return Float.NaN

    val iconCenterInsetPx = SearchIconCenterInset.toPx()
    val localIconCenterX = if (layoutDirection == LayoutDirection.Rtl) {
        rowRootX + inputRect.right - iconCenterInsetPx
    } else {
        rowRootX + inputRect.left + iconCenterInsetPx
    }
    return sourceCenterX - localIconCenterX
}

private fun iconExpandActionStartX(
    geometry: SearchBarGeometry,
    iconExpand: SearchBarIconExpand
): Float {
    val sourceCenterX = iconExpand.sourceCenterX()
    val rowRootX = geometry.rowRootX
    val actionRect = geometry.actionRect
    if (sourceCenterX.isNaN() || rowRootX.isNaN() || actionRect.isEmpty) return Float.NaN

    // actionRect is row-local, so rowRootX shifts it into the same space as sourceCenterX before
    // subtracting.
    val localActionCenterX = rowRootX + actionRect.center.x
    return sourceCenterX - localActionCenterX
}

private fun DrawScope.drawSearchBarNeck(
    geometry: SearchBarGeometry,
    neckProgress: Float,
    iconExpand: SearchBarIconExpand?,
    capsuleInfo: SearchBarCapsuleInfo,
    capsInsetPx: Float,
    neckShaders: List<RuntimeShader>,
    neckFilters: List<Pair<Color, androidx.compose.ui.graphics.BlendMode>>?
) {
    // The neck is drawn only for the material style.
    if (!capsuleInfo.material) return

    val inputRect = geometry.inputRect
    val actionRect = geometry.actionRect
    if (inputRect.isEmpty || actionRect.isEmpty) return

    val neckTop = inputRect.top + capsInsetPx
    val neckBottom = inputRect.bottom - capsInsetPx
    val colliderRect: Rect
    val composerRect: Rect
    val composerAlpha: Float
    if (iconExpand == null) {
        // Nothing is drawn at either end of the animation, only strictly between 0 and 1.
        if (neckProgress <= 0f || neckProgress >= 1f) return

        colliderRect = Rect(inputRect.left, neckTop, inputRect.right, neckBottom)
        val frame = searchBarActionFrame(neckProgress, blurred = true)
        val direction = if (layoutDirection == LayoutDirection.Rtl) -1f else 1f
        // Translation is mirrored in RTL so the composer moves toward the leading side.
        composerRect = actionRect.scaledAround(frame.scale).translate(direction * frame.translationPx, 0f)
        composerAlpha = frame.alpha
    } else {
        val expand = iconExpand.progress()
        if (expand <= 0f || expand >= 1f) return

        val capsuleStartX = iconExpandCapsuleStartX(geometry, iconExpand, layoutDirection)
        val actionStartX = iconExpandActionStartX(geometry, iconExpand)
        if (capsuleStartX.isNaN() || actionStartX.isNaN()) return

        val fullWidth = inputRect.right - inputRect.left
        // The collapsed capsule is as wide as the neck is tall, and it widens to the full input
        // width as expand grows.
        val collapsedWidth = neckBottom - neckTop
        val width = iconExpandCapsuleWidth(collapsedWidth, fullWidth, expand)
        val startOffsetX = capsuleStartX * (1f - expand)
        // In RTL the right edge is the anchor and the capsule grows leftward. In LTR it grows
        // rightward from the left edge.
        colliderRect = if (layoutDirection == LayoutDirection.Rtl) {
            Rect(
                left = inputRect.right - width + startOffsetX,
                top = neckTop,
                right = inputRect.right + startOffsetX,
                bottom = neckBottom
            )
        } else {
            Rect(
                left = inputRect.left + startOffsetX,
                top = neckTop,
                right = inputRect.left + width + startOffsetX,
                bottom = neckBottom
            )
        }
        composerRect = actionRect.scaledAround(iconExpandActionScale(expand))
            .translate(actionStartX * (1f - expand), 0f)
        composerAlpha = iconExpandActionAlpha(expand)
    }

    SearchBarMetaballShader.drawNeck(
        drawScope = this,
        shaders = neckShaders,
        neckRect = colliderRect,
        searchFieldRect = composerRect,
        composerAlpha = composerAlpha,
        filters = neckFilters,
        fallbackColor = capsuleInfo.fallbackColor
    )
}

/**
 * Scales about the centre. A 100 px wide rect at scale 0.5 becomes 50 px wide with the same
 * centre.
 */
private fun Rect.scaledAround(scale: Float): Rect {
    val centerX = center.x
    val centerY = center.y
    val halfWidth = (right - left) / 2f * scale
    val halfHeight = (bottom - top) / 2f * scale
    return Rect(
        left = centerX - halfWidth,
        top = centerY - halfHeight,
        right = centerX + halfWidth,
        bottom = centerY + halfHeight
    )
}

private fun materialFilters(isDark: Boolean): List<Pair<Color, androidx.compose.ui.graphics.BlendMode>> {
    return if (isDark) {
        listOf(
            Color(0xCC262626) to androidx.compose.ui.graphics.BlendMode.SrcOver,
            Color(0xB37F7F7F) to androidx.compose.ui.graphics.BlendMode.Overlay
        )
    } else {
        listOf(
            Color(0x66333333) to androidx.compose.ui.graphics.BlendMode.ColorDodge,
            Color(0x99F5F5F5) to androidx.compose.ui.graphics.BlendMode.Luminosity
        )
    }
}
