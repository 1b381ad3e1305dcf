package io.github.dortalor.coui.kmp.blur

/** Limits shared by the backdrop blurs. */
object BlurDefaults {
    /** Largest blur radius, in dp, that a backdrop blur is given. */
    const val maxBlurRadius: Float = 100f
}
