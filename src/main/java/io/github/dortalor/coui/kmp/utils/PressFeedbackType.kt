package io.github.dortalor.coui.kmp.utils

/** How a pressable surface such as a card answers a press. */
enum class PressFeedbackType {
    /** No press feedback. */
    None,

    /** The surface is tinted while pressed. */
    Tint,

    /** The surface sinks (scales down) while pressed. */
    Sink,

    /** The surface tilts toward the pressed point. */
    Tilt,
}
