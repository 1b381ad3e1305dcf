/*
 * Runs a WeatherApp with the module loaded and plays the scene page through the Page WebView
 * shadow and the overlay's message port. Page records every evaluated script and answers reads
 * from its answers map on the main looper; both live in its companion, so init clears them with
 * the publisher's lastJson before each test. open saves a city, starts the app, finishes the page
 * load, says hello on the port and writes settings, and write waits for a reply. Tests then find
 * views by resource name and check the scripts sent, the stores, backgrounds and drawing, polling
 * with settle.
 */
package cc.valvonex.fkambientweather

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebMessage
import android.webkit.WebView
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.Base64
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.fakes.RoboWebMessagePort
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Page takes the place of Robolectric's WebView shadow for every WebView the app creates, the
 * overlay included.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WeatherModuleTest.Page::class])
class WeatherModuleTest {
    /** Plays the scene page's side of its scripts: keeps every script and answers the module's reads. */
    @Implements(WebView::class)
    class Page : ShadowWebView() {
        /**
         * The WebView this shadow is attached to, needed to call View's own setFrame on it.
         */
        @RealObject lateinit var view: WebView

        /** Robolectric's WebView has no renderer to take its frame; the view keeps it, as any view does. */
        @Implementation
        protected fun setFrame(left: Int, top: Int, right: Int, bottom: Int): Boolean =
            Shadow.directlyOn(view, View::class.java, "setFrame", ClassParameter.from(Int::class.java, left),
                ClassParameter.from(Int::class.java, top), ClassParameter.from(Int::class.java, right),
                ClassParameter.from(Int::class.java, bottom))

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            // Every script is recorded before the default shadow handling runs.
            scripts += script
            super.evaluateJavascript(script, callback)
            // The first key found as an optional-chained call wins: with key getNativeDeposits, a
            // script containing ?.getNativeDeposits( gets that value; with no match the answer is
            // the string null.
            val answer = answers.entries.firstOrNull { script.contains("?.${it.key}(") }?.value ?: "null"
            // Posted rather than called directly, so the callback runs on a later turn of the main
            // looper.
            if (callback != null) Handler(Looper.getMainLooper()).post { callback.onReceiveValue(answer) }
        }

