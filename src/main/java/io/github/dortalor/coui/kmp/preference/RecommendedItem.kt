package io.github.dortalor.coui.kmp.preference

/** [RecommendedPreference] 中的一条推荐项。 */
data class RecommendedItem(
    /** 推荐项文字。 */
    val text: String,

    /** 点击事件，为 null 时该项不可点击。 */
    val onClick: (() -> Unit)? = null,
)
