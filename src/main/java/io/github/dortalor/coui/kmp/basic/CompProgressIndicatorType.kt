package io.github.dortalor.coui.kmp.basic

/** Size of [CompProgressIndicator]'s spinner and where its text goes, if it has any. */
enum class CompProgressIndicatorType {
    Large,
    Small,
    SmallWithTextHorizontal,
    SmallWithTextVertical,
    LargeWithTextVertical,
}
