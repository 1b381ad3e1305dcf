package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

/** Container and content colors of a [Button], enabled and disabled. */
@Immutable
data class ButtonColors(
    val color: Color,
    val disabledColor: Color,
    val contentColor: Color,
    val disabledContentColor: Color,
)

/** Container and text colors of a [TextButton], enabled and disabled. */
@Immutable
data class TextButtonColors(
    val color: Color,
    val disabledColor: Color,
    val textColor: Color,
    val disabledTextColor: Color,
)

/**
 * The material a button draws: [None], one of the content materials, or [Auto], which picks the
 * material that matches the button's color.
 */
enum class ButtonMaterial {
    Auto, None, Primary, Secondary, Transparent
}
