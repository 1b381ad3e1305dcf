package io.github.dortalor.coui.kmp.shader

import android.os.Build
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shader
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.graphics.toArgb

/**
 * True where the platform has runtime (AGSL) shaders, which Android has from API 33 on. Callers
 * check it before they make a [RuntimeShader].
 */
fun isRuntimeShaderSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

/**
 * An AGSL shader compiled from [sksl] by the platform's android.graphics.RuntimeShader.
 */
class RuntimeShader(sksl: String) {
    internal val shader = android.graphics.RuntimeShader(sksl)

    fun setFloatUniform(uniformName: String, value: Float) = shader.setFloatUniform(uniformName, value)

    fun setFloatUniform(uniformName: String, value1: Float, value2: Float) =
        shader.setFloatUniform(uniformName, value1, value2)

    fun setFloatUniform(uniformName: String, value1: Float, value2: Float, value3: Float) =
        shader.setFloatUniform(uniformName, value1, value2, value3)

    fun setFloatUniform(uniformName: String, value1: Float, value2: Float, value3: Float, value4: Float) =
        shader.setFloatUniform(uniformName, value1, value2, value3, value4)

    fun setFloatUniform(uniformName: String, values: FloatArray) = shader.setFloatUniform(uniformName, values)

    fun setColorUniform(uniformName: String, color: Color) = shader.setColorUniform(uniformName, color.toArgb())
}

fun RuntimeShader.asComposeShader(): Shader = shader

fun RuntimeShader.asBrush(): Brush = ShaderBrush(asComposeShader())
