package io.github.dortalor.coui.kmp.theme

/**
 * Where a theme's colours come from: System and MonetSystem follow the system's dark setting,
 * MonetLight and MonetDark fix it.
 */
enum class ColorSchemeMode { System, MonetSystem, MonetLight, MonetDark }
