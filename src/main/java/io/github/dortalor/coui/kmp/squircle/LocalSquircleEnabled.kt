/*
 * A composition-wide switch for squircles, true by default; isSquircleEnabled returns true only
 * when it is set and runtime shaders are reported supported.
 */
package io.github.dortalor.coui.kmp.squircle

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported

val LocalSquircleEnabled: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { true }

@Composable
fun isSquircleEnabled(): Boolean = LocalSquircleEnabled.current && isRuntimeShaderSupported()
