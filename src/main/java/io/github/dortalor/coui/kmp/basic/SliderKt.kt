/*
 * Draws a slider track on one Canvas, layered in order: background track, filled segment,
 * key-point dots, thumb, then glitter and spotlight effects. Value, thumb scale and track growth
 * come in as provider lambdas and are read inside the draw lambda on every frame. The value's
 * fraction of valueRange places the thumb on a track inset at both ends, and that same geometry
 * places the fill, the dots and the effects. Glitter and spotlight are drawn only when effects is
 * non-null, and the glass thumb appears only when its texture alpha is positive.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.util.lerp
import io.github.dortalor.coui.kmp.effect.SpotLightShader
import io.github.dortalor.coui.kmp.effect.SpotLightType
import io.github.dortalor.coui.kmp.shader.asBrush
import io.github.dortalor.coui.kmp.squircle.addSquircleRect
import io.github.dortalor.coui.kmp.squircle.drawSquircleRect
import io.github.dortalor.coui.kmp.squircle.isSquircleEnabled
import io.github.dortalor.coui.kmp.theme.COUIRoundCorner
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.ClosedFloatingPointRange

/**
 * percent is not coerced, so a value outside valueRange maps outside 0..1 and moves the thumb past
 * the track ends; stepFractions are expected in the same 0..1 space.
 */
