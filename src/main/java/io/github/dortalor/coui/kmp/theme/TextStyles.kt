/*
 * Holds twenty named text styles for the theme, each kept as Compose snapshot state so composables
 * that read a style recompose when it changes. Constructor parameters fall back to the top-level
 * styles at the end of the file, and those are built by the private style helper from a font size,
 * a line height and a weight. The copy method builds a fresh instance, so callers outside the
 * module get changed styles through copy rather than by mutating. LocalTextStyles supplies a
 * default instance when no provider replaces it.
 */
package io.github.dortalor.coui.kmp.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * 这里的 TextStyle 全都是非空。
 * 未传入的样式使用本包中定义的默认样式。
 */
class TextStyles(
    displayL: TextStyle = io.github.dortalor.coui.kmp.theme.displayL,
    display: TextStyle = io.github.dortalor.coui.kmp.theme.display,
    displayM: TextStyle = io.github.dortalor.coui.kmp.theme.displayM,
    displayS: TextStyle = io.github.dortalor.coui.kmp.theme.displayS,
    displayXS: TextStyle = io.github.dortalor.coui.kmp.theme.displayXS,
    headlineL: TextStyle = io.github.dortalor.coui.kmp.theme.headlineL,
    headlineM: TextStyle = io.github.dortalor.coui.kmp.theme.headlineM,
    headlineS: TextStyle = io.github.dortalor.coui.kmp.theme.headlineS,
    headlineXS: TextStyle = io.github.dortalor.coui.kmp.theme.headlineXS,
    bodyXL: TextStyle = io.github.dortalor.coui.kmp.theme.bodyXL,
    bodyL: TextStyle = io.github.dortalor.coui.kmp.theme.bodyL,
    bodyM: TextStyle = io.github.dortalor.coui.kmp.theme.bodyM,
    bodyS: TextStyle = io.github.dortalor.coui.kmp.theme.bodyS,
    bodyXS: TextStyle = io.github.dortalor.coui.kmp.theme.bodyXS,
    buttonL: TextStyle = io.github.dortalor.coui.kmp.theme.buttonL,
    buttonM: TextStyle = io.github.dortalor.coui.kmp.theme.buttonM,
    buttonS: TextStyle = io.github.dortalor.coui.kmp.theme.buttonS,
    description: TextStyle = io.github.dortalor.coui.kmp.theme.description,
    caption: TextStyle = io.github.dortalor.coui.kmp.theme.caption,
    tag: TextStyle = io.github.dortalor.coui.kmp.theme.tag,
) {

    /**
     * Each style sits in its own mutableStateOf, so replacing one through its internal setter
     * recomposes only the readers of that style. Code outside this module can read but not assign
     * it. The constructor defaults spell out the full package path because each parameter name
     * shadows the top-level val of the same name.
     */
    var displayL by mutableStateOf(displayL)
        internal set
    var display by mutableStateOf(display)
        internal set
    var displayM by mutableStateOf(displayM)
        internal set
    var displayS by mutableStateOf(displayS)
        internal set
    var displayXS by mutableStateOf(displayXS)
        internal set
    var headlineL by mutableStateOf(headlineL)
        internal set
    var headlineM by mutableStateOf(headlineM)
        internal set
    var headlineS by mutableStateOf(headlineS)
        internal set
    var headlineXS by mutableStateOf(headlineXS)
        internal set
    var bodyXL by mutableStateOf(bodyXL)
        internal set
    var bodyL by mutableStateOf(bodyL)
        internal set
    var bodyM by mutableStateOf(bodyM)
        internal set
    var bodyS by mutableStateOf(bodyS)
        internal set
    var bodyXS by mutableStateOf(bodyXS)
        internal set
    var buttonL by mutableStateOf(buttonL)
        internal set
    var buttonM by mutableStateOf(buttonM)
        internal set
    var buttonS by mutableStateOf(buttonS)
        internal set
    var description by mutableStateOf(description)
        internal set
    var caption by mutableStateOf(caption)
        internal set
    var tag by mutableStateOf(tag)
        internal set

    /**
     * Returns a copy of these TextStyles, optionally overriding some of the values.
     */
    fun copy(
        displayL: TextStyle = this.displayL,
        display: TextStyle = this.display,
        displayM: TextStyle = this.displayM,
        displayS: TextStyle = this.displayS,
        displayXS: TextStyle = this.displayXS,
        headlineL: TextStyle = this.headlineL,
        headlineM: TextStyle = this.headlineM,
        headlineS: TextStyle = this.headlineS,
        headlineXS: TextStyle = this.headlineXS,
        bodyXL: TextStyle = this.bodyXL,
        bodyL: TextStyle = this.bodyL,
        bodyM: TextStyle = this.bodyM,
        bodyS: TextStyle = this.bodyS,
        bodyXS: TextStyle = this.bodyXS,
        buttonL: TextStyle = this.buttonL,
        buttonM: TextStyle = this.buttonM,
        buttonS: TextStyle = this.buttonS,
        description: TextStyle = this.description,
        caption: TextStyle = this.caption,
        tag: TextStyle = this.tag,
    ) = TextStyles(
        displayL = displayL,
        display = display,
        displayM = displayM,
        displayS = displayS,
        displayXS = displayXS,
        headlineL = headlineL,
        headlineM = headlineM,
        headlineS = headlineS,
        headlineXS = headlineXS,
        bodyXL = bodyXL,
        bodyL = bodyL,
        bodyM = bodyM,
        bodyS = bodyS,
        bodyXS = bodyXS,
        buttonL = buttonL,
        buttonM = buttonM,
        buttonS = buttonS,
        description = description,
        caption = caption,
        tag = tag,
    )
}

