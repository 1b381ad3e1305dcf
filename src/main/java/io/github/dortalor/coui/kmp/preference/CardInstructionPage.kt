package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Immutable

/**
 * 卡片式说明的一页内容。
 */
@Immutable
public data class CardInstructionPage(
    val illustrations: List<CardInstructionIllustration> = emptyList(),
    val title: String? = null,
    val summary: String? = null,
)
