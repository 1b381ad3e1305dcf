/*
 * Builds layered material surface modifiers. materialPanel chains touch motion, a drop shadow and
 * a pointer handler that drives a spotlight. Its cached draw step, clipped to a rounded rect,
 * paints an optional base color, then a blend-mode filter pair or the bar color, then the
 * spotlight and a hover mask, and finally the unclipped edge brushes and the content.
 * contentButtonMaterial draws the same spotlight and edge layers for a button type, but returns
 * the modifier unchanged when runtime shaders are unsupported. Shader uniforms are set inside
 * drawWithCache, so they are recomputed for a new size, while spotlight and hover values are read
 * on every draw pass.
 */
package io.github.dortalor.coui.kmp.effect

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.draw.dropShadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.isSupported
import androidx.compose.ui.graphics.shadow.Shadow
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asBrush
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.utils.layerOverflow
import kotlin.math.abs
import kotlinx.coroutines.launch

/**
 * Material 效果离屏合成时所用底色的提供者。
 *
 * 未提供时为 null。
 */
val LocalMaterialOffscreenBase = staticCompositionLocalOf<(() -> Color)?> { null }

object COUIMaterialEffect {

    /**
     * The same shadow is passed to dropShadow and read by shadowOverflow, so the overflow reported
     * to callers matches the shadow that is drawn.
     */
    private val MaterialShadow = Shadow(
        radius = 16.dp,
        color = Color.Black,
        offset = DpOffset(x = 0.dp, y = 3.2.dp),
        alpha = 0.11764706f
    )

    /**
     * The filter pairs are used only when ColorDodge and Luminosity are both supported. The light
     * pair is drawn with ColorDodge then Luminosity, and the dark pair with SrcOver then Overlay.
     */
    private val FilterLight1 = Color(0x66333333)
    private val FilterLight2 = Color(0x99F5F5F5)
    private val FilterDark1 = Color(0xCC262626)
    private val FilterDark2 = Color(0xB37F7F7F)
    /**
     * The hover masks are drawn over the filters and spotlight at the animated hover alpha; the
     * dark-theme mask is chosen when colorScheme.isDark is true.
     */
    internal val HoverMaskLight = Color(0x14000000)
    internal val HoverMaskDark = Color(0x26FFFFFF)

