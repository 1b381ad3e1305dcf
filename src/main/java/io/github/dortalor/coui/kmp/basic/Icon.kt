/*
 * Draws a vector icon by painting a remembered painter into a sized box, adding image semantics
 * only when a description is given.
 */
package io.github.dortalor.coui.kmp.basic

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.theme.LocalContentColor
import androidx.compose.foundation.layout.Box

/**
 * Draws [imageVector] tinted with [tint]; [Color.Unspecified] draws it in its own colors. Without a
 * size in [modifier] it takes the vector's default size.
 */
@Composable
fun Icon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    // Remembered for the vector, so recomposition reuses the same painter rather than building a
    // new one.
    val painter = rememberVectorPainter(imageVector)
    // A null description adds neither a description nor a role.
    val semantics = if (contentDescription != null) {
        Modifier.semantics {
            this.contentDescription = contentDescription
            role = Role.Image
        }
    } else {
        Modifier
    }
    // Each dimension falls back to 24 dp where the vector's default is zero or less, so a 0×18 dp
    // vector gets a 24×18 dp box. A size set in modifier comes first and constrains this one. Fit
    // scaling keeps the vector's aspect ratio inside the box.
    Box(
        modifier
            .size(imageVector.defaultWidth.takeIf { it > 0.dp } ?: 24.dp, imageVector.defaultHeight.takeIf { it > 0.dp } ?: 24.dp)
            .then(semantics)
            .paint(
                painter,
                contentScale = ContentScale.Fit,
                colorFilter = if (tint == Color.Unspecified) null else ColorFilter.tint(tint),
            )
    )
}
