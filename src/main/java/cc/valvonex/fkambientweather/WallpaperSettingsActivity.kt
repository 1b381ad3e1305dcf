/*
 * Runs the settings screen for the ambient live wallpaper. The activity holds three Compose
 * states: the settings JSON, the latest captured weather, and whether AmbientWallpaperService is
 * the current wallpaper. It passes them to a stateless page that draws grouped preferences. Each
 * edit goes to WallpaperSettingsStore.update as a small JSON patch, and the object it returns
 * replaces the state. A content observer on both store URIs, and onResume, re-read everything.
 * While the activity is resumed and the scene is live, a main-thread handler also schedules timed
 * weather re-reads.
 */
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
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.Scaffold
import io.github.dortalor.coui.kmp.basic.SmallTopAppBar
import io.github.dortalor.coui.kmp.basic.SnackbarHost
import io.github.dortalor.coui.kmp.basic.SnackbarHostState
import io.github.dortalor.coui.kmp.layout.DialogButtonBar
import io.github.dortalor.coui.kmp.layout.DialogButtonBarAction
import io.github.dortalor.coui.kmp.overlay.OverlayDialog
import io.github.dortalor.coui.kmp.preference.ArrowPreference
import io.github.dortalor.coui.kmp.preference.SliderPreference
import io.github.dortalor.coui.kmp.preference.SwitchPreference
import java.text.DateFormat
import java.util.Date
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class WallpaperSettingsActivity : ComponentActivity() {
    /**
     * Held in mutableStateOf so that assigning a new object recomposes the page, whereas mutating
     * the current object in place would not.
     */
    private var configuration by mutableStateOf(JSONObject())
    private var weather by mutableStateOf<JSONObject?>(null)
    private var applied by mutableStateOf(false)
    /**
     * A plain field rather than Compose state, because it only gates whether reloadWeather posts a
     * timed refresh.
     */
    private var resumed = false
    private val handler = Handler(Looper.getMainLooper())
    private val weatherRefresh = Runnable { reloadWeather() }
    /**
     * Built on the main-looper handler, so store changes reach reload on the main thread, the same
     * thread the lifecycle callbacks use.
     */
    private val observer = object : ContentObserver(handler) {
        override fun onChange(selfChange: Boolean) = reload()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Loads before setContent, so the first composition already shows the stored settings
        // instead of an empty object.
        reload()
        // With notifyForDescendants false, only changes notified on these exact URIs trigger the
        // observer.
        contentResolver.registerContentObserver(WallpaperSettingsStore.URI, false, observer)
        contentResolver.registerContentObserver(WallpaperWeatherStore.URI, false, observer)
        setContent {
            COUITheme(controller = remember { ThemeController(ColorSchemeMode.System) }) {
                // Both the update and reset lambdas replace configuration with the store's return
                // value, so the screen shows what the store holds rather than the raw patch.
                WallpaperSettingsPage(configuration, weather, applied, { configuration = WallpaperSettingsStore.update(this, it) }, ::openPreview, ::openWeather, { configuration = WallpaperSettingsStore.reset(this) })
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Set before reload, so the weather re-read in reload can schedule its timed refresh.
        resumed = true
        reload()
    }

    override fun onPause() {
        // Cleared before removing the callback, so an observer-driven reload while paused does not
        // post another refresh.
        resumed = false
        handler.removeCallbacks(weatherRefresh)
        super.onPause()
    }

    override fun onDestroy() {
        handler.removeCallbacks(weatherRefresh)
        // One unregister call covers both URIs, because the same observer object was registered
        // for each.
        contentResolver.unregisterContentObserver(observer)
        super.onDestroy()
    }

    private fun reload() {
        configuration = WallpaperSettingsStore.current(this)
        reloadWeather()
        // A static wallpaper yields a null wallpaperInfo, which never equals the component, and
        // any exception also counts as not applied.
        applied = runCatching { WallpaperManager.getInstance(this).wallpaperInfo?.component == ComponentName(this, AmbientWallpaperService::class.java) }.getOrDefault(false)
    }

    private fun reloadWeather() {
        // Cancels any pending refresh first, so at most one refresh is ever queued.
        handler.removeCallbacks(weatherRefresh)
        weather = WallpaperWeatherStore.current(this)
        // The weather is still re-read in every case, but a timed refresh is only scheduled when
        // resumed with the live scene and captured weather present.
        if (!resumed || configuration.optString("scene") != "live") return
        val current = weather ?: return
        // Re-read once the captured weather is three hours old, checking at least every minute.
        val remaining = current.optLong("capturedAt") + WallpaperWeatherStore.MAX_AGE_MILLIS - System.currentTimeMillis()
        // The added millisecond lands the re-read just after expiry. For example, 30 s left gives
        // a 30001 ms delay, 90 minutes left is capped to 60000 ms, and an already expired value is
        // raised to 1 ms.
        handler.postDelayed(weatherRefresh, (remaining + 1).coerceIn(1, 60_000))
    }

    /**
     * The || short-circuits, so the generic live wallpaper chooser is tried only when the direct
     * preview of this service cannot be started.
     */
    private fun openPreview() = open(Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER).putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, ComponentName(this, AmbientWallpaperService::class.java))) || open(Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER))

    /**
     * Targets one weather app by explicit component and returns false when that activity is
     * missing or refused.
     */
    private fun openWeather() = open(Intent(Intent.ACTION_MAIN).setComponent(ComponentName("com.coloros.weather2", "com.oplus.weather.main.view.WeatherMainActivity")))

    /**
     * Turns the two expected launch failures into false, so callers can show a snackbar; any other
     * exception still propagates.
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

@Composable
private fun WallpaperSettingsPage(settings: JSONObject, weather: JSONObject?, applied: Boolean, onUpdate: (JSONObject) -> Unit, onPreview: () -> Boolean, onWeather: () -> Boolean, onReset: () -> Unit) {
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Resolved here because stringResource is composable and cannot be called inside the coroutine
    // that shows the snackbar.
    val wallpaperUnavailable = stringResource(R.string.ambient_wallpaper_unavailable)
    val weatherUnavailable = stringResource(R.string.ambient_weather_unavailable)
    // rememberSaveable keeps an open reset dialog across configuration changes such as rotation.
    val scene = settings.optString("scene", "clear"); var resetDialog by rememberSaveable { mutableStateOf(false) }
    val fixed = settings.optString("fixedEffect", WallpaperSettingsStore.FixedEffect.NONE.key)
    Scaffold(modifier = Modifier.fillMaxSize(), topBar = { SmallTopAppBar(title = stringResource(R.string.ambient_wallpaper_title)) }, snackbarHost = { SnackbarHost(snackbar) }) { padding ->
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) { LazyColumn(modifier = Modifier.widthIn(max = 720.dp).fillMaxSize(), contentPadding = padding) {
            item("apply") { PreferenceGroup(R.string.ambient_wallpaper_group) {
            item { ArrowPreference(title = stringResource(R.string.ambient_wallpaper_preview), summary = stringResource(if (applied) R.string.ambient_wallpaper_applied else R.string.ambient_wallpaper_preview_summary), onClick = { if (!onPreview()) scope.launch { snackbar.showSnackbar(wallpaperUnavailable) } }) }
            item { BasicComponent(title = stringResource(R.string.ambient_wallpaper_independent), summary = stringResource(R.string.ambient_wallpaper_independent_summary)) }
            }}
            item("scene") {
                PreferenceGroup(R.string.ambient_group_appearance) {
                    item { SelectOption(R.string.ambient_scene, scene, Scenes) { onUpdate(AmbientSettingsStore.scenePatch(it)) } }
                    item { SelectOption(R.string.ambient_wallpaper_fixed_effect, fixed, FixedEffects) { onUpdate(JSONObject().put("fixedEffect", it)) } }
                    // Shown only for the live scene. Missing weather or a capturedAt of 0 shows
                    // the waiting title. A blank condition is labelled as following the system,
                    // and otherwise the condition and capture time fill the synced title.
                    if (scene == "live") item { val capturedAt = weather?.optLong("capturedAt", 0L) ?: 0L; val condition = weather?.optString("condition", "") ?: ""; val label = if (condition.isBlank()) stringResource(R.string.ambient_follow_system) else condition; val (title, summary) = run { val title = if (capturedAt > 0) stringResource(R.string.ambient_wallpaper_weather_synced, label, DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(Date(capturedAt))) else stringResource(R.string.ambient_wallpaper_weather_waiting); title to stringResource(R.string.ambient_wallpaper_weather_summary) }; ArrowPreference(title = title, summary = summary, onClick = { if (!onWeather()) scope.launch { snackbar.showSnackbar(weatherUnavailable) } }) }
                    item { SelectOption(R.string.ambient_intensity, settings.optString("lookKey", "balanced"), Intensities) { onUpdate(JSONObject().put("lookKey", it)) } }
                    item { SelectOption(R.string.ambient_wallpaper_daynight, settings.optString("theme", "auto"), Appearances) { onUpdate(JSONObject().put("theme", it)) } }
                    item { SwitchPreference(checked = settings.optBoolean("canopyOn", true), onCheckedChange = { onUpdate(JSONObject().put("canopyOn", it)) }, title = stringResource(R.string.ambient_canopy)) }
                    // The slider moves a local float and commits its rounded value only when the
                    // drag ends; 14.6 is stored as 15. Keying remember on the stored dim resets
                    // the local value whenever the store changes it, for example after a reset.
                    item { val dim = remember(settings.optInt("dim", 15)) { mutableFloatStateOf(settings.optInt("dim", 15).toFloat()) }; SliderPreference(title = stringResource(R.string.ambient_wallpaper_dim), value = dim.floatValue, onValueChange = { dim.floatValue = it }, onValueChangeFinished = { onUpdate(JSONObject().put("dim", dim.floatValue.roundToInt())) }, valueRange = 0f..60f, valueText = "${dim.floatValue.roundToInt()}%") }
                }
            }
            // Individual effects are only offered while no fixed effect is selected
            if (fixed == WallpaperSettingsStore.FixedEffect.NONE.key) item("effects") {
                PreferenceGroup(R.string.ambient_group_effects) {
                    // Each effect row uses the effect's key as its item key, which keeps rows
                    // stable as settings change.
                    Effects.forEach { effect -> item(effect.key) { EffectPreference(settings, scene, effect, onUpdate) } }
                }
            }
            item("desktop") {
                PreferenceGroup(R.string.ambient_wallpaper_desktop_group) {
                    item { SwitchPreference(checked = settings.optBoolean("desktopInteraction", false), onCheckedChange = { onUpdate(JSONObject().put("desktopInteraction", it)) }, title = stringResource(R.string.ambient_wallpaper_desktop), summary = stringResource(R.string.ambient_wallpaper_desktop_summary)) }
                    item { BasicComponent(title = stringResource(R.string.ambient_wallpaper_desktop_setup), summary = stringResource(R.string.ambient_wallpaper_desktop_setup_summary)) }
                }
            }
            item("performance") {
                PreferenceGroup(R.string.ambient_wallpaper_motion_group) {
                    // The stored fps is an int compared as a string against the three choices, so
                    // a stored value such as 45 selects none of them. Picks are parsed back to an
                    // int before saving.
                    item { val fps = listOf(Choice("15", R.string.ambient_wallpaper_fps_15), Choice("30", R.string.ambient_wallpaper_fps_30), Choice("60", R.string.ambient_wallpaper_fps_60)); SelectOption(R.string.ambient_wallpaper_fps, settings.optInt("fps", 30).toString(), fps) { onUpdate(JSONObject().put("fps", it.toInt())) } }
                    item { SwitchPreference(checked = settings.optBoolean("touch", true), onCheckedChange = { onUpdate(JSONObject().put("touch", it)) }, title = stringResource(R.string.ambient_wallpaper_touch), summary = stringResource(R.string.ambient_wallpaper_touch_summary)) }
                    item { SwitchPreference(checked = settings.optBoolean("tilt", false), onCheckedChange = { onUpdate(JSONObject().put("tilt", it)) }, title = stringResource(R.string.ambient_wallpaper_tilt), summary = stringResource(R.string.ambient_wallpaper_tilt_summary)) }
                    item { SwitchPreference(checked = settings.optBoolean("reduceMotion", false), onCheckedChange = { onUpdate(JSONObject().put("reduceMotion", it)) }, title = stringResource(R.string.ambient_wallpaper_static), summary = stringResource(R.string.ambient_wallpaper_static_summary)) }
                    item { BasicComponent(title = stringResource(R.string.ambient_wallpaper_power), summary = stringResource(R.string.ambient_wallpaper_power_summary)) }
                }
            }
            // The dialog is drawn outside the list, and confirming closes it before calling
            // onReset.
            item("reset") { PreferenceGroup(R.string.ambient_group_manage) {
                item { BasicComponent(title = stringResource(R.string.ambient_restore_defaults), onClick = { resetDialog = true }) }
            }}
        }}; if (resetDialog) OverlayDialog(show = true, title = stringResource(R.string.ambient_restore_defaults), summary = stringResource(R.string.ambient_wallpaper_reset_summary), onDismissRequest = { resetDialog = false }) { DialogButtonBar(startAction = DialogButtonBarAction(text = stringResource(R.string.ambient_cancel), onClick = { resetDialog = false }), middleAction = null, endAction = DialogButtonBarAction(text = stringResource(R.string.ambient_restore), onClick = { resetDialog = false; onReset() })) }
    }
}

/**
 * Built once from the enum in declaration order, pairing each key with its label resource.
 */
private val FixedEffects = WallpaperSettingsStore.FixedEffect.values().map { Choice(it.key, it.label) }
