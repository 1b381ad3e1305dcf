package io.github.dortalor.coui.kmp.squircle

/**
 * Corner weights of the squircle helpers. A weight is the superellipse exponent of each corner:
 * 2 traces a circular arc, larger values flatten the corner toward a square, and 1 marks the
 * smoothed capsule outline of fully rounded shapes.
 */
object SquircleDefaults {
    /** Weight of a fully rounded capsule. */
    const val capsuleWeight: Float = 1f

    /** Corner weight whose curvature eases continuously into the straight sides. */
    const val DefaultG2Weight: Float = 2.5f

    /**
     * Sentinel for "no weight given": the geometry then uses [capsuleWeight] for fully rounded
     * shapes and [DefaultG2Weight] otherwise. It lies outside [weightMin]..[weightMax].
     */
    const val UnspecifiedWeight: Float = 0f

    /** Smallest weight that explicit values are clamped to. */
    const val weightMin: Float = capsuleWeight

    /** Largest weight that explicit values are clamped to. */
    const val weightMax: Float = 5f

    /** Weight used when a helper is called without one. */
    const val weight: Float = DefaultG2Weight
}