@Composable
internal fun SliderTrack(
    backgroundColor: Color,
    foregroundColor: Color,
    thumbColor: Color,
    thumbShadowColor: Color,
    keyPointColor: Color,
    keyPointForegroundColor: Color,
    valueProvider: () -> Float,
    valueRange: ClosedFloatingPointRange<Float>,
    trackGrowProvider: () -> Float,
    enabled: Boolean,
    showKeyPoints: Boolean,
    stepFractions: FloatArray,
    thumbScaleProvider: () -> Float,
    reverseDirection: Boolean,
    startFromMiddle: Boolean,
    modifier: Modifier = Modifier,
    effects: SliderTrackEffects? = null
) {
    // Read during composition and captured by the draw lambda, so the background, the fill, the
    // glitter and the spotlight clip path all share one squircle setting.
    val isSquircle = isSquircleEnabled()

    Canvas(modifier = modifier) {
        // Animated and value-changing values are read per frame inside the draw lambda.
        val width = this.size.width
        val height = this.size.height
        // Calling the providers here, in the draw phase, means a change they read from snapshot
        // state triggers a redraw rather than recomposition.
        val value = valueProvider()
        val thumbScale = thumbScaleProvider()

        // For example, with valueRange 0..10 and value 2.5, percent is 0.25.
        val trackGrow = trackGrowProvider()
        // Calculate the percentage based on valueRange
        val percent = (value - valueRange.start) / (valueRange.endInclusive - valueRange.start)

        // Thickness of the background track, enlarged while the track grows.
        val grownThickness = lerp(height, TrackEnlargeScale * height, trackGrow)

        // Both track ends are inset by TrackCapInsetRatio of the track height.
        val trackStart = height * TrackCapInsetRatio
        // Coerced so a canvas narrower than both insets gives a zero-length track rather than a
        // negative one.
        val trackLength = (width - trackStart * 2f).coerceAtLeast(0f)

        // Thumb position on the track
        val thumbX = trackStart + (if (reverseDirection) 1f - percent else percent) * trackLength
        // Half the canvas height; it is reused as the fill's corner radius and as the padding
        // added past each end of the fill and the glitter.
        val thumbY = height / 2f
        val grownRadius = grownThickness / 2f
        // The background is centred on thumbY and reaches grownRadius past each track end, so
        // growth enlarges it evenly around the centre line.
        val backgroundTopLeft = Offset(trackStart - grownRadius, thumbY - grownRadius)
        val backgroundSize = Size(trackLength + grownThickness, grownThickness)
        drawSquircleRect(
            color = backgroundColor,
            cornerRadius = grownRadius,
            topLeft = backgroundTopLeft,
            size = backgroundSize,
            weight = COUIRoundCorner.UnspecifiedWeight,
            squircleEnabled = isSquircle
        )

        // Draw foreground (active) track from the fill start up to the thumb.
        val fillStart = if (startFromMiddle) trackStart + trackLength / 2f else
            if (reverseDirection) width - trackStart else trackStart
        // min and max let the fill run either way from fillStart. For example, with trackStart 10,
        // trackLength 100, startFromMiddle and percent 0.3, thumbX is 40 and fillStart is 60, so
        // the segment spans 40 − thumbY to 60 + thumbY.
        val segmentLeft = min(fillStart, thumbX) - thumbY
        val segmentRight = max(fillStart, thumbX) + thumbY
        // Uses the plain height, not grownThickness, so the fill does not grow with the
        // background.
        val foregroundSize = Size((segmentRight - segmentLeft).coerceAtLeast(0f), height)
        drawSquircleRect(
            color = foregroundColor,
            cornerRadius = thumbY,
            topLeft = Offset(segmentLeft, thumbY - thumbY),
            size = foregroundSize,
            weight = COUIRoundCorner.UnspecifiedWeight,
            squircleEnabled = isSquircle
        )

        val thumbCenter = Offset(thumbX, thumbY)
        // ThumbRadiusRatio times height, multiplied by the animated scale.
        val thumbRadius = thumbScale * (ThumbRadiusRatio * height)

        // 2. Draw Key Points (Dots)
        if (showKeyPoints && stepFractions.isNotEmpty()) {
            // Converted with the canvas density once, before the loop.
            val keyPointRadiusPx = SliderDefaults.KeyPointRadius.toPx()

            // Fractions are mirrored under reverseDirection, matching how thumbX is mirrored.
            stepFractions.forEach { pointFraction ->
                val finalFraction = if (reverseDirection) 1f - pointFraction else pointFraction

                // Pixel position of the key point on the track
                val cx = trackStart + finalFraction * trackLength
                val cy = thumbY

                // Hide the key point when it lies entirely inside the thumb.
                val isOverlapping = (cx - keyPointRadiusPx) >= (thumbX - thumbRadius) && (cx + keyPointRadiusPx) <= (thumbX + thumbRadius)

                // A dot is hidden only when its horizontal extent lies wholly within the thumb's;
                // a dot partly covered is still drawn.
                if (!isOverlapping) {
                    // Subtracting the thumbY padding back out tests whether the dot lies between
                    // fillStart and thumbX.
                    val pointColor = if (cx >= segmentLeft + thumbY &&
                        cx <= segmentRight - thumbY) {
                        keyPointForegroundColor
                    } else {
                        keyPointColor
                    }
                    drawCircle(
                        color = pointColor,
                        radius = keyPointRadiusPx,
                        center = Offset(cx, cy)
                    )
                }
            }
        }

        // 3. Draw the glass thumb while the texture effect is visible, otherwise the thumb with shadow.
        val previewAlpha =
            if (effects != null && effects.glass) effects.motion.texture.value else 0f
        // previewAlpha is positive only when effects is non-null, so the !! below holds.
        if (previewAlpha > 0f) {
            drawGlassThumb(
                center = thumbCenter,
                radius = thumbRadius,
                textureAlpha = previewAlpha,
                solidAlpha = effects!!.motion.solidThumb.value
            )
        } else {
            drawThumbWithShadow(thumbCenter, thumbRadius, thumbColor, thumbShadowColor, enabled)
        }

        // Glitter sweep over the filled track; its gradient direction depends on
        // reverseDirection and glitterAtMinimum.
        if (effects == null) return@Canvas
        // The raw glitter animation value is mapped through sliderGlitterAlpha before use.
        val glitter = sliderGlitterAlpha(effects.motion.glitter.value)
        // Skipped when the fill has zero width.
        if (glitter > 0f && foregroundSize.width > 0f) {
            // Exclusive-or: reverseDirection true with glitterAtMinimum true gives false, the
            // unreversed palette.
            val reversed = reverseDirection != effects.motion.glitterAtMinimum
            val center = trackStart + trackLength / 2f
            // When filling from the middle, the gradient starts at the centre if unreversed and
            // ends there if reversed; otherwise it spans the whole track plus cap padding.
            val gStart = if (startFromMiddle && !reversed) center - thumbY else trackStart - thumbY
            val gEnd = if (startFromMiddle && reversed) center + thumbY else width - trackStart + thumbY
            // Drawn over the same rectangle as the fill, so the glitter covers only the filled
            // part.
            drawSquircleRect(
                brush = Brush.horizontalGradient(
                    if (reversed) GlitterColorsReversed else GlitterColors,
                    gStart,
                    gEnd
                ),
                cornerRadius = thumbY,
                topLeft = Offset(segmentLeft, thumbY - thumbY),
                size = foregroundSize,
                weight = COUIRoundCorner.UnspecifiedWeight,
                alpha = glitter,
                squircleEnabled = isSquircle
            )
        }

        // SpotLight: drawn with the runtime shader, clipped to the background track.
        val spotLightShader = effects.spotLightShader
        // The spotlight is skipped when its progress is 0 or no shader is supplied.
        val spotAlpha = effects.motion.spotLight.progress.value
        if (spotLightShader != null && spotAlpha > 0f) {
            val spotPoint = effects.motion.spotLight.position.value
            // spotPoint is in the container's coordinates; y is shifted by half the height
            // difference to land in this canvas.
            val spotShaderTopPadding = (effects.containerHeight - height) / 2f

            // Uniforms are set on the shared shader every frame before it is wrapped as a brush.
            SpotLightShader.setUniforms(
                spotLightShader,
                x = spotPoint.x,
                y = spotPoint.y - spotShaderTopPadding,
                radius = SpotLightShader.radius(
                    visibility = spotAlpha,
                    extinguishing = effects.motion.spotLight.extinguishing
                ),
                alpha = spotAlpha * SpotLightType.OpaqueMedium1.endIntensity(effects.isDark)
            )
            // The clip follows the grown background shape, so the spotlight never spills outside
            // the track.
            val clipPath = Path().apply {
                addSquircleRect(
                    Rect(backgroundTopLeft, backgroundSize),
                    cornerRadius = grownRadius,
                    weight = COUIRoundCorner.UnspecifiedWeight,
                    squircleEnabled = isSquircle
                )
            }
            // Intersect keeps only the part of the rectangle inside the squircle, trimming its
            // square corners.
            clipPath(clipPath, ClipOp.Intersect) {
                drawRect(
                    brush = spotLightShader.asBrush(),
                    topLeft = backgroundTopLeft,
                    size = backgroundSize,
                    blendMode = SpotLightType.OpaqueMedium1.blendMode(effects.isDark)
                )
            }
        }
    }
}
