package io.github.dortalor.coui.kmp.basic

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/** Center color of a radio button while its selection animates. */
internal val DefaultAnimatingCenterColor = Color.White

/**
 * A radio button: a ring when unselected, a filled disc with a center dot when [selected]; the dot
 * grows in when it becomes selected. With [onClick] null it only displays.
 */
@Composable
fun RadioButton(
    selected: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    colors: RadioButtonColors = RadioButtonDefaults.radioButtonColors(),
    enabled: Boolean = true,
) {
    val dot = remember { Animatable(if (selected) 1f else 0f) }
    LaunchedEffect(selected) {
        if (selected) dot.animateTo(1f, tween(durationMillis = 250, easing = CouiCheckboxEasing)) else dot.snapTo(0f)
    }
    val clickModifier = if (onClick != null) {
        Modifier.selectable(selected = selected, enabled = enabled, role = Role.RadioButton, onClick = onClick)
    } else {
        Modifier
    }
    Canvas(modifier.then(clickModifier).size(24.dp)) {
        val unit = size.minDimension / ViewportSize
        val radius = 9f * unit
        if (selected) {
            drawCircle(colors.color(enabled), radius)
            val animating = dot.isRunning
            drawCircle(colors.centerColor(enabled, animating), 3.5f * unit * dot.value)
        } else {
            drawCircle(colors.unselectedColor(enabled), radius - 0.65f * unit, style = Stroke(width = 1.3f * unit))
        }
    }
}
