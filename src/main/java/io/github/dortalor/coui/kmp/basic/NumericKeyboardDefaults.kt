/*
 * Supplies default size tokens, a lazily built delete icon, side-key factories and two color
 * presets for NumericKeyboard. Both presets are composable. colors() reads the theme's dark flag
 * and color scheme to pick its defaults, while lockScreenColors() uses fixed values. Each
 * remembers one NumericKeyboardColors keyed on all six arguments, so callers get the same instance
 * until an argument changes.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.COUITheme

/** Defaults and light/dark tokens for [NumericKeyboard]. */
object NumericKeyboardDefaults {
    /** Keyboard width. */
    val width = 248.dp

    /** Keyboard height. */
    val height = 326.dp

    val keySize = 68.dp

    val numberTextSize = 32.dp

    val numberOffsetY = 1.dp

    val sideTextSize = 16.dp
    val additionalPressableArea = 32.dp
    val lightShaderRadius = 124.dp
    val enterTranslateY = 258.dp

    /**
     * Built once on first access and then shared by every deleteKey() call.
     */
    val DeleteIcon: ImageVector by lazy {
        // The arguments are the name, the default width and height in dp, then the viewport width
        // and height, so 25 by 14 viewport units map one to one onto 25 by 14 dp. Even-odd fill
        // lets overlapping subpaths show as holes.
        ImageVector.Builder(
            "NumericKeyboardDelete", 25.dp, 14.dp, 25f, 14f,
        ).addPath(
            addPathNodes(
                "M6.777,0C6.196,0 5.644,0.253 5.265,0.692L0.324,6.413C-0.124,6.931 -0.105,7.704 0.366,8.201L5.271,13.364C5.649," +
                    "13.761 6.172,13.986 6.72,13.986H22.512C23.616,13.986 24.51,13.092 24.51,11.988V1.998C24.51,0.895 " +
                    "23.616,0 22.512,0H6.777ZM12.149,3.996L11.207,4.938L13.245,6.976L11.28,8.941L12.222,9.883L14.187,7.918" +
                    "L16.152,9.883L17.094,8.941L15.129,6.976L17.167,4.938L16.225,3.996L14.187,6.034L12.149,3.996Z"
            ),
            pathFillType = PathFillType.EvenOdd,
            fill = SolidColor(Color.Black),
        ).build()
    }

    /** Delete key: icon-only, repeats while held. */
    fun deleteKey(contentDescription: String = "Delete") = NumericKeyboardSideKey(
        icon = DeleteIcon,
        repeatWhileHeld = true,
        contentDescription = contentDescription,
    )

    /** Text-only finish key. */
    fun finishKey(text: String = "Done") = NumericKeyboardSideKey(text = text)

    /**
     * The defaults are evaluated on every call, so a theme switch yields new ones. Dark mode gives
     * white numbers and a press-circle alpha of 0.12. Light mode gives black numbers, the theme's
     * card background and half that alpha, 0.06.
     */
    @Composable
    fun colors(
        numberColor: Color = if (isDark()) Color.White else Color.Black,
        numberBackgroundColor: Color =
            if (isDark()) Color(0x8C3D3D3D) else COUITheme.colorScheme.cardBackground,
        sideBackgroundColor: Color = Color.Transparent,
        pressedColor: Color = if (isDark()) Color.White else Color.Black,
        circleMaxAlpha: Float = if (isDark()) 0.12f else 0.06f,
        wordTextColor: Color = Color(0xFF2AD181),
    ): NumericKeyboardColors = remember(
        numberColor, numberBackgroundColor, sideBackgroundColor, pressedColor, circleMaxAlpha, wordTextColor,
    ) {
        // Runs only when one of the six keys differs from the previous composition.
        NumericKeyboardColors(
            numberColor,
            numberBackgroundColor,
            sideBackgroundColor,
            pressedColor,
            circleMaxAlpha,
            wordTextColor,
        )
    }

    /**
     * Transparent keys with white text and white press feedback.
     */
    @Composable
    fun lockScreenColors(
        numberColor: Color = Color.White,
        numberBackgroundColor: Color = Color.Transparent,
        sideBackgroundColor: Color = Color.Transparent,
        pressedColor: Color = Color.White,
        circleMaxAlpha: Float = 0.12f,
        wordTextColor: Color = Color.White,
    ): NumericKeyboardColors = remember(
        numberColor, numberBackgroundColor, sideBackgroundColor, pressedColor, circleMaxAlpha, wordTextColor,
    ) {
        // No default here reads the theme, so this preset looks the same in light and dark mode.
        NumericKeyboardColors(
            numberColor,
            numberBackgroundColor,
            sideBackgroundColor,
            pressedColor,
            circleMaxAlpha,
            wordTextColor,
        )
    }

    /**
     * Composable so it can read COUITheme.colorScheme from the current composition.
     */
    @Composable
    private fun isDark(): Boolean = COUITheme.colorScheme.isDark
}
