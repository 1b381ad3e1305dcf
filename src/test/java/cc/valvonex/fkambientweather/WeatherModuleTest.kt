package cc.valvonex.fkambientweather

import android.content.pm.ApplicationInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.oplus.weather.data.AttendCity
import com.oplus.weather.data.FullWeather
import com.oplus.weather.data.ObserveWeather
import com.oplus.weather.data.WeatherDatabase
import com.oplus.weather.main.view.WeatherMainActivity
import de.robv.android.xposed.IXposedHookZygoteInit
import de.robv.android.xposed.callbacks.XC_LoadPackage
import java.io.File
import java.time.Duration
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeatherModuleTest {
    @get:Rule val temp = TemporaryFolder()

    @Test
    fun weatherOfTheSelectedCityReachesTheOverlayAndTheWallpaper() {
        Robolectric.setupContentProvider(AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
        WeatherDatabase.getInstance().save(FullWeather(AttendCity("101010100", "Asia/Shanghai"),
            ObserveWeather(22, "Thunderstorm", 81, 12, 3)))
        // The module APK as the framework names it, and the host's classes as its APK.
        val html = File("src/main/assets/ambient-weather.html").readText()
        val module = temp.newFile("module.apk")
        ZipOutputStream(module.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/ambient-weather.html"))
            it.write(html.toByteArray())
        }
        val host = WeatherMainActivity::class.java
        val hostClass = host.name.replace('.', '/') + ".class"
        val entry = AmbientXposedEntry()
        entry.initZygote(IXposedHookZygoteInit.StartupParam().apply { modulePath = module.path })
        entry.handleLoadPackage(XC_LoadPackage.LoadPackageParam().apply {
            packageName = "com.coloros.weather2"
            processName = packageName
            classLoader = host.classLoader
            appInfo = ApplicationInfo().apply {
                sourceDir = File(host.classLoader!!.getResource(hostClass).toURI()).path.removeSuffix(hostClass)
            }
        })

        val activity = Robolectric.buildActivity(host).setup().get()
        val overlay = find(activity.window.decorView)!!
        val page = shadowOf(overlay).lastLoadDataWithBaseURL
        assertTrue(page.baseUrl, page.baseUrl.contains("mode=overlay"))
        assertEquals(html, page.data)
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

    private fun find(view: View): AmbientWebView? = view as? AmbientWebView
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
}