        companion object {
            /**
             * Shared by every Page instance and every test in the run.
             */
            val scripts = mutableListOf<String>()
            val answers = mutableMapOf<String, String>()
        }
    }

    /**
     * A fresh directory per test for weather.apk and module.apk.
     */
    @get:Rule val temp = TemporaryFolder()
    private lateinit var app: WeatherApp
    private lateinit var activity: Activity
    private lateinit var overlay: AmbientWebView
    private lateinit var page: RoboWebMessagePort
    /**
     * Numbers each write's edit, starting at 1.
     */
    private var edits = 0L

    init {
        // Each test plays a new process of the weather app: the module's publisher forgets what it sent.
        ReflectionHelpers.setStaticField(WallpaperWeatherPublisher::class.java, "lastJson", null)
        Page.scripts.clear()
        Page.answers.clear()
    }

    @Test
    fun weatherOfTheSelectedCityReachesTheOverlayAndTheWallpaper() {
        // This test skips open: it checks the page load and the wallpaper snapshot before any
        // hello or write.
        Robolectric.setupContentProvider(AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
        app = WeatherApp(temp.root)
        // saveCity needs app set, since it builds its data objects through the app's loader.
        saveCity(24)
        val activity = app.start()
        val overlay = activity.window.decorView.first<AmbientWebView>()!!
        // The last loadDataWithBaseURL call, with its base URL and HTML.
        val page = shadowOf(overlay).lastLoadDataWithBaseURL
        assertTrue(page.baseUrl, page.baseUrl.contains("mode=overlay"))
        assertEquals(File("src/main/assets/ambient-weather.html").readText(), page.data)
        shadowOf(overlay).webViewClient.onPageFinished(overlay, page.baseUrl)

        var published: org.json.JSONObject? = null
        // Polls until a snapshot is stored, keeping it in published.
        settle { WallpaperWeatherStore.current(activity).also { published = it } != null }
        // With the Thunderstorm observation saved, the snapshot carries scene monsoon and rain
        // storm.
        assertEquals("monsoon", published!!.getString("scene"))
        assertEquals("storm", published!!.getJSONObject("fx").getString("rain"))
        val pushed = Page.scripts.last { it.startsWith("window.ambientHost?.update(") }
        // 81% comes from the 81 saved in ObserveWeather.
        assertTrue(pushed, pushed.contains("81%"))
    }

    @Test
    fun theOverflowMenusEffectsItemOpensThePagesControlsAndBackClosesThem() {
        open("{}")
        view<View>("more_btn")!!.performClick()
        val list = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ListView
        // Effects is the fourth item, index 3, clicked below.
        assertEquals(listOf("Themes", "Settings", "Feedback", "Effects"), (0 until list.count).map { list.adapter.getItem(it) })
        // Scripts after this mark are the ones the click caused.
        var sent = Page.scripts.size
        list.performItemClick(null, 3, 3)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("window.ambientHost?.openControls()" in Page.scripts.drop(sent))
        // The page reports its controls open through its title.
        shadowOf(overlay).webChromeClient.onReceivedTitle(overlay, "ambient-state:1:0")
        sent = Page.scripts.size
        // With the controls reported open, back goes to the page and the activity does not finish.
        activity.onBackPressed()
        assertEquals(listOf("window.ambientHost?.back()"), Page.scripts.drop(sent))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun ambientLayoutRearrangesTheHeroAroundTheDetailPanelAndStockRestoresIt() {
        open("""{"weatherLayout":"ambient","weatherDetails":true}""")
        val panel = detailPanel()
        val hero = view<ViewGroup>("root_layout")!!
        // The short screen's inset on top, the compact spacing below.
        assertEquals(dp(16) to dp(4), hero.paddingTop to hero.paddingBottom)
        // 81%, 12 km/h and 3 come from the saved ObserveWeather values.
        assertTrue(texts(hero).containsAll(listOf("81%", "12 km/h", "3")))
        // 42 and Good come from the saved AirQuality.
        assertTrue(texts(panel.summaryCard()).containsAll(listOf("42 AQI", "Good")))

        // The host rebinds its hero with new weather; the hook keeps the compact spacing.
        saveCity(25)
        // updateMainUi is found by name and argument count on the app's activity class.
        app.call(activity, "updateMainUi", 0, false, false, false, "refresh")
        // 25° is the current hour of the re-saved city.
        settle { "25°" in texts(hero) }
        assertEquals(dp(4), hero.paddingBottom)

        write("""{"weatherLayout":"stock","weatherDetails":false}""")
        // Going back to stock leaves the hero with two children and its 8 and 24 dp padding.
        settle { hero.childCount == 2 }
        assertEquals(dp(8) to dp(24), hero.paddingTop to hero.paddingBottom)
    }

    @Test
    fun theHourlyTabTakesTheListToTheHourlyCard() {
        open("""{"weatherLayout":"ambient","weatherDetails":true}""")
        // Takes the three buttons in the panel's second child and keeps the one labelled Hourly.
        val hourly = detailPanel().let { panel -> (0 until 3).map { (panel.getChildAt(1) as ViewGroup).getChildAt(it) as Button } }
            .single { it.text == "Hourly" }
        assertTrue(hourly.isEnabled)
        hourly.performClick()
        val titleBar = view<View>("include_title_bar")!!
        // The card, margin included, comes to rest 8 dp under the title bar.
        settle { view<View>("coui_card")?.let { top(it) - (it.layoutParams as ViewGroup.MarginLayoutParams).topMargin == top(titleBar) + titleBar.height + dp(8) } == true }
    }

    @Test
    fun theHostsCardsAndTextsReachThePageAndFollowItsScrolling() {
        open("{}")
        val card = view<View>("coui_card")!!
        // surfaceOf waits for a surface at the card's place and size, in dp, relative to the
        // overlay.
        val box = surfaceOf(card)
        assertEquals("box", box.getString("kind"))
        // The hero temperature, 24° from saveCity, is sent as a text surface.
        assertTrue(surfaces().any { it.optString("kind") == "text" && it.optString("text") == "24°" })

        // Scrolls the list by 40 dp.
        view<ViewGroup>("recyclerView")!!.scrollBy(0, dp(40))
        // Robolectric's window has no surface, so the draw pass that tells the tree's scroll
        // listeners never runs: the test tells them, as that pass does.
        ReflectionHelpers.callInstanceMethod<Unit>(overlay.viewTreeObserver, "dispatchOnScrollChanged")
        // The scroll must lead to a moveSurfaces script.
        settle { Page.scripts.any { it.startsWith("window.ambientHost?.moveSurfaces([") } }
    }

    @Test
    fun aDepositThePageReportsIsDrawnOverItsHostCard() {
        open("{}")
        val card = view<View>("coui_card")!!
        // Page answers getNativeDeposits reads with one snow deposit on the card's surface id,
        // spanning 10 to 60 dp.
        Page.answers["getNativeDeposits"] = """[1,[[${surfaceOf(card).getInt("id")},"snow",10,60,8,"#ffffff"]]]"""
        val deposits = activity.window.decorView.first<NativeWeatherDeposits>()!!
        lateinit var canvas: Canvas
        settle {
            // A new canvas each round, so its history holds only the latest draw.
            canvas = Canvas(Bitmap.createBitmap(deposits.width, deposits.height, Bitmap.Config.ARGB_8888))
            deposits.draw(canvas)
            shadowOf(canvas).roundRectPaintHistoryCount > 0
        }
        // The pile stands on the card's top edge, over the covered 10..60 dp of it.
        val pile = shadowOf(canvas).getDrawnRoundRect(0)
        // x is the card's left edge in the deposit view's coordinates.
        val x = left(card) - left(deposits)
        // Left and right are x plus 10 and 60 dp; the bottom is the card's top in the same
        // coordinates plus 3.2 dp.
        assertEquals(listOf(x + dp(10), x + dp(60), top(card) - top(deposits) + 3.2f * dp(1)).map(Number::toFloat),
            listOf(pile.left, pile.right, pile.bottom))
    }

    @Test
    fun theStageTintFollowsTheWeathersPaletteAndTheTheme() {
        open("{}")
        val sky = view<ViewGroup>("weather_effect_container")!!
        val card = view<View>("coui_card")!!
        // Called by name, since the card's class comes from the app's loader.
        fun cardColor() = (app.call(card, "getCardBackgroundColor") as ColorStateList).defaultColor
        // Waits for a single backdrop child and for the card colour to move off 0xFFF4F6F8.
        settle { sky.childCount == 1 && cardColor() != 0xFFF4F6F8.toInt() }
        val layer = sky.getChildAt(0).background
        assertEquals("LayeredBackdrop", layer.javaClass.simpleName)
        // The private plate field is read by reflection and must hold a bitmap.
        assertTrue(layer.javaClass.getDeclaredField("plate").apply { isAccessible = true }.get(layer) is Bitmap)
        assertEquals("BottomScrimDrawable", view<View>("ll_bottom_layout")!!.background.javaClass.simpleName)
        val dark = cardColor()

        // A light theme swaps the backdrop for a GradientDrawable and changes the card colour.
        write("""{"theme":"light"}""")
        settle { sky.getChildAt(0).background is GradientDrawable }
        assertNotEquals(dark, cardColor())
    }

    @Test
    fun theBackCanopyShowsNativelyInTheSkyUntilItMovesToTheFront() {
        // An 8 by 4 transparent PNG, sent base64-encoded as a data URL in the canopy answer.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 4, BufferedImage.TYPE_INT_ARGB), "png", it) }
        Page.answers["getNativeCanopy"] = JSONObject().put("key", "canopy-1").put("x", 0).put("y", 0).put("w", 320)
            .put("h", 160).put("png", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray())).toString()
        open("""{"canopyOn":true,"canopyLayer":"back"}""")
        val sky = view<ViewGroup>("weather_effect_container")!!
        // Counts sky children whose class is named CanopyView.
        fun canopies() = (0 until sky.childCount).count { sky.getChildAt(it).javaClass.simpleName == "CanopyView" }
        settle { canopies() == 1 }

        write("""{"canopyLayer":"front"}""")
        // With the canopy in front, none stays in the sky container.
        settle { canopies() == 0 }
    }

    @Test
    fun cardGlassCoversTheHostsCardsAndTheTilesItsSwitchesAllow() {
        open("""{"weatherLayout":"ambient"}""")
        lateinit var tile: View
        // Waits for a metric tile in the hero to be shown and keeps it.
        settle { view<View>("root_layout")?.first<WeatherOverviewLayout.MetricTile>()?.also { tile = it }?.isShown == true }
        val card = view<View>("coui_card")!!
        // After a title ending soft:60, both the card and the tile are expected to get glass
        // backgrounds.
        shadowOf(overlay).webChromeClient.onReceivedTitle(overlay, "ambient-state:0:0:soft:60")
        settle { card.background is WeatherCardGlass.GlassBackground && tile.background is WeatherCardGlass.GlassBackground }

        write("""{"weatherMetricGlass":false}""")
        // Turning weatherMetricGlass off takes the tile's glass away but leaves the card's.
        settle { tile.background is GradientDrawable }
        assertTrue(card.background is WeatherCardGlass.GlassBackground)

        shadowOf(overlay).webChromeClient.onReceivedTitle(overlay, "ambient-state:0:0:stock:60")
        // A title with stock in place of soft takes the card's glass away too.
        settle { card.background is GradientDrawable }
    }

    /** Saves the city's full weather in the app's database, its current hour at temperature degrees. */
    private fun saveCity(temperature: Int) {
        // Builds an object of the app's data class by name with the given arguments.
        fun data(name: String, vararg args: Any?) = app.make("com.oplus.weather.data.$name", *args)
        val now = System.currentTimeMillis()
        val hour = 3_600_000L
        // Six hourly entries an hour apart, falling one degree per hour from temperature, and five
        // daily entries a day apart, saved through WeatherDatabase.getInstance and save, both
        // called by name.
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
        // A fresh provider and app for each test that opens.
        Robolectric.setupContentProvider(AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
        app = WeatherApp(temp.root)
        saveCity(24)
        activity = app.start()
        overlay = activity.window.decorView.first<AmbientWebView>()!!
        shadowOf(overlay).webViewClient.onPageFinished(overlay, shadowOf(overlay).lastLoadDataWithBaseURL.baseUrl)
        // The second end of the last created port pair belongs to the page.
        page = shadowOf(overlay).createdPorts.last()[1]
        page.postMessage(WebMessage("""{"type":"hello"}"""))
        // The hello must be answered before any write.
        settle { page.receivedMessages.isNotEmpty() }
        write(settings)
    }

    /** The page writes settings; returns once their state reached it. */
    private fun write(patch: String) {
        val replies = page.receivedMessages.size
        // The edit number grows per write; the write in open sends edit 1.
        page.postMessage(WebMessage("""{"type":"write","edit":${++edits},"patch":$patch}"""))
        // Any new reply on the page's port counts as done.
        settle { page.receivedMessages.size > replies }
    }

    /** The app's view by its entry name. */
    private fun <T : View> view(name: String): T? =
        activity.findViewById(activity.resources.getIdentifier(name, "id", "com.coloros.weather2"))

    /** The detail panel, once shown in the hero. */
    private fun detailPanel(): WeatherDetailPanel {
        // Waits until the panel is in the hero and shown.
        settle { view<View>("root_layout")?.first<WeatherDetailPanel>()?.isShown == true }
        return view<View>("root_layout")!!.first<WeatherDetailPanel>()!!
    }

    /** The surfaces last sent to the page. */
    private fun surfaces(): List<JSONObject> {
        // The latest setSurfaces script; its argument is a quoted JSON string inside
        // JSON.parse(...).
        val sent = Page.scripts.last { it.startsWith("window.ambientHost?.setSurfaces(") }
        // JSONTokener reads the quoted literal back to a string, which is then parsed as the
        // array.
        val json = JSONTokener(sent.substringAfter("JSON.parse(").removeSuffix("))")).nextValue() as String
        return JSONArray(json).let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
    }

    /** The surface sent for view, once the page has one at its place and size. */
    private fun surfaceOf(view: View): JSONObject {
        val density = activity.resources.displayMetrics.density
        // Exact double equality of x, y, width and height with the view's window position relative
        // to the overlay, divided by density.
        fun at(surface: JSONObject) = listOf("x", "y", "width", "height").map { surface.getDouble(it) } ==
            listOf(left(view) - left(overlay), top(view) - top(overlay), view.width, view.height).map { it / density.toDouble() }
        settle { Page.scripts.any { it.startsWith("window.ambientHost?.setSurfaces(") } && surfaces().any(::at) }
        return surfaces().first(::at)
    }

    /**
     * Texts of every TextView under view, depth first.
     */
    private fun texts(view: View): List<String> = (view as? TextView)?.let { listOf(it.text.toString()) }
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { texts(group.getChildAt(it)) } }
        ?: listOf()

    private fun top(view: View) = IntArray(2).also(view::getLocationInWindow)[1]

    private fun left(view: View) = IntArray(2).also(view::getLocationInWindow)[0]

    /**
     * Rounds to the nearest pixel; at density 2, dp(8) is 16.
     */
    private fun dp(value: Int) = Math.round(value * activity.resources.displayMetrics.density)

    /** Runs the main looper (the clock advancing) until done holds. */
    private fun settle(done: () -> Boolean) {
        // Up to 100 rounds of 100 ms looper time and 20 ms real sleep, then the test fails.
        for (attempt in 0 until 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            Thread.sleep(20)
        }
        fail("not settled")
    }
}
