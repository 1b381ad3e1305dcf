/*
 * Shows the ambient weather settings screen and writes each change back through
 * AmbientSettingsStore. SettingsActivity holds the current settings JSON in Compose state and
 * loads it in onCreate. It replaces that object when the store's URI reports a change and when
 * SettingsPage hands up a patch through onUpdate, so the page recomposes from the newest object.
 * SettingsPage reads each option from the JSON with a fallback default and turns user choices into
 * small new patch objects instead of editing the settings it receives. The choice lists below feed
 * SelectOption, which maps stored string keys to dropdown positions and back, and EffectPreference
 * rebuilds the per-effect rows kept under "fx".
 */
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
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import io.github.dortalor.coui.kmp.basic.BasicComponent
import io.github.dortalor.coui.kmp.basic.COUIScrollBehavior
import io.github.dortalor.coui.kmp.basic.Card
import io.github.dortalor.coui.kmp.basic.CardListGroup
import io.github.dortalor.coui.kmp.basic.CardListGroupScope
import io.github.dortalor.coui.kmp.basic.Scaffold
import io.github.dortalor.coui.kmp.basic.SmallTopAppBar
import io.github.dortalor.coui.kmp.basic.SnackbarHost
import io.github.dortalor.coui.kmp.basic.SnackbarHostState
import io.github.dortalor.coui.kmp.basic.TopAppBar
import io.github.dortalor.coui.kmp.basic.VerticalScrollBar
import io.github.dortalor.coui.kmp.basic.glowScrollOffsetPx
import io.github.dortalor.coui.kmp.basic.rememberScrollBarAdapter
import io.github.dortalor.coui.kmp.blur.LayerBackdrop
import io.github.dortalor.coui.kmp.blur.MaterialBlendMode
import io.github.dortalor.coui.kmp.blur.MaterialBlurDefaults
import io.github.dortalor.coui.kmp.blur.MaterialBlurStyle
import io.github.dortalor.coui.kmp.blur.TopAppBarGlow
import io.github.dortalor.coui.kmp.blur.couiMaterialBlur
import io.github.dortalor.coui.kmp.shader.isRuntimeShaderSupported
import io.github.dortalor.coui.kmp.blur.layerBackdrop
import io.github.dortalor.coui.kmp.blur.rememberLayerBackdrop
import io.github.dortalor.coui.kmp.effect.LocalPopupMaterialBlur
import io.github.dortalor.coui.kmp.effect.MaterialBlurBlendMode
import io.github.dortalor.coui.kmp.effect.MaterialBlurProvider
import io.github.dortalor.coui.kmp.layout.DialogButtonBar
import io.github.dortalor.coui.kmp.layout.DialogButtonBarAction
import io.github.dortalor.coui.kmp.layout.DialogDefaults
import io.github.dortalor.coui.kmp.overlay.OverlayDialog
import io.github.dortalor.coui.kmp.preference.AppInfoPreference
import io.github.dortalor.coui.kmp.preference.ArrowPreference
import io.github.dortalor.coui.kmp.preference.OverlayDropdownPreference
import io.github.dortalor.coui.kmp.preference.PreferenceCategory
import io.github.dortalor.coui.kmp.preference.SliderPreference
import io.github.dortalor.coui.kmp.preference.SwitchPreference
import io.github.dortalor.coui.kmp.utils.overScrollVertical
import io.github.dortalor.coui.kmp.utils.rememberCOUIFlingBehavior
import io.github.dortalor.coui.kmp.utils.scrollEndHaptic
import kotlinx.coroutines.launch
import org.json.JSONArray
import kotlin.math.roundToInt

class SettingsActivity : ComponentActivity() {
    /**
     * Compose state, so assigning a new object recomposes the page. The empty object lasts only
     * until onCreate loads the stored settings, and each read below falls back to a default when a
     * key is missing.
     */
    private var configuration by mutableStateOf(JSONObject())

