package io.github.dortalor.coui.kmp.preference

/** Layout of an entrance card: [Small] cards share a row, a [Large] card takes one of its own. */
enum class CardEntranceType {
    Small, Large
}
