/*
 * Provides a RuntimeShaderCache through composition, falling back to RuntimeShaderCacheImpl when
 * nothing supplies one.
 */
@file:JvmName("RuntimeShaderCacheKt")

package io.github.dortalor.coui.kmp.blur

import androidx.compose.runtime.staticCompositionLocalOf

val LocalRuntimeShaderCache = staticCompositionLocalOf<RuntimeShaderCache> { RuntimeShaderCacheImpl() }