    /**
     * 聚合材质。
     *
     * [touchMotionSuppressed] 交给触控动效，用于抑制整体触控动效；[spotLightSuppressed] 返回 `true` 时不点亮高光。
     */
    @Composable
    fun Modifier.materialPanel(
        interactionSource: MutableInteractionSource,
        cornerRadius: Dp = 20.dp,
        enabled: Boolean = LocalCOUIMaterialEffectEnabled.current,
        motionEnabled: Boolean = true,
        spotLightSuppressed: () -> Boolean = { false },
        touchMotionSuppressed: (() -> Boolean)? = null,
    ): Modifier {
        // When disabled, the modifier is returned unchanged: it adds no touch motion, shadow,
        // pointer handler or drawn layers.
        if (!enabled) return this
        // Held through rememberUpdatedState, so the long-lived pointerInput(Unit) handler always
        // calls the latest lambda instead of the one captured at first composition.
        val currentSpotLightSuppressed by rememberUpdatedState(spotLightSuppressed)
        val isDark = COUITheme.colorScheme.isDark
        val barColor = COUITheme.colorScheme.bar
        val isHovered by interactionSource.collectIsHoveredAsState()
        // The provider is read during composition but invoked only at draw time. A null provider,
        // or a Color.Unspecified result, skips the base fill.
        val calculateFinalColor = LocalMaterialOffscreenBase.current
        val hoverOverlayAlpha = remember { Animatable(0f) }
        // Hover fades to 1 only while the panel is hovered and motion is enabled; turning motion
        // off fades out a mask that is already showing.
        LaunchedEffect(isHovered, motionEnabled) {
            hoverOverlayAlpha.animateTo(
                targetValue = if (isHovered && motionEnabled) 1f else 0f,
                animationSpec = spring(dampingRatio = 1f, stiffness = 438.65f)
            )
        }
        // Created once. The value is null when runtime shaders are unsupported, and then both the
        // spotlight pointer handler and the edge brushes are left out. The first shader is the
        // edge shader and the second is the spotlight shader.
        val effectShaders = remember {
            if (isRuntimeShaderSupported()) {
                RuntimeShader(ShadowEdgeShader.source) to RuntimeShader(SpotLightShader.source)
            } else {
                null
            }
        }
        // A second edge shader, given the same uniforms as the first, passed to
        // splitFrameworkStroke on the first, and drawn separately with frameworkEdgeBlendMode.
        val frameworkStrokeShader = remember {
            if (isRuntimeShaderSupported()) {
                RuntimeShader(ShadowEdgeShader.source)
            } else {
                null
            }
        }
        // Holds the spotlight position, progress and extinguishing flag; gesture coroutines update
        // it, and the draw pass reads it.
        val spotLightState = remember { SpotLightState() }
        // Spotlight animations are launched here rather than awaited inside the gesture loop, so
        // the loop keeps receiving pointer events while they run.
        val scope = rememberCoroutineScope()
        val shape = remember(cornerRadius) { RoundedCornerShape(cornerRadius) }
        // Checked once. If either blend mode is missing, the panel falls back to a flat barColor
        // fill instead of the filter pair.
        val colorDodgeAvailable = remember {
            BlendMode.ColorDodge.isSupported() && BlendMode.Luminosity.isSupported()
        }
        val hoverMaskColor = if (isDark) HoverMaskDark else HoverMaskLight

        // The shadow is added before the draw step, so it paints behind the clipped panel layers.
        return couiTouchMotion(interactionSource, motionEnabled, touchSuppressed = touchMotionSuppressed)
            .dropShadow(shape, MaterialShadow)
            .then(
                if (effectShaders == null) {
                    Modifier
                } else {
                    // Keyed on Unit, so the handler is installed once and reads changing inputs
                    // only through state holders.
                    Modifier.pointerInput(Unit) {
                        awaitEachGesture {
                            // requireUnconsumed = false lets the spotlight light even when a child
                            // has already consumed the down event.
                            val down = awaitFirstDown(requireUnconsumed = false)
                            scope.launch {
                                // Suppression is checked inside each launch, so it can change
                                // during a gesture. extinguish is never suppressed, so a lit
                                // spotlight always goes out on release.
                                if (!currentSpotLightSuppressed()) {
                                    spotLightState.glow(down.position)
                                }
                            }
                            while (true) {
                                val event = awaitPointerEvent()
                                // Only the pointer that started the gesture is tracked. If it
                                // vanishes, lifts or is no longer pressed, the spotlight is
                                // extinguished and the gesture ends.
                                val pointer = event.changes.firstOrNull { it.id == down.id }
                                if (pointer == null || pointer.changedToUp() || !pointer.pressed) {
                                    scope.launch { spotLightState.extinguish() }
                                    break
                                }
                                // A new follow coroutine is launched for every pointer event,
                                // including events where the position did not change.
                                scope.launch {
                                    if (!currentSpotLightSuppressed()) {
                                        spotLightState.follow(pointer.position)
                                    }
                                }
                            }
                        }
                    }
                }
            )
            .drawWithCache {
                // The radius is capped at half the shorter side. For example, a 100×40 px panel
                // with the default 20.dp at density 2 gives min(40, 20) = 20 px.
                val radius = minOf(
                    cornerRadius.toPx(),
                    minOf(size.width, size.height) / 2f
                )
                val clipPath = Path().apply {
                    addRoundRect(RoundRect(size.toRect(), CornerRadius(radius)))
                }
                val edgeShader = effectShaders?.first
                // Edge brushes are built only when both shaders exist. Both get identical uniforms
                // before splitFrameworkStroke is called on the edge shader with the framework
                // shader.
                val edgeBrush = if (edgeShader == null || frameworkStrokeShader == null) {
                    null
                } else {
                    configureShadowEdge(
                        shader = edgeShader,
                        width = size.width,
                        height = size.height,
                        cornerRadius = radius,
                        isDark = isDark
                    )
                    configureShadowEdge(
                        shader = frameworkStrokeShader,
                        width = size.width,
                        height = size.height,
                        cornerRadius = radius,
                        isDark = isDark
                    )
                    edgeShader.splitFrameworkStroke(frameworkStrokeShader)
                    edgeShader.asBrush()
                }
                val frameworkStrokeBrush = if (edgeShader == null || frameworkStrokeShader == null) {
                    null
                } else {
                    frameworkStrokeShader.asBrush()
                }

                onDrawWithContent {
                    // Everything in this block is clipped to the rounded rect; the edge brushes
                    // and content drawn after it are not clipped.
                    withTransform({
                        clipPath(clipPath, clipOp = ClipOp.Intersect)
                    }) {
                        val baseColor = calculateFinalColor?.invoke() ?: Color.Unspecified
                        if (baseColor != Color.Unspecified) {
                            drawRect(baseColor)
                        }
                        if (colorDodgeAvailable) {
                            if (isDark) {
                                drawRect(FilterDark1, blendMode = BlendMode.SrcOver)
                                drawRect(FilterDark2, blendMode = BlendMode.Overlay)
                            } else {
                                drawRect(FilterLight1, blendMode = BlendMode.ColorDodge)
                                drawRect(FilterLight2, blendMode = BlendMode.Luminosity)
                            }
                        } else {
                            drawRect(barColor)
                        }

                        // The spotlight radius and alpha both scale with progress, and at full
                        // progress the alpha equals the OpaqueSmall2 end intensity for the current
                        // theme.
                        val progress = spotLightState.progress.value
                        val spotShader = effectShaders?.second
                        // Nothing is drawn while progress is 0, so an idle panel skips the
                        // spotlight shader.
                        if (spotShader != null && progress > 0f) {
                            val position = spotLightState.position.value
                            SpotLightShader.setUniforms(
                                shader = spotShader,
                                x = position.x,
                                y = position.y,
                                radius = SpotLightShader.radius(
                                    visibility = progress,
                                    extinguishing = spotLightState.extinguishing
                                ),
                                alpha = SpotLightType.OpaqueSmall2.endIntensity(isDark) * progress
                            )
                            drawRect(
                                brush = spotShader.asBrush(),
                                blendMode = SpotLightType.OpaqueSmall2.blendMode(isDark)
                            )
                        }

                        val hoverAlpha = hoverOverlayAlpha.value
                        if (hoverAlpha > 0f) {
                            drawRect(
                                color = hoverMaskColor,
                                alpha = hoverAlpha.coerceIn(0f, 1f)
                            )
                        }
                    }
                    // The edge brushes cover the full bounds outside the clip and are drawn before
                    // the content, so the content stays on top of them.
                    if (edgeBrush != null) {
                        drawRect(edgeBrush)
                    }
                    if (frameworkStrokeBrush != null) {
                        drawRect(frameworkStrokeBrush, blendMode = frameworkEdgeBlendMode)
                    }
                    drawContent()
                }
            }
    }