    // Reloads the settings whenever the stored preferences change.
    private val preferenceObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
        // The observer's Handler is on the main looper, so this write to Compose state happens on
        // the main thread. selfChange is ignored and the settings are always read again.
        override fun onChange(selfChange: Boolean) {
            configuration = AmbientSettingsStore.current(this@SettingsActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // The stored settings are read before the observer is registered and before setContent, so
        // the first composition already sees them.
        configuration = AmbientSettingsStore.current(this)
        // notifyForDescendants is false, so only notifications for exactly this URI reach the
        // observer. It stays registered until onDestroy.
        contentResolver.registerContentObserver(AmbientSettingsStore.URI, false, preferenceObserver)
        // versionName can be null, so it becomes an empty string for the version row.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName.orEmpty()
        setContent {
            // The controller is remembered so that recompositions keep one instance, which follows
            // the system light or dark mode.
            val controller = remember { ThemeController(ColorSchemeMode.System) }
            COUITheme(controller = controller) {
                // Each callback leads back to the activity. onUpdate passes the patch to
                // AmbientSettingsStore.update and uses the returned object as the new
                // configuration. The weather and link callbacks return whether an activity was
                // started.
                SettingsPage(
                    settings = configuration,
                    version = versionName,
                    onUpdate = { patch ->
                        configuration = AmbientSettingsStore.update(this, patch)
                    },
                    onWeather = ::openSystemWeather,
                    onWallpaper = {
                        startActivity(Intent(this, WallpaperSettingsActivity::class.java))
                    },
                    onOpenLink = ::openLink,
                )
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the observer does not
        // outlive the activity.
        contentResolver.unregisterContentObserver(preferenceObserver)
        super.onDestroy()
    }

    /**
     * Targets one explicit weather activity by package and class name. When that app is missing or
     * refuses the launch, openActivity returns false and the page shows a snackbar.
     */
    private fun openSystemWeather(): Boolean {
        val intent = Intent(Intent.ACTION_MAIN).apply {
            component = ComponentName(
                "com.coloros.weather2",
                "com.oplus.weather.main.view.WeatherMainActivity",
            )
        }
        return openActivity(intent)
    }

    /**
     * Any URL is sent as an ACTION_VIEW intent. False means no app could take it.
     */
    private fun openLink(url: String): Boolean =
        openActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))

    /**
     * Turns two launch failures into false: ActivityNotFoundException when nothing matches the
     * intent, and SecurityException when the target cannot be started by this app. Any other
     * exception still propagates to the caller.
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

/**
 * Builds the whole settings list from the given JSON and sends each user change upward as a patch
 * through onUpdate. Launch callbacks return false on failure, and the page reports that with a
 * snackbar.
 */
@Composable
private fun SettingsPage(settings: JSONObject, version: String, onUpdate: (JSONObject) -> Unit, onWeather: () -> Boolean, onWallpaper: () -> Unit, onOpenLink: (String) -> Boolean, modifier: Modifier = Modifier) {
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    // Snackbar texts are resolved here because the click lambdas that show them are not composable
    // and cannot call stringResource.
    val weatherUnavailable = stringResource(R.string.ambient_weather_unavailable)
    val browserUnavailable = stringResource(R.string.ambient_browser_unavailable)
    // rememberSaveable keeps the restore dialog open across configuration changes such as
    // rotation.
    var showRestoreDialog by rememberSaveable { mutableStateOf(false) }
    val appName = stringResource(R.string.app_name)
    // scene defaults to "live". EffectPreference treats that scene as the one where effects can
    // follow the system.
    val scene = settings.optString("scene", "live")
    val scrollBehavior = COUIScrollBehavior()
    val listState = rememberLazyListState()
    val colorScheme = COUITheme.colorScheme
    val backgroundWithCard = colorScheme.backgroundWithCard
    // Without runtime shader support backdrop is null, and each blurred surface below falls back
    // to an opaque color. The recorded layer first fills backgroundWithCard, so blurred samples
    // have an opaque base under the content.
    val backdrop = if (isRuntimeShaderSupported()) rememberLayerBackdrop { drawRect(backgroundWithCard); drawContent() } else null
    // Keyed on backdrop, so a new provider is built only when the backdrop changes. Popups read it
    // through LocalPopupMaterialBlur and get no blur when it is null.
    val blurProvider = remember(backdrop) {
        if (backdrop != null) {
            MaterialBlurProvider { spec, shape ->
                // Map the popup blend mode onto the backdrop blur blend mode.
                val mode = when (spec.blendMode) {
                    MaterialBlurBlendMode.Overlay -> MaterialBlendMode.Overlay
                    MaterialBlurBlendMode.ColorDodge -> MaterialBlendMode.ColorDodge
                    MaterialBlurBlendMode.GlowOverlay -> MaterialBlendMode.GlowOverlay
                    MaterialBlurBlendMode.GlowColorDodge -> MaterialBlendMode.GlowColorDodge
                }
                Modifier.couiMaterialBlur(backdrop, MaterialBlurStyle(spec.blurRadiusPx, spec.mixColor, spec.blendColor, mode), shape)
            }
        } else {
            null
        }
    }
    val containerSize = LocalWindowInfo.current.containerSize
    val density = LocalDensity.current
    // Wide windows, or landscape windows of medium width, use the compact top bar.
    val useSmallTopBar = with(density) { containerSize.width.toDp() >= 840.dp || (containerSize.width > containerSize.height && containerSize.width.toDp() >= 600.dp) }
    // With a backdrop the bar is transparent so the blur behind it shows through. Without one it
    // takes the card background.
    val containerColor = if (backdrop == null) backgroundWithCard else Color.Transparent
    // The glow exists only when there is a backdrop to sample. It reads its offset from the same
    // scrollBehavior that drives the bar.
    val legacyGlow: (@Composable BoxScope.() -> Unit)? = backdrop?.let { source -> { TopAppBarGlow(source, glowScrollOffsetPx(scrollBehavior), colorScheme.isDark, backgroundWithCard, enabled = true) } }
    Scaffold(
        modifier = modifier.fillMaxSize(),
        topBar = {
            if (useSmallTopBar) SmallTopAppBar(title = appName, color = containerColor, scrollBehavior = scrollBehavior, suspendedInvisibleContent = legacyGlow) else
                TopAppBar(title = appName, color = containerColor, scrollBehavior = scrollBehavior, suspendedInvisibleContent = legacyGlow)
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
    ) { outerPadding ->
        CompositionLocalProvider(LocalPopupMaterialBlur provides blurProvider) {
            // Only with a backdrop is the list content recorded into the layer that the glow,
            // popups and dialog blur from.
            val contentModifier = Modifier.fillMaxSize().then(if (backdrop == null) Modifier else Modifier.layerBackdrop(backdrop))
            Box(modifier = contentModifier, contentAlignment = Alignment.TopCenter) {
                // The list is capped at 720 dp wide and centered by the Box. Its nested scroll
                // connection feeds scrollBehavior so the top bar reacts to list scrolling, and
                // outerPadding keeps items clear of the bar.
                LazyColumn(
                    modifier = Modifier.widthIn(max = 720.dp).fillMaxSize().scrollEndHaptic().overScrollVertical().nestedScroll(scrollBehavior.nestedScrollConnection),
                    state = listState,
                    contentPadding = outerPadding,
                    flingBehavior = rememberCOUIFlingBehavior(),
                ) {
                    // Each top-level item has a fixed key, so LazyColumn keeps item state tied to
                    // its section when sections change.
                    item("wallpaper") { PreferenceGroup(R.string.ambient_wallpaper_group) {
                        item { ArrowPreference(title = stringResource(R.string.ambient_wallpaper_title), summary = stringResource(R.string.ambient_wallpaper_entry_summary), onClick = onWallpaper) }
                    } }
                    item("weather") { PreferenceGroup(R.string.ambient_group_weather) {
                        // onWeather runs first, and a snackbar is launched only when it returns
                        // false.
                        item { ArrowPreference(title = stringResource(R.string.ambient_open_weather), summary = stringResource(R.string.ambient_open_weather_summary), onClick = { if (!onWeather()) { scope.launch { snackbarHostState.showSnackbar(weatherUnavailable) } } }) }
                    } }
                    item("scene") { PreferenceGroup(R.string.ambient_group_appearance) {
                        // A scene pick builds its patch with the store's scenePatch instead of a
                        // plain put.
                        item { SelectOption(R.string.ambient_scene, scene, Scenes) { onUpdate(AmbientSettingsStore.scenePatch(it)) } }
                        // The switch maps the stored string to a Boolean: it is on only when
                        // weatherLayout is "ambient", and toggling writes "ambient" or "stock"
                        // back.
                        item { SwitchPreference(title = stringResource(R.string.ambient_weather_layout), summary = stringResource(R.string.ambient_weather_layout_summary), checked = settings.optString("weatherLayout", "stock") == "ambient", onCheckedChange = { onUpdate(JSONObject().put("weatherLayout", if (it) "ambient" else "stock")) }) }
                        item { SwitchPreference(title = stringResource(R.string.ambient_weather_metric_glass), summary = stringResource(R.string.ambient_weather_metric_glass_summary), checked = settings.optBoolean("weatherMetricGlass", true), onCheckedChange = { onUpdate(JSONObject().put("weatherMetricGlass", it)) }) }
                        item { SwitchPreference(title = stringResource(R.string.ambient_weather_details), summary = stringResource(R.string.ambient_weather_details_summary), checked = settings.optBoolean("weatherDetails", false), onCheckedChange = { onUpdate(JSONObject().put("weatherDetails", it)) }) }
                        item { SwitchPreference(title = stringResource(R.string.ambient_weather_details_glass), summary = stringResource(R.string.ambient_weather_details_glass_summary), checked = settings.optBoolean("weatherDetailsGlass", true), onCheckedChange = { onUpdate(JSONObject().put("weatherDetailsGlass", it)) }) }
                        item { SelectOption(R.string.ambient_intensity, settings.optString("lookKey", "balanced"), Intensities) { onUpdate(JSONObject().put("lookKey", it)) } }
                        item { SelectOption(R.string.ambient_effect_appearance, settings.optString("theme", "auto"), Appearances) { onUpdate(JSONObject().put("theme", it)) } }
                        item { SwitchPreference(title = stringResource(R.string.ambient_canopy), checked = settings.optBoolean("canopyOn", true), onCheckedChange = { onUpdate(JSONObject().put("canopyOn", it)) }) }
                        // The canopy layer choice is listed only while the canopy is on, using the
                        // same default of true as the switch above.
                        if (settings.optBoolean("canopyOn", true)) item {
                            SelectOption(R.string.ambient_canopy_layer, settings.optString("canopyLayer", "front"), CanopyLayers) { onUpdate(JSONObject().put("canopyLayer", it)) }
                        }
                    } }
                    // The cards section is its own composable so its slider can keep local drag
                    // state.
                    item("cards") { CardsItem(settings, onUpdate) }
                    item("effects") { PreferenceGroup(R.string.ambient_group_effects) {
                        // One row per effect, keyed by the effect key. All rows get the same
                        // scene, so Follow appears in every row only in the live scene.
                        Effects.forEach { effect -> item(effect.key) { EffectPreference(settings, scene, effect, onUpdate) } }
                    } }
                    item("reset") { PreferenceGroup(R.string.ambient_group_manage) {
                        // This only opens the confirmation dialog; nothing is reset until the user
                        // confirms.
                        item { BasicComponent(title = stringResource(R.string.ambient_restore_defaults), onClick = { showRestoreDialog = true }) }
                    } }
                    item("about") {
                        AppInfoPreference(appName = appName, appVersion = stringResource(R.string.ambient_version_value, version), icon = { Image(painter = painterResource(R.drawable.ambient_weather_badge), contentDescription = null, modifier = Modifier.fillMaxSize()) })
                        PreferenceGroup(R.string.ambient_group_about) {
                            // Each link opens in whatever app handles its URL, with a snackbar
                            // when none does.
                            aboutLinks.forEach { link -> item {
                                ArrowPreference(title = stringResource(link.title), summary = stringResource(link.summary), onClick = { if (!onOpenLink(link.url)) scope.launch { snackbarHostState.showSnackbar(browserUnavailable) } })
                            } }
                        }
                    }
                }
                // The scrollbar reads listState and uses the same padding as the list, so its
                // track lines up with the visible items.
                VerticalScrollBar(adapter = rememberScrollBarAdapter(listState), modifier = Modifier.align(Alignment.CenterEnd).fillMaxHeight(), contentPadding = outerPadding)
                // Dismissing and confirming both clear showRestoreDialog. Confirming then sends
                // the default values as one patch.
                RestoreDefaultsDialog(showRestoreDialog, backdrop, { showRestoreDialog = false }) {
                    showRestoreDialog = false
                    // These values match the fallbacks used when the same keys are read above, for
                    // example cardStrength 55 and canopyOn true. The scene comes from scenePatch,
                    // and the other keys are chained onto that object.
                    onUpdate(AmbientSettingsStore.scenePatch("live").put("lookKey", "balanced").put("theme", "auto").put("canopyOn", true).put("canopyLayer", "front").put("weatherLayout", "stock").put("weatherMetricGlass", true).put("weatherDetails", false).put("weatherDetailsGlass", true).put("cardStyle", "stock").put("cardStrength", 55))
                }
            }
        }
    }
}

/**
 * Each entry supplies title and summary resources and the URL handed to onOpenLink.
 */
private val aboutLinks = listOf(
    AboutLink(R.string.ambient_author_name, R.string.ambient_author_summary, "https://author.example/u/000000"),
    AboutLink(R.string.ambient_fkcoloros_name, R.string.ambient_fkcoloros_summary, "https://project.example/item/sample"),
    AboutLink(R.string.ambient_qq_group, R.string.ambient_qq_group_summary, "https://group.example/q/sample"),
    AboutLink(R.string.ambient_telegram_group, R.string.ambient_telegram_group_summary, "https://chat.example/+sample"),
)

/**
 * Follow and Disabled are not effect presets. EffectPreference puts them in front of each effect's
 * presets, and adds Follow only in the live scene.
 */
private val Follow = Choice("follow", R.string.ambient_follow_system)

private val Disabled = Choice("disabled", R.string.ambient_effect_off)

/**
 * The "live" key carries the follow-system label. It is also the default scene when reading and
 * the one written on restore.
 */
val Scenes = listOf(
    Choice("live", R.string.ambient_follow_system),
    Choice("clear", R.string.ambient_clear),
    Choice("blossom", R.string.ambient_blossom),
    Choice("autumn", R.string.ambient_autumn),
    Choice("monsoon", R.string.ambient_monsoon),
    Choice("winter", R.string.ambient_winter),
)

/**
 * Keys stored under lookKey; balanced is the default when reading and when restoring.
 */
val Intensities = listOf(
    Choice("soft", R.string.ambient_intensity_soft),
    Choice("balanced", R.string.ambient_intensity_balanced),
    Choice("vivid", R.string.ambient_intensity_vivid),
)

/**
 * Keys stored under theme, with auto as the default.
 */
val Appearances = listOf(
    Choice("auto", R.string.ambient_appearance_auto),
    Choice("light", R.string.ambient_appearance_light),
    Choice("dark", R.string.ambient_appearance_dark),
)

/**
 * Keys stored under canopyLayer; front is the default.
 */
private val CanopyLayers = listOf(
    Choice("front", R.string.ambient_canopy_front),
    Choice("back", R.string.ambient_canopy_back),
)

/**
 * Keys stored under cardStyle. Any value other than stock also shows the strength slider.
 */
private val CardStyles = listOf(
    Choice("stock", R.string.ambient_card_stock),
    Choice("soft", R.string.ambient_card_soft),
    Choice("liquid", R.string.ambient_card_liquid),
)

/**
 * Each effect's key names its row in the fx array and its item key in the list. The first preset
 * is the one written when an effect is disabled and has no earlier row. The order here is the
 * order on screen.
 */
val Effects = listOf(
    Effect(
        "rain", R.string.ambient_effect_rain,
        listOf(
            Choice("drizzle", R.string.ambient_preset_drizzle),
            Choice("shower", R.string.ambient_preset_shower),
            Choice("downpour", R.string.ambient_preset_downpour),
            Choice("storm", R.string.ambient_preset_storm),
        ),
    ),
    Effect(
        "snow", R.string.ambient_effect_snow,
        listOf(
            Choice("flurry", R.string.ambient_preset_flurry),
            Choice("snowfall", R.string.ambient_preset_snowfall),
            Choice("heavy", R.string.ambient_preset_heavy_snow),
            Choice("blizzard", R.string.ambient_preset_blizzard),
        ),
    ),
    Effect(
        "leaves", R.string.ambient_effect_leaves,
        listOf(
            Choice("sparse", R.string.ambient_preset_sparse),
            Choice("autumn", R.string.ambient_autumn),
            Choice("gusty", R.string.ambient_preset_gusty),
            Choice("blossom", R.string.ambient_preset_petals),
        ),
    ),
    Effect(
        "butterflies", R.string.ambient_effect_butterflies,
        listOf(
            Choice("pair", R.string.ambient_preset_pair),
            Choice("garden", R.string.ambient_preset_garden),
            Choice("swarm", R.string.ambient_preset_swarm),
        ),
    ),
    Effect(
        "breeze", R.string.ambient_effect_wind,
        listOf(
            Choice("light", R.string.ambient_preset_light_wind),
            Choice("breezy", R.string.ambient_preset_breezy),
            Choice("gale", R.string.ambient_preset_gale),
        ),
    ),
    Effect(
        "glass", R.string.ambient_effect_screen_glass,
        listOf(
            Choice("auto", R.string.ambient_preset_glass_auto),
            Choice("fog", R.string.ambient_preset_fog),
            Choice("frost", R.string.ambient_preset_frost),
        ),
    ),
)

@Composable
private fun CardsItem(settings: JSONObject, onUpdate: (JSONObject) -> Unit) {
    // style is read once so the selector and the slider condition agree.
    val style = settings.optString("cardStyle", "stock")
    PreferenceGroup(R.string.ambient_group_cards) {
        item { SelectOption(R.string.ambient_card_style, style, CardStyles) { onUpdate(JSONObject().put("cardStyle", it)) } }
        if (style != "stock") item {
            // The local value is remembered keyed on the stored strength, so a change from outside
            // resets it. Dragging changes only this state, and releasing writes the rounded value,
            // for example 62.6 becomes 63.
            var strength by remember(settings.optInt("cardStrength", 55)) { mutableFloatStateOf(settings.optInt("cardStrength", 55).toFloat()) }
            // valueText and the saved value round the same way, so the label shows exactly what
            // will be stored. The range keeps the value between 0 and 100.
            SliderPreference(
                value = strength,
                onValueChange = { strength = it },
                title = stringResource(R.string.ambient_card_strength),
                valueText = "${strength.roundToInt()}%",
                valueRange = 0f..100f,
                onValueChangeFinished = { onUpdate(JSONObject().put("cardStrength", strength.roundToInt())) },
            )
        }
    }
}

@Composable
fun PreferenceGroup(title: Int, content: CardListGroupScope.() -> Unit) {
    Column {
        PreferenceCategory(stringResource(title))
        Card(modifier = Modifier.padding(horizontal = 16.dp).padding(bottom = 16.dp)) { CardListGroup(content = content) }
    }
}

@Composable
fun SelectOption(title: Int, selected: String, options: List<Choice>, onSelect: (String) -> Unit) {
    OverlayDropdownPreference(
        title = stringResource(title),
        items = options.map { stringResource(it.label) },
        selectedIndex = options.indexOfFirst { it.key == selected }.coerceAtLeast(0),
    ) { index -> options.getOrNull(index)?.key?.let(onSelect) }
}

@Composable
fun EffectPreference(settings: JSONObject, scene: String, effect: Effect, onUpdate: (JSONObject) -> Unit) {
    val live = scene == "live"
    val manual = stringSet(settings.optJSONArray("manualEffects"))
    val current = effectRow(settings.optJSONArray("fx"), effect.key)
    // Follow comes first only when live, so in other scenes the list starts with Disabled.
    val choices = buildList { if (live) add(Follow); add(Disabled); addAll(effect.presets) }
    val selected = when { live && effect.key !in manual -> Follow.key; current != null && current.optBoolean(1) -> current.optString(2); else -> Disabled.key }
    SelectOption(effect.title, selected, choices) { key ->
        val rows = settings.optJSONArray("fx") ?: JSONArray()
        val next = JSONArray()
        for (index in 0 until rows.length()) rows.optJSONArray(index)?.takeIf { it.optString(0) != effect.key }?.let(next::put)
        when (key) {
            // Follow appends no row, so the effect ends up with no stored row and is removed from
            // the manual set.
            Follow.key -> manual.remove(effect.key)
            else -> {
                // Choosing a preset writes it as enabled. Choosing Disabled writes false and keeps
                // the previous preset, or the first preset when there was no row. Example:
                // disabling rain whose row held storm writes ["rain", false, "storm"].
                next.put(JSONArray().put(effect.key).put(key != Disabled.key).put(if (key == Disabled.key) current?.optString(2) ?: effect.presets.first().key else key))
                // manual is a fresh set built by stringSet, so adding to it does not touch
                // settings. The effect is marked manual only in the live scene, where it stops
                // following.
                if (live) manual += effect.key
            }
        }
        // Both arrays go out together in one patch, even when manual did not change.
        onUpdate(
            JSONObject()
                .put("fx", next)
                .put("manualEffects", JSONArray(manual.toList())),
        )
    }
}

/**
 * Returns the first row whose first element equals key. It returns null when rows is null, is
 * empty or has no match, and it skips entries that are not arrays.
 */
private fun effectRow(rows: JSONArray?, key: String): JSONArray? =
    (0 until (rows?.length() ?: 0)).asSequence().mapNotNull { rows?.optJSONArray(it) }.firstOrNull { it.optString(0) == key }

/**
 * A LinkedHashSet keeps the stored order and drops repeated keys. A null array gives an empty set.
 */
private fun stringSet(values: JSONArray?): LinkedHashSet<String> =
    LinkedHashSet<String>().also { set -> repeat(values?.length() ?: 0) { index -> values?.optString(index)?.let(set::add) } }

@Composable
private fun RestoreDefaultsDialog(show: Boolean, backdrop: LayerBackdrop?, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    if (!show) return
    OverlayDialog(
        show = show,
        onDismissRequest = onDismiss,
        title = stringResource(R.string.ambient_restore_defaults),
        summary = stringResource(R.string.ambient_restore_summary),
        modifier = if (backdrop != null) Modifier.couiMaterialBlur(backdrop, MaterialBlurDefaults.dialog(COUITheme.colorScheme.isDark)) else Modifier,
        backgroundColor = if (backdrop == null) DialogDefaults.backgroundColor() else Color.Transparent,
        materialStroke = backdrop != null,
    ) {
        // The middle action is passed as null, leaving only the cancel and restore buttons.
        DialogButtonBar(
            startAction = DialogButtonBarAction(stringResource(R.string.ambient_cancel), onClick = onDismiss),
            null,
            endAction = DialogButtonBarAction(stringResource(R.string.ambient_restore), onClick = onConfirm),
        )
    }
}
