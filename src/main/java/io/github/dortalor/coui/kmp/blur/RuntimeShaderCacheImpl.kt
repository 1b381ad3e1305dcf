/*
 * Memoizes RuntimeShader instances by key under a single lock, so each shader is created on the
 * first request for its key.
 */
package io.github.dortalor.coui.kmp.blur

import io.github.dortalor.coui.kmp.shader.RuntimeShader

class RuntimeShaderCacheImpl : RuntimeShaderCache {
    private val lock = Any()
    private val runtimeShaders = mutableMapOf<String, RuntimeShader>()

    override fun obtainRuntimeShader(key: String, string: String): RuntimeShader {
        synchronized(lock) {
            val existingShader = runtimeShaders[key]
            // A later call with the same key but different source still gets the first shader.
            if (existingShader != null) return existingShader

            val newShader = RuntimeShader(string)
            runtimeShaders[key] = newShader
            return newShader
        }
    }
}
