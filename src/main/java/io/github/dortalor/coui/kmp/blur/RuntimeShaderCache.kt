/*
 * Defines how shaders are fetched by key, so that source is not recompiled.
 */
package io.github.dortalor.coui.kmp.blur

import io.github.dortalor.coui.kmp.shader.RuntimeShader

/**
 * 按 key 缓存并获取由着色器源码创建的 RuntimeShader
 */
interface RuntimeShaderCache {
    fun obtainRuntimeShader(key: String, string: String): RuntimeShader
}
