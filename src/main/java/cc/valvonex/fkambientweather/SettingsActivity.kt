package cc.valvonex.fkambientweather

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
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

class SettingsActivity : ComponentActivity() {
    /**
     * Held as Compose state so replacing the object recomposes the page; changing the same
     * JSONObject in place would not.
     */
    private var configuration by mutableStateOf(JSONObject())

    // Reloads the settings whenever the stored preferences change.
    private val preferenceObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean) {
            configuration = AmbientSettingsStore.current(this@SettingsActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        configuration = AmbientSettingsStore.current(this)
        // With notifyForDescendants false, only changes reported for this exact URI reach the
        // observer.
        contentResolver.registerContentObserver(AmbientSettingsStore.URI, false, preferenceObserver)
        // versionName can be null, so it falls back to an empty string.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        setContent {
            val controller = remember { ThemeController(ColorSchemeMode.System) }
            COUITheme(controller = controller) {
                SettingsPage(
                    configuration = configuration,
                    versionName = versionName,
                    onSave = { patch ->
                        configuration = AmbientSettingsStore.update(this, patch)
                    },
                    onOpenSystemWeather = ::openSystemWeather,
                    onOpenWallpaperSettings = {
                        startActivity(Intent(this, WallpaperSettingsActivity::class.java))
                    },
                    onOpenLink = ::openLink,
                )
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here stops the resolver from holding the observer, and with it this
        // activity, after destruction.
        contentResolver.unregisterContentObserver(preferenceObserver)
        super.onDestroy()
    }

    private fun openSystemWeather(): Boolean {
        val intent = Intent(Intent.ACTION_MAIN).apply {
            component = ComponentName(
                "com.coloros.weather2",
                "com.oplus.weather.main.view.WeatherMainActivity",
            )
        }
        return openActivity(intent)
    }

    private fun openLink(url: String): Boolean =
        openActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /**
     * Returns false instead of crashing when no app handles the intent or the target activity
     * refuses the caller, so callers can react in the UI.
     */
    private fun openActivity(intent: Intent): Boolean =
        try {
            startActivity(intent)
            true
        } catch (error: ActivityNotFoundException) {
            false
        } catch (error: SecurityException) {
            false
        }
}
