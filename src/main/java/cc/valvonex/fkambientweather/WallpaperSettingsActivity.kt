package cc.valvonex.fkambientweather

import android.app.WallpaperManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import io.github.dortalor.coui.kmp.theme.COUITheme
import io.github.dortalor.coui.kmp.theme.ColorSchemeMode
import io.github.dortalor.coui.kmp.theme.ThemeController
import org.json.JSONObject

class WallpaperSettingsActivity : ComponentActivity() {
    private var configuration by mutableStateOf(JSONObject())
    private var weather by mutableStateOf<JSONObject?>(null)
    private var applied by mutableStateOf(false)
    private var resumed = false
    private val handler = Handler(Looper.getMainLooper())
    private val weatherRefresh = Runnable { reloadWeather() }
    /**
     * onChange is delivered on the main-looper handler, so the Compose state is written on the
     * main thread.
     */
    private val observer = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) = reload()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        reload()
        contentResolver.registerContentObserver(WallpaperSettingsStore.URI, false, observer)
        contentResolver.registerContentObserver(WallpaperWeatherStore.URI, false, observer)
        setContent {
            COUITheme(controller = remember { ThemeController(ColorSchemeMode.System) }) {
                WallpaperSettingsPage(configuration, weather, applied, { configuration = WallpaperSettingsStore.update(this, it) }, ::openPreview, ::openWeather, { configuration = WallpaperSettingsStore.reset(this) })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        resumed = true
        reload()
    }

    override fun onPause() {
        // Cleared before cancelling, so an observer reload during pause does not schedule again.
        resumed = false
        handler.removeCallbacks(weatherRefresh)
        super.onPause()
    }

    override fun onDestroy() {
        handler.removeCallbacks(weatherRefresh)
        contentResolver.unregisterContentObserver(observer)
        super.onDestroy()
    }

    private fun reload() {
        configuration = WallpaperSettingsStore.current(this)
        reloadWeather()
        // Any failure while reading the current wallpaper counts as not applied.
        applied = runCatching { WallpaperManager.getInstance(this).wallpaperInfo?.component == ComponentName(this, AmbientWallpaperService::class.java) }.getOrDefault(false)
    }

    private fun reloadWeather() {
        // Cancel first so at most one refresh is ever pending, however often reload runs.
        handler.removeCallbacks(weatherRefresh)
        weather = WallpaperWeatherStore.current(this)
        // Refreshes are scheduled only while resumed and the scene is "live"; otherwise the
        // weather is read once.
        if (!resumed || configuration.optString("scene") != "live") return
        val current = weather ?: return
        // Re-read once the captured weather is three hours old, checking at least every minute.
        val remaining = current.optLong("capturedAt") + 3 * 60 * 60 * 1000L - System.currentTimeMillis()
        // The +1 ms lands the check just past the three-hour mark. Captured two hours ago leaves
        // 3,600,000 ms, capped to 60,000; 30,000 ms left gives 30,001 ms.
        handler.postDelayed(weatherRefresh, (remaining + 1).coerceIn(1, 60_000))
    }

    /**
     * Falls back to the general live wallpaper chooser when direct preview cannot be started.
     */
    private fun openPreview() = open(Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(this, AmbientWallpaperService::class.java))) || open(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))

    private fun openWeather() = open(Intent(Intent.ACTION_MAIN).setComponent(ComponentName("com.coloros.weather2", "com.oplus.weather.main.view.WeatherMainActivity")))

    /**
     * Returns false instead of crashing when no activity handles the intent or starting it is
     * refused.
     */
    private fun open(intent: Intent) = try {
        startActivity(intent)
        true
    } catch (e: ActivityNotFoundException) {
        false
    } catch (e: SecurityException) {
        false
    }
}
