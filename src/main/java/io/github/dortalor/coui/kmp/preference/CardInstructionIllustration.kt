package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Composable

/**
 * 说明卡片插图。
 *
 * @param content 插图可组合内容。
 * @param title 插图标题，可选。
 */
data class CardInstructionIllustration(
    val content: @Composable () -> Unit,
    val title: String? = null,
)
