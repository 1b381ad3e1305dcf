package io.github.dortalor.coui.kmp.blur

import android.os.Build
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.addOutline
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.node.CompositionLocalConsumerModifierNode
import androidx.compose.ui.node.DrawModifierNode
import androidx.compose.ui.node.GlobalPositionAwareModifierNode
import androidx.compose.ui.node.ModifierNodeElement
import androidx.compose.ui.node.currentValueOf
import androidx.compose.ui.node.invalidateDraw
import androidx.compose.ui.node.requireGraphicsContext
import androidx.compose.ui.platform.InspectorInfo
import androidx.compose.ui.unit.toIntSize
import io.github.dortalor.coui.kmp.shader.RuntimeShader
import io.github.dortalor.coui.kmp.shader.asComposeShader

/** Grain added before a blur so that its smooth gradients don't band. */
private const val NOISE_DITHER_SHADER = """
uniform shader child;
uniform float uAmount;

float hash(float2 p) {
    return fract(sin(dot(p, float2(12.9898, 78.233))) * 43758.5453);
}

half4 main(float2 coord) {
    half4 src = child.eval(coord);
    float n = (hash(coord) - 0.5) * uAmount;
    return half4(clamp(float3(src.rgb) + n * float(src.a), 0.0, float(src.a)), src.a);
}
"""

/**
 * The effects a [drawBackdrop] applies to its backdrop, in call order: render effects ([blur],
 * [noiseDither], [runtimeShaderEffect]) run on the backdrop, then [blendColors] layers are drawn
 * over it. Platforms without render effects (before Android 12) or runtime shaders (before
 * Android 13) skip those steps.
 */
class BackdropEffectScope internal constructor(
    /** Pixels per dp. */
    val density: Float,
    private val shaderCache: RuntimeShaderCache,
) {
    internal var renderEffect: android.graphics.RenderEffect? = null
        private set
    internal val colorLayers = mutableListOf<BlendColorEntry>()

    /** Blurs the backdrop by these radii, in pixels. */
    fun blur(radiusX: Float, radiusY: Float = radiusX) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || (radiusX <= 0f && radiusY <= 0f)) return
        val input = renderEffect
        renderEffect = if (input == null) {
            android.graphics.RenderEffect.createBlurEffect(radiusX, radiusY, android.graphics.Shader.TileMode.CLAMP)
        } else {
            android.graphics.RenderEffect.createBlurEffect(radiusX, radiusY, input, android.graphics.Shader.TileMode.CLAMP)
        }
    }

    /** Adds grain of this strength (0..1 of a channel) to the backdrop. */
    fun noiseDither(coefficient: Float) {
        if (coefficient <= 0f) return
        runtimeShaderEffect("COUINoiseDither", NOISE_DITHER_SHADER, "child") {
            setFloatUniform("uAmount", coefficient)
        }
    }

    /**
     * Runs the backdrop through the AGSL [source] (cached under [key]), whose input shader is
     * named [childName]; [block] sets its uniforms.
     */
    fun runtimeShaderEffect(key: String, source: String, childName: String, block: RuntimeShader.() -> Unit = {}) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        val shader = shaderCache.obtainRuntimeShader(key, source)
        shader.block()
        val effect = android.graphics.RenderEffect.createRuntimeShaderEffect(
            shader.asComposeShader() as android.graphics.RuntimeShader,
            childName,
        )
        val input = renderEffect
        renderEffect = if (input == null) effect else android.graphics.RenderEffect.createChainEffect(effect, input)
    }

    /** Draws the layers of [colors] over the backdrop. */
    fun blendColors(colors: BlurColors) {
        colorLayers += colors.blendColors
    }
}

/**
 * Draws [backdrop] behind this element's content, clipped to [shape] and run through [effects].
 * With [enabled] false the element draws only its content.
 */
fun Modifier.drawBackdrop(
    backdrop: Backdrop,
    shape: () -> Shape,
    effects: BackdropEffectScope.() -> Unit,
    enabled: Boolean = true,
): Modifier = if (enabled) this then DrawBackdropElement(backdrop, shape, effects) else this

private data class DrawBackdropElement(
    val backdrop: Backdrop,
    val shape: () -> Shape,
    val effects: BackdropEffectScope.() -> Unit,
) : ModifierNodeElement<DrawBackdropNode>() {
    override fun create(): DrawBackdropNode = DrawBackdropNode(backdrop, shape, effects)

    override fun update(node: DrawBackdropNode) {
        node.backdrop = backdrop
        node.shape = shape
        node.effects = effects
        node.invalidateDraw()
    }

    override fun InspectorInfo.inspectableProperties() {
        name = "drawBackdrop"
        properties["backdrop"] = backdrop
    }
}

private class DrawBackdropNode(
    var backdrop: Backdrop,
    var shape: () -> Shape,
    var effects: BackdropEffectScope.() -> Unit,
) : Modifier.Node(), DrawModifierNode, GlobalPositionAwareModifierNode, CompositionLocalConsumerModifierNode {
    private var coordinates: LayoutCoordinates? = null
    private var layer: GraphicsLayer? = null

    override fun onGloballyPositioned(coordinates: LayoutCoordinates) {
        this.coordinates = coordinates
        // The part of the backdrop behind this element changes with its position.
        if (backdrop.isCoordinatesDependent) invalidateDraw()
    }

    override fun ContentDrawScope.draw() {
        val coordinates = coordinates
        if (coordinates == null || !coordinates.isAttached) {
            drawContent()
            return
        }
        val scope = BackdropEffectScope(density, currentValueOf(LocalRuntimeShaderCache)).apply(effects)
        val layer = layer ?: requireGraphicsContext().createGraphicsLayer().also { layer = it }
        layer.renderEffect = scope.renderEffect?.asComposeRenderEffect()
        layer.record(size.toIntSize()) {
            with(backdrop) { drawBackdrop(this@draw, coordinates) }
        }
        val path = Path().apply { addOutline(shape().createOutline(size, layoutDirection, this@draw)) }
        clipPath(path) {
            drawLayer(layer)
            scope.colorLayers.forEach { drawRect(it.color, blendMode = it.blendMode.blendMode) }
        }
        drawContent()
    }

    override fun onDetach() {
        layer?.let { requireGraphicsContext().releaseGraphicsLayer(it) }
        layer = null
        coordinates = null
    }
}
