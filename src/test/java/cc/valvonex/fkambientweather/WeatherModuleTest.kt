package cc.valvonex.fkambientweather

import android.os.Looper
import android.widget.ListView
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeatherModuleTest {
    @get:Rule val temp = TemporaryFolder()

    @Test
    fun weatherOfTheSelectedCityReachesTheOverlayAndTheWallpaper() {
        Robolectric.setupContentProvider(AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
        val app = WeatherApp(temp.root)
        val db = app.call(app.loader.loadClass("com.oplus.weather.data.WeatherDatabase"), "getInstance")!!
        app.call(db, "save", app.make("com.oplus.weather.data.FullWeather",
            app.make("com.oplus.weather.data.AttendCity", "101010100", "Asia/Shanghai"),
            app.make("com.oplus.weather.data.ObserveWeather", 22, "Thunderstorm", 81, 12, 3)))
        val activity = app.start()
        val overlay = activity.window.decorView.first<AmbientWebView>()!!
        val page = shadowOf(overlay).lastLoadDataWithBaseURL
        assertTrue(page.baseUrl, page.baseUrl.contains("mode=overlay"))
        assertEquals(File("src/main/assets/ambient-weather.html").readText(), page.data)
        shadowOf(overlay).webViewClient.onPageFinished(overlay, page.baseUrl)

        var published: org.json.JSONObject? = null
        for (attempt in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            published = WallpaperWeatherStore.current(activity)
            if (published != null) break
            Thread.sleep(20)
        }
        assertEquals("monsoon", published!!.getString("scene"))
        assertEquals("storm", published.getJSONObject("fx").getString("rain"))
        val pushed = shadowOf(overlay).lastEvaluatedJavascript
        assertTrue(pushed, pushed.startsWith("window.ambientHost?.update(") && pushed.contains("81%"))
    }

    @Test
    fun theOverflowMenusEffectsItemOpensThePagesControlsAndBackClosesThem() {
        val activity = WeatherApp(temp.root).start()
        val overlay = activity.window.decorView.first<AmbientWebView>()!!
        shadowOf(overlay).webViewClient.onPageFinished(overlay, shadowOf(overlay).lastLoadDataWithBaseURL.baseUrl)
        activity.findViewById<android.view.View>(activity.resources.getIdentifier("more_btn", "id", activity.packageName))!!.performClick()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        assertEquals(listOf("Themes", "Settings", "Feedback", "Effects"), (0 until list.count).map { list.adapter.getItem(it) })
        list.performItemClick(null, 3, 3)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("window.ambientHost?.openControls()", shadowOf(overlay).lastEvaluatedJavascript)
        // The page reports its controls open through its title.
        shadowOf(overlay).webChromeClient.onReceivedTitle(overlay, "ambient-state:1:0")
        activity.onBackPressed()
        assertEquals("window.ambientHost?.back()", shadowOf(overlay).lastEvaluatedJavascript)
        assertFalse(activity.isFinishing)
    }
}