    /**
     * Button variant of the material layers, with no fill, shadow or hover mask. It draws the
     * spotlight, the edge brush and, for types that are not drawable, the framework stroke, all
     * under the content.
     */
    @Composable
    internal fun Modifier.contentButtonMaterial(
        type: ContentButtonMaterialType,
        enabled: Boolean,
        cornerRadius: Dp
    ): Modifier {
        val shaders = remember {
            if (isRuntimeShaderSupported()) {
                RuntimeShader(ShadowEdgeShader.source) to RuntimeShader(SpotLightShader.source)
            } else {
                null
            }
        }
        if (shaders == null) {
            return this
        }
        // Configured and drawn only when type.drawable is false.
        val frameworkShader = remember { RuntimeShader(ShadowEdgeShader.source) }
        val isDark = COUITheme.colorScheme.isDark
        val spotLight = remember { SpotLightState() }
        val scope = rememberCoroutineScope()
        // The stroke depends on both the theme and enabled; the spotlight intensity and blend mode
        // come from the type's spotlight for the current theme.
        val stroke = type.stroke(isDark, enabled)
        val endIntensity = type.spotLight.endIntensity(isDark)
        val blendMode = type.spotLight.blendMode(isDark)

        // When disabled, no pointer handler is attached, so the spotlight cannot light, but the
        // edge layers are still drawn.
        return then(
            if (!enabled) {
                Modifier
            } else {
                Modifier.pointerInput(Unit) {
                    awaitEachGesture {
                        val down = awaitFirstDown(requireUnconsumed = false)
                        scope.launch { spotLight.glow(down.position) }
                        while (true) {
                            val event = awaitPointerEvent()
                            val pointer = event.changes.firstOrNull { it.id == down.id }
                            if (pointer == null || pointer.changedToUp() || !pointer.pressed) {
                                scope.launch { spotLight.extinguish() }
                                break
                            }
                            scope.launch { spotLight.follow(pointer.position) }
                        }
                    }
                }
            }
        ).drawWithCache {
            val minSide = minOf(size.width, size.height)
            // A width and height that differ by half a pixel or more count as a capsule: 48×48
            // does not, and 96×48 does.
            val isCapsule = abs(size.width - size.height) >= 0.5f
            val cornerRadiusPx: Float
            val shadowWeight: Float
            // Drawable types always use weight 2, and an unspecified radius means fully rounded.
            // For other types, an unspecified radius gives weight 1 for a capsule and 2 otherwise,
            // and an explicit radius gives weight 3. For example, a 96×48 non-drawable button with
            // Dp.Unspecified gets a 24 px radius and weight 1.
            if (type.drawable) {
                cornerRadiusPx = if (cornerRadius == Dp.Unspecified) {
                    minSide / 2f
                } else {
                    minOf(cornerRadius.toPx(), minSide / 2f)
                }
                shadowWeight = 2f
            } else if (cornerRadius == Dp.Unspecified) {
                cornerRadiusPx = minSide / 2f
                shadowWeight = if (isCapsule) 1f else 2f
            } else {
                cornerRadiusPx = minOf(cornerRadius.toPx(), minSide / 2f)
                shadowWeight = 3f
            }
            configureShadowEdge(
                shader = shaders.first,
                width = size.width,
                height = size.height,
                cornerRadius = cornerRadiusPx,
                shadowWeight = shadowWeight,
                isCapsule = isCapsule,
                stroke = stroke
            )
            if (!type.drawable) {
                configureShadowEdge(
                    shader = frameworkShader,
                    width = size.width,
                    height = size.height,
                    cornerRadius = cornerRadiusPx,
                    shadowWeight = shadowWeight,
                    isCapsule = isCapsule,
                    stroke = stroke
                )
                shaders.first.splitFrameworkStroke(frameworkShader)
            }
            val edgeBrush = shaders.first.asBrush()
            val frameworkStrokeBrush = if (type.drawable) null else frameworkShader.asBrush()

            // Unlike materialPanel, nothing here is clipped, and the spotlight is drawn before the
            // edge brush.
            onDrawWithContent {
                val progress = spotLight.progress.value
                if (progress > 0f) {
                    val position = spotLight.position.value
                    SpotLightShader.setUniforms(
                        shader = shaders.second,
                        x = position.x,
                        y = position.y,
                        radius = SpotLightShader.radius(
                            visibility = progress,
                            extinguishing = spotLight.extinguishing
                        ),
                        alpha = progress * endIntensity
                    )
                    drawRect(
                        brush = shaders.second.asBrush(),
                        blendMode = blendMode
                    )
                }
                drawRect(edgeBrush)
                if (frameworkStrokeBrush != null) {
                    drawRect(frameworkStrokeBrush, blendMode = frameworkEdgeBlendMode)
                }
                drawContent()
            }
        }
    }

