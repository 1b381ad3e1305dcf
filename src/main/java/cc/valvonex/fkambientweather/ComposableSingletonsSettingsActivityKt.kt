/*
 * Keeps one prebuilt composable lambda that draws a drawable resource filling all the space it is
 * given, with no content description. It is held as a val in an object, so the same lambda
 * instance is handed out each time it is used instead of a new one being built.
 */
package cc.valvonex.fkambientweather

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

// Cached composable lambda showing the badge image on the settings screen.
internal object `ComposableSingletons$SettingsActivityKt` {
  @Suppress("UNCHECKED_CAST")
  internal val `lambda$-783331801`: Function2<Composer, Int, Unit> = composableLambdaInstance(-783331801,
      false) { composer: Composer, changed: Int ->
    sourceInformation(composer, "C413@20653L49,412@20600L271:SettingsActivity.kt#alwyh8")
    // The body runs unless the low two bits of changed equal 2 and the composer chooses to skip:
    // with changed = 2, changed and 3 is 2, so the first argument is false.
    if (composer.shouldExecute((changed and 3) != 2, changed and 1)) {
      if (isTraceInProgress()) {
        traceEventStart(-783331801, changed, -1,
            "cc.valvonex.fkambientweather.ComposableSingletons${'$'}SettingsActivityKt.lambda${'$'}-783331801.<anonymous> (SettingsActivity.kt:412)")
      }
      Image(painter = painterResource(R.drawable.ambient_weather_badge, composer), contentDescription =
          null, modifier = Modifier.fillMaxSize())
      if (isTraceInProgress()) {
        traceEventEnd()
      }
    } else {
      // Skipping still moves the composer past this group, so later groups keep their slots.
      composer.skipToGroupEnd()
    }
  } as Function2<Composer, Int, Unit>
}