/**
 * The text styles that COUITheme's content reads; the defaults below unless a provider replaces
 * them.
 */
val LocalTextStyles = staticCompositionLocalOf { TextStyles() }

/**
 * Sets only font size, line height and weight, both converted to sp; every other TextStyle
 * attribute keeps its default. For example, style(36, 48, FontWeight.Medium) gives 36.sp text on a
 * 48.sp line.
 */
private fun style(size: Int, lineHeight: Int, weight: FontWeight): TextStyle =
    TextStyle(fontSize = size.sp, lineHeight = lineHeight.sp, fontWeight = weight)

/**
 * The display scale is all Medium weight, with sizes falling from 36 to 22 sp and line heights
 * from 48 to 30 sp.
 */
val displayL: TextStyle = style(36, 48, FontWeight.Medium)
val display: TextStyle = style(32, 44, FontWeight.Medium)
val displayM: TextStyle = style(28, 38, FontWeight.Medium)
val displayS: TextStyle = style(24, 32, FontWeight.Medium)
val displayXS: TextStyle = style(22, 30, FontWeight.Medium)
/**
 * The headline scale is also Medium, running from 20 sp on 28 sp down to 16 sp on 22 sp.
 */
val headlineL: TextStyle = style(20, 28, FontWeight.Medium)
val headlineM: TextStyle = style(18, 26, FontWeight.Medium)
val headlineS: TextStyle = style(17, 24, FontWeight.Medium)
val headlineXS: TextStyle = style(16, 22, FontWeight.Medium)
/**
 * The body scale switches to Normal weight. bodyXL has the same size and line height as
 * headlineXS, 16 on 22 sp, so only the weight tells them apart.
 */
val bodyXL: TextStyle = style(16, 22, FontWeight.Normal)
val bodyL: TextStyle = style(15, 21, FontWeight.Normal)
val bodyM: TextStyle = style(14, 20, FontWeight.Normal)
val bodyS: TextStyle = style(12, 16, FontWeight.Normal)
val bodyXS: TextStyle = style(10, 14, FontWeight.Normal)
/**
 * The button styles reuse the metrics of bodyXL, bodyM and bodyS, which are 16/22, 14/20 and 12/16
 * sp, but use Medium weight.
 */
val buttonL: TextStyle = style(16, 22, FontWeight.Medium)
val buttonM: TextStyle = style(14, 20, FontWeight.Medium)
val buttonS: TextStyle = style(12, 16, FontWeight.Medium)
/**
 * Has the same size, line height and weight as bodyS, and caption matches bodyXS in the same way.
 */
val description: TextStyle = style(12, 16, FontWeight.Normal)
val caption: TextStyle = style(10, 14, FontWeight.Normal)
/**
 * Shares caption's 10 sp size but uses a tighter 12 sp line height, not 14, and Medium weight.
 */
val tag: TextStyle = style(10, 12, FontWeight.Medium)