    internal val shadowOverflow: Dp
        get() = MaterialShadow.layerOverflow()

    /**
     * 按面积与长宽比给出按压缩放目标，结果限制在 [0.4, 1] 之间。
     */
    fun pressTargetScale(width: Float, height: Float): Float {
        // Area is clamped to 400..22500 and normalized to 0..1. For example, 100×100 gives (10000
        // − 400) / 22100 ≈ 0.434.
        val areaT = ((width * height).coerceIn(400f, 22500f) - 400f) / 22100f
        // The base runs from 0.85 at the smallest area to 0.97 at the largest. For 100×100,
        // bezier0001(0.434) ≈ 0.851, giving a base of about 0.952.
        val base = bezier0001(areaT) * 0.120000005f + 0.85f
        val aspect = pressAspectRatio(width, height)
        // Shapes whose aspect is above the threshold average the base with a second curve. That
        // curve spans aspects from the threshold to 15 and yields 0.85..1.0.
        val scale = if (aspect <= pressAspectRatioThreshold) {
            base
        } else {
            val capsuleBase = bezier0001(
                ((aspect - pressAspectRatioThreshold) / (15f - pressAspectRatioThreshold)).coerceIn(0f, 1f)
            ) * 0.14999998f + 0.85f
            (base + capsuleBase) / 2f
        }
        return scale.coerceIn(0.4f, 1f)
    }

