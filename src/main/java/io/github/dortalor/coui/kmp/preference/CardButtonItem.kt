package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Composable

/** [CardButtonPreferenceGroup] 中单个卡片按钮的数据。 */
data class CardButtonItem(
    /** 按钮标题。 */
    val title: String,

    /** 点击事件，可为 null。 */
    val onClick: (() -> Unit)? = null,

    /** 按钮是否启用。 */
    val enabled: Boolean = true,

    /** 标题上方的图标。 */
    val icon: (@Composable () -> Unit)? = null,
)
