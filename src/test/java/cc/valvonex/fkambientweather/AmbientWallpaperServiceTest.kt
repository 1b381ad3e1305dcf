/*
 * Tests the wallpaper service end to end under Robolectric by acting as the wallpaper host over
 * its binder interface. showWallpaper attaches an engine and makes it visible, and the scene view
 * is found inside the Presentation the engine shows; finishLoading then completes the page load by
 * hand. Page calls are read back from ScriptLog, which records every script sent to any WebView,
 * and lastCall takes the argument of the latest call to one function. The static script list is
 * cleared for each test instance, so calls from earlier tests cannot leak in.
 */
package cc.valvonex.fkambientweather

import android.app.Presentation
import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.Rect
import android.graphics.RectF
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.display.DisplayManager
import android.os.Binder
import android.os.Bundle
import android.os.Looper
import android.service.wallpaper.IWallpaperConnection
import android.service.wallpaper.IWallpaperEngine
import android.service.wallpaper.IWallpaperService
import android.service.wallpaper.WallpaperService
import android.view.Display
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowWebView

/**
 * Plays the wallpaper host: binds AmbientWallpaperService, attaches an engine to the default
 * display as the system wallpaper, shows and hides it, and detaches it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [
    AmbientWallpaperServiceTest.PlainWallpaperManager::class,
    AmbientWallpaperServiceTest.CommittedDisplay::class,
    AmbientWallpaperServiceTest.ScriptLog::class])
class AmbientWallpaperServiceTest {
    /** Robolectric 4.18.1's WallpaperManager shadow names an SDK 36 class and cannot load on SDK 35. */
    @Implements(WallpaperManager::class)
    class PlainWallpaperManager

    /** Robolectric's displays never commit a power state; a lit screen commits its own, as on a device. */
    @Implements(Display::class)
    class CommittedDisplay : ShadowDisplay() {
        /**
         * Robolectric injects the real Display here, so its current state can be returned as the
         * committed one.
         */
        @RealObject lateinit var display: Display

        @Implementation
        protected fun getCommittedState() = display.state
    }

    /** Keeps every script the page is sent; Robolectric's WebView keeps only the last one. */
    @Implements(WebView::class)
    class ScriptLog : ShadowWebView() {
        /**
         * The script is recorded before delegating, so the base shadow still tracks it as usual.
         */
        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts += script
            super.evaluateJavascript(script, callback)
        }

        companion object { val scripts = mutableListOf<String>() }
    }

    /**
     * Gives the test a context and a way to publish weather through the provider's weather call.
     */
    private val provider = Robolectric.setupContentProvider(
        AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
    private val context = provider.context!!
    private val host = IWallpaperService.Stub.asInterface(
        Robolectric.setupService(AmbientWallpaperService::class.java)
            .onBind(Intent(WallpaperService.SERVICE_INTERFACE)))
    /**
     * The host identifies the attached engine by this token, and detach passes the same one.
     */
    private val windowToken = Binder()
    private var engine: IWallpaperEngine? = null

    init { ScriptLog.scripts.clear() }

    /**
     * Runs queued main-looper work; attach, visibility changes and store updates are each followed
     * by this before their effects are checked.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The argument of the page's last call of [function]. */
    private fun lastCall(function: String) = ScriptLog.scripts.last { it.contains("?.$function(") }
        .substringAfter("$function(").dropLast(1)

    /**
     * As the wallpaper host does: attaches an engine to the default display as the system
     * wallpaper and shows it. Returns the scene view of the presentation on the engine's surface.
     */
    private fun showWallpaper(): WallpaperSceneView {
        // Only attachEngine matters here: it keeps the engine the test later shows, hides and
        // checks.
        val connection = object : IWallpaperConnection.Stub() {
            override fun attachEngine(attached: IWallpaperEngine, displayId: Int) { engine = attached }
            override fun engineShown(shown: IWallpaperEngine) {}
            override fun setWallpaper(name: String?) = null
            override fun onWallpaperColorsChanged(colors: WallpaperColors?, displayId: Int) {}
            override fun onLocalWallpaperColorsChanged(area: RectF?, colors: WallpaperColors?, displayId: Int) {}
        }
        // Attached as a 1080 by 2400 system wallpaper on the default display.
        host.attach(connection, windowToken, WindowManager.LayoutParams.TYPE_WALLPAPER, false, 1080, 2400,
            Rect(), Display.DEFAULT_DISPLAY, WallpaperManager.FLAG_SYSTEM, null)
        idle()
        engine!!.setVisibility(true)
        idle()
        // The scene view is the first child of the first child of the Presentation's content
        // frame.
        val presentation = ShadowDialog.getLatestDialog() as Presentation
        assertTrue(presentation.isShowing)
        val content = presentation.window!!.decorView.findViewById<ViewGroup>(android.R.id.content)!!
        return (content.getChildAt(0) as ViewGroup).getChildAt(0) as WallpaperSceneView
    }

    /** Robolectric runs no page: the load of the scene page finishes here. */
    private fun finishLoading(scene: WallpaperSceneView) {
        // Uses the base URL of the last loadDataWithBaseURL, so the client is told about the page
        // it was given.
        shadowOf(scene).webViewClient.onPageFinished(scene, shadowOf(scene).lastLoadDataWithBaseURL.baseUrl)
        idle()
    }

    @Test
    fun engineShowsTheSceneWithStoredSettingsAndPublishedWeather() {
        // Settings are stored before attaching, so the first configure call must already carry
        // them; the page must get the bundled asset's HTML and a base URL with the wallpaper mode.
        WallpaperSettingsStore.update(context, JSONObject("""{"scene":"winter","fps":60,"fixedEffect":"snow"}"""))
        val scene = showWallpaper()
        val page = shadowOf(scene)
        val load = page.lastLoadDataWithBaseURL
        assertTrue(load.baseUrl.contains("mode=wallpaper"))
        assertEquals(context.assets.open("ambient-weather.html").reader().readText(), load.data)
        finishLoading(scene)
        val stored = WallpaperSettingsStore.rendererSettings(WallpaperSettingsStore.current(context))
        // lastCall keeps the text between the function's opening parenthesis and the script's last
        // character, so a script ending in setActive(true) gives true; the configure argument is
        // the renderer settings with reduceMotion false added.
        assertEquals(stored.put("reduceMotion", false).toString(), lastCall("configureWallpaper"))
        assertEquals("true", lastCall("setActive"))

        // The weather app publishes through the provider; the settings screen writes the store.
        provider.call("weather", null, Bundle().apply {
            putString("json", """{"scene":"monsoon","night":true,"condition":"Rain","fx":{"rain":"storm"}}""")
        })
        idle()
        // The page's update argument must equal the weather store's current JSON, with rain at
        // storm as published.
        assertEquals(WallpaperWeatherStore.current(context).toString(), lastCall("update"))
        assertEquals("storm", JSONObject(lastCall("update")).getJSONObject("fx").getString("rain"))
        // A later settings write reaches the page as a new configure call without reattaching.
        WallpaperSettingsStore.update(context, JSONObject("""{"scene":"autumn"}"""))
        idle()
        assertEquals("autumn", JSONObject(lastCall("configureWallpaper")).getString("scene"))

        // Hiding sends setActive false and pauses the WebView; detaching destroys it, dismisses
        // the Presentation, leaves only the default display and removes the settings observer.
        engine!!.setVisibility(false)
        idle()
        assertEquals("false", lastCall("setActive"))
        assertTrue(page.wasOnPauseCalled())

        host.detach(windowToken)
        idle()
        assertTrue(page.wasDestroyCalled())
        assertFalse((ShadowDialog.getLatestDialog() as Presentation).isShowing)
        assertEquals(1, context.getSystemService(DisplayManager::class.java)!!.displays.size)
        assertTrue(shadowOf(context.contentResolver).getContentObservers(WallpaperSettingsStore.URI).isEmpty())
    }

    @Test
    fun tiltIsMeasuredAlongTheTurnedScreen() {
        val sensors = context.getSystemService(SensorManager::class.java)!!
        // A gravity sensor is added and tilt enabled before the wallpaper is shown.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GRAVITY))
        WallpaperSettingsStore.update(context, JSONObject("""{"tilt":true}"""))
        // Turned a quarter counter-clockwise, then its right edge lowered by 30 degrees.
        shadowOf(context.getSystemService(DisplayManager::class.java)!!.getDisplay(Display.DEFAULT_DISPLAY))
            .setRotation(Surface.ROTATION_90)
        finishLoading(showWallpaper())
        // With the display at 90 degrees, the angle is measured along the turned screen: the
        // vector 8.49, 4.9 lies about 30 degrees off its axis, since atan(4.9 / 8.49) is close to
        // 30 degrees, and the page's orientation argument must match within half a degree.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
            .setSensor(sensors.getDefaultSensor(Sensor.TYPE_GRAVITY)!!).setValues(floatArrayOf(8.49f, 4.9f, 0f))
            .setTimestamp(1).build())
        assertEquals(30f, lastCall("orientation").toFloat(), 0.5f)
    }
}