    /**
     * Picks the weight and stroke preset from shape and theme. A capsule gets weight 1 and the
     * capsule stroke for the theme; anything within half a pixel of square gets weight 2 and the
     * circle stroke.
     */
    private fun Density.configureShadowEdge(
        shader: RuntimeShader,
        width: Float,
        height: Float,
        cornerRadius: Float,
        isDark: Boolean
    ) {
        val isCapsule = kotlin.math.abs(width - height) >= 0.5f
        val shadowWeight = if (isCapsule) 1f else 2f
        val stroke = if (isCapsule && isDark) {
            ShadowEdgePresets.capsuleDark
        } else if (isCapsule) {
            ShadowEdgePresets.capsuleLight
        } else if (isDark) {
            ShadowEdgePresets.circleDark
        } else {
            ShadowEdgePresets.circleLight
        }
        configureShadowEdge(shader, width, height, cornerRadius, shadowWeight, isCapsule, stroke)
    }

    /**
     * Writes the shader's geometry array, then its shadow and edge arrays, with both layers turned
     * on by setting u_shadow and u_edge to 1. The capsule and circle presets supply different
     * shadow and edge specs. The stroke supplies the fade scales and the edge width, alpha and
     * angle.
     */
    private fun Density.configureShadowEdge(
        shader: RuntimeShader,
        width: Float,
        height: Float,
        cornerRadius: Float,
        shadowWeight: Float,
        isCapsule: Boolean,
        stroke: StrokeEffectParams
    ) {
        shader.setFloatUniform(
            "u_commonArray",
            ShadowEdgeShader.commonArray(
                width = width,
                height = height,
                cornerRadius = cornerRadius,
                weight = shadowWeight
            )
        )
        shader.setFloatUniform("u_shadow", 1f)
        shader.setFloatUniform(
            "u_shadowArray",
            ShadowEdgeShader.shadowArray(
                spec = if (isCapsule) {
                    ShadowEdgePresets.capsuleShadow
                } else {
                    ShadowEdgePresets.circleShadow
                },
                width = width,
                height = height,
                fadeWidthScale = stroke.shadowFadeScale,
                fadeAlphaInScale = stroke.shadowFadeIn,
                fadeAlphaOutScale = stroke.shadowFadeOut,
                density = this.density
            )
        )
        shader.setFloatUniform("u_edge", 1f)
        // The edge width is given in dp and converted to pixels with this Density, while both
        // array builders also receive the raw density.
        shader.setFloatUniform(
            "u_edgeArray",
            ShadowEdgeShader.edgeArray(
                spec = if (isCapsule) {
                    ShadowEdgePresets.capsuleEdge
                } else {
                    ShadowEdgePresets.circleEdge
                },
                width = width,
                height = height,
                lineWidth = stroke.edgeWidth.dp.toPx(),
                lineAlpha = stroke.edgeAlpha,
                lineAngle = stroke.edgeAngle,
                density = this.density
            )
        )
    }

    // Inverts t = u^3 by bisection, then applies smoothstep to u.
    private fun bezier0001(t: Float): Float {
        // Twenty-four halvings shrink the interval to 2^-24, so u is close to the cube root of t.
        var lo = 0f; var hi = 1f
        repeat(24) { val m = (lo + hi) / 2; if (m * m * m < t) lo = m else hi = m }
        val u = (lo + hi) / 2
        // For t = 0.125, u = 0.5, so the result is 0.75 − 0.25 = 0.5.
        return 3f * u * u - 2f * u * u * u
    }

}
