package io.github.dortalor.coui.kmp.basic

/** The stage of the download or install that [InstallLoadProgress] shows. */
enum class InstallLoadState {
    Idle,
    Loading,
    Paused,
    Failed,
}
