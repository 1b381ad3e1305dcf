package cc.valvonex.fkambientweather

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebMessage
import android.webkit.WebView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboWebMessagePort
import org.robolectric.shadows.ShadowWebView

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WeatherModuleTest.Page::class])
class WeatherModuleTest {
    /** Plays the scene page's side of its scripts: keeps every script and answers the module's reads. */
    @Implements(WebView::class)
    class Page : ShadowWebView() {
        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            super.evaluateJavascript(script, callback)
            val answer = answers.entries.firstOrNull { script.contains("?.${it.key}(") }?.value ?: "null"
            if (callback != null) Handler(Looper.getMainLooper()).post { callback.onReceiveValue(answer) }
        }

        companion object {
            val scripts = mutableListOf<String>()
            val answers = mutableMapOf<String, String>()
        }
    }

    @get:Rule val temp = TemporaryFolder()
    private lateinit var app: WeatherApp
    private lateinit var activity: Activity
    private lateinit var overlay: AmbientWebView
    private lateinit var page: RoboWebMessagePort
    private var edits = 0L

    init {
        Page.scripts.clear()
        Page.answers.clear()
    }

    @Test
    fun weatherOfTheSelectedCityReachesTheOverlayAndTheWallpaper() {
        Robolectric.setupContentProvider(AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
        app = WeatherApp(temp.root)
        saveCity(24)
        val activity = app.start()
        val overlay = activity.window.decorView.first<AmbientWebView>()!!
        val page = shadowOf(overlay).lastLoadDataWithBaseURL
        assertTrue(page.baseUrl, page.baseUrl.contains("mode=overlay"))
        assertEquals(File("src/main/assets/ambient-weather.html").readText(), page.data)
        shadowOf(overlay).webViewClient.onPageFinished(overlay, page.baseUrl)

        var published: org.json.JSONObject? = null
        settle { WallpaperWeatherStore.current(activity).also { published = it } != null }
        assertEquals("monsoon", published!!.getString("scene"))
        assertEquals("storm", published!!.getJSONObject("fx").getString("rain"))
        val pushed = Page.scripts.last { it.startsWith("window.ambientHost?.update(") }
        assertTrue(pushed, pushed.contains("81%"))
    }

    /** Saves the city's full weather in the app's database, its current hour at temperature degrees. */
    private fun saveCity(temperature: Int) {
        fun data(name: String, vararg args: Any?) = app.make("com.oplus.weather.data.$name", *args)
        val now = System.currentTimeMillis()
        val hour = 3_600_000L
        app.call(app.call(app.loader.loadClass("com.oplus.weather.data.WeatherDatabase"), "getInstance")!!, "save",
            data("FullWeather", data("AttendCity", "101010100", "Asia/Shanghai"),
                data("ObserveWeather", 22, "Thunderstorm", 81, 12, 3, now),
                (0 until 6).map { data("HourlyForecastWeather", now + it * hour, temperature - it) },
                (0 until 5).map { data("DailyForecastWeather", now + it * 24 * hour, now - 6 * hour, now + 6 * hour, 18, 26) },
                data("AirQuality", 42, "Good", 18),
                listOf(data("LifeIndex", 1, "2", "Low pollen"))))
    }

    /**
     * Starts the app with the module as the framework does, then plays the page: it finishes
     * loading, says hello on the settings channel and writes settings.
     */
    private fun open(settings: String) {
        Robolectric.setupContentProvider(AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
        app = WeatherApp(temp.root)
        saveCity(24)
        activity = app.start()
        overlay = activity.window.decorView.first<AmbientWebView>()!!
        shadowOf(overlay).webViewClient.onPageFinished(overlay, shadowOf(overlay).lastLoadDataWithBaseURL.baseUrl)
        page = shadowOf(overlay).createdPorts.last()[1]
        page.postMessage(WebMessage("""{"type":"hello"}"""))
        settle { page.receivedMessages.isNotEmpty() }
        write(settings)
    }

    /** The page writes settings; returns once their state reached it. */
    private fun write(patch: String) {
        val replies = page.receivedMessages.size
        page.postMessage(WebMessage("""{"type":"write","edit":${++edits},"patch":$patch}"""))
        settle { page.receivedMessages.size > replies }
    }

    /** The app's view by its entry name. */
    private fun <T : View> view(name: String): T? =
        activity.findViewById(activity.resources.getIdentifier(name, "id", "com.coloros.weather2"))

    private fun dp(value: Int) = Math.round(value * activity.resources.displayMetrics.density)

    /** Runs the main looper (the clock advancing) until done holds. */
    private fun settle(done: () -> Boolean) {
        for (attempt in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        fail("not settled")
    }
}
