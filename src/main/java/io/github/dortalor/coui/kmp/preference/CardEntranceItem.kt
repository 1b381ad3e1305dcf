package io.github.dortalor.coui.kmp.preference

import androidx.compose.runtime.Composable

/** 单个入口卡片的数据。 */
data class CardEntranceItem(
    /** 卡片标题。 */
    val title: String,

    /** 卡片的简短说明。 */
    val summary: String? = null,

    /** 小卡片或大卡片布局。 */
    val type: CardEntranceType = CardEntranceType.Small,

    /** 卡片图标。 */
    val icon: (@Composable () -> Unit)? = null,

    /** 卡片状态是否处于开启视觉状态。 */
    val statusOn: Boolean = false,

    /** 卡片是否启用。 */
    val enabled: Boolean = true,

    /** 点击事件，可为 null。 */
    val onClick: (() -> Unit)? = null,
)
