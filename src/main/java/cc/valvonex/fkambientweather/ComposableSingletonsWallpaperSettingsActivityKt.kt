/*
 * Holds four prebuilt composable lambdas, each drawing one fixed piece of UI from string
 * resources: a small top app bar and three rows with a title and a summary. Every lambda follows
 * the same pattern. It checks whether it must run. It brackets the drawing with trace events only
 * while tracing is on, and otherwise skips its group. None of them captures any values, so one
 * shared instance per field can be passed as content.
 */
package cc.valvonex.fkambientweather

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.res.stringResource

import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.SmallTopAppBar

// Cached composable lambdas for the wallpaper settings screen: the top bar and three info rows.
internal object `ComposableSingletons$WallpaperSettingsActivityKt` {
  /**
   * Top bar content whose title comes from the wallpaper title string.
   */
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$388666771`: Function2<Composer, Int, Unit> = composableLambdaInstance(388666771,
      false) { composer: Composer, changed: Int ->
    sourceInformation(composer, "C162@6643L48,162@6620L72:WallpaperSettingsActivity.kt#alwyh8")
    // With changed = 2, changed and 3 is 2, so the first argument is false and the composer may
    // skip; with changed = 0 it is true and the body runs.
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        // The start and end trace calls are both gated on isTraceInProgress, so they stay paired.
        traceEventStart(388666771, changed, -1,
            "cc.valvonex.fkambientweather.ComposableSingletons${'$'}WallpaperSettingsActivityKt.lambda${'$'}388666771.<anonymous> (WallpaperSettingsActivity.kt:162)")
      }
      SmallTopAppBar(title = stringResource(R.string.ambient_wallpaper_title, composer))
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * Row built from the independent title and summary strings.
   */
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$52478148`: Function2<Composer, Int, Unit> = composableLambdaInstance(52478148,
      false) { composer: Composer, changed: Int ->
    sourceInformation(composer,
        "C185@7867L54,186@7965L62,184@7811L247:WallpaperSettingsActivity.kt#alwyh8")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(52478148, changed, -1,
            "cc.valvonex.fkambientweather.ComposableSingletons${'$'}WallpaperSettingsActivityKt.lambda${'$'}52478148.<anonymous> (WallpaperSettingsActivity.kt:184)")
      }
      BasicComponent(title = stringResource(R.string.ambient_wallpaper_independent, composer), summary =
          stringResource(R.string.ambient_wallpaper_independent_summary, composer))
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * Row built from the desktop setup title and summary strings; only those two arguments are
   * passed to BasicComponent.
   */
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$470573196`: Function2<Composer, Int, Unit> = composableLambdaInstance(470573196,
      false) { composer: Composer, changed: Int ->
    sourceInformation(composer,
        "C275@13047L56,276@13147L64,274@12991L251:WallpaperSettingsActivity.kt#alwyh8")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(470573196, changed, -1,
            "cc.valvonex.fkambientweather.ComposableSingletons${'$'}WallpaperSettingsActivityKt.lambda${'$'}470573196.<anonymous> (WallpaperSettingsActivity.kt:274)")
      }
      BasicComponent(title = stringResource(R.string.ambient_wallpaper_desktop_setup, composer), summary =
          stringResource(R.string.ambient_wallpaper_desktop_setup_summary, composer))
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Skipping moves the composer past this group, so the groups after it keep their positions.
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>

  /**
   * Row built from the power title and summary strings, following the same run-or-skip pattern as
   * the other rows.
   */
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$846822600`: Function2<Composer, Int, Unit> = composableLambdaInstance(846822600,
      false) { composer: Composer, changed: Int ->
    sourceInformation(composer,
        "C320@15693L48,321@15785L56,319@15637L235:WallpaperSettingsActivity.kt#alwyh8")
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(846822600, changed, -1,
            "cc.valvonex.fkambientweather.ComposableSingletons${'$'}WallpaperSettingsActivityKt.lambda${'$'}846822600.<anonymous> (WallpaperSettingsActivity.kt:319)")
      }
      // Both strings are looked up through the composer, so they come from the resources of the
      // current configuration.
      BasicComponent(title = stringResource(R.string.ambient_wallpaper_power, composer), summary =
          stringResource(R.string.ambient_wallpaper_power_summary, composer))
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>
}
