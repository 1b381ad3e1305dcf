package io.github.dortalor.coui.kmp.basic

/** How [Banner] lays out its pages: one page at a time, or side by side in a row. */
enum class BannerType {
    Pager,
    List,
}
