package io.github.dortalor.coui.kmp.layout

import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.painter.Painter

/**
 * 单页引导内容。`title`、`description` 与 `image` 均为可选。
 */
@Immutable
public data class GuideDialogPage(
    val title: String? = null,
    val description: String? = null,
    /** 图源；无障碍描述见 [imageContentDescription]。 */
    val image: Painter? = null,
    val imageContentDescription: String? = null,
)
