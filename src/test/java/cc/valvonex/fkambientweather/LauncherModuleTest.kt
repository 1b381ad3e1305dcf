/*
 * Runs the launcher with the module loaded the way the Xposed framework would, then checks the
 * desktop exchange with the wallpaper through DesktopInteractionStore. The wallpaper's side is set
 * up before the entry class runs or the launcher is built: the settings provider, the chosen
 * wallpaper through ChosenWallpaper, the desktopInteraction switch and a renderer state for
 * display 0. pump then polls the store while advancing the main looper, first for a frame with
 * surfaces, then, after the renderer claims that frame's token, for the touch the launcher
 * forwards.
 */
package cc.valvonex.fkambientweather

import android.app.WallpaperInfo
import android.app.WallpaperManager
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import com.android.launcher.Launcher
import com.android.launcher.LauncherApplication
import de.robv.android.xposed.IXposedHookLoadPackage
import de.robv.android.xposed.callbacks.XC_LoadPackage
import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@RunWith(RobolectricTestRunner::class)
@Config(application = LauncherApplication::class, shadows = [LauncherModuleTest.ChosenWallpaper::class])
class LauncherModuleTest {
    @Test
    fun launcherSendsSurfacesAndTouchesToTheWallpaper() {
        val app = RuntimeEnvironment.getApplication()
        // Registers AmbientSettingsProvider under AmbientSettingsStore.AUTHORITY before any store
        // is written or read.
        Robolectric.setupContentProvider(AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
        // The wallpaper's side: ours is set, desktop interaction is on and its engine renders display 0.
        val service = Intent(WallpaperService.SERVICE_INTERFACE).setPackage("cc.valvonex.fkambientweather")
        // Builds the WallpaperInfo from the first service the package resolves for the wallpaper
        // interface with its meta-data; the shadow hands it back, and [0] throws if none resolves.
        ChosenWallpaper.info = WallpaperInfo(app, app.packageManager.queryIntentServices(service, PackageManager.GET_META_DATA)[0])
        WallpaperSettingsStore.update(app, JSONObject("""{"desktopInteraction":true}"""))
        // Renderer id 7 is the id later given to claimRenderer and takeTouches.
        DesktopInteractionStore.rendererState(0, 7, true, false)

        // The test's own class loader is handed over, so the hooks see the same launcher classes
        // the test builds.
        val param = XC_LoadPackage.LoadPackageParam().apply {
            packageName = "com.android.launcher"; processName = packageName; classLoader = javaClass.classLoader
        }
        // The framework starts the class that assets/xposed_init names.
        val entry = Class.forName(app.assets.open("xposed_init").reader().readText().trim())
        (entry.getDeclaredConstructor().newInstance() as IXposedHookLoadPackage).handleLoadPackage(param)
        // setup runs create, start and resume, and windowFocusChanged(true) then gives the window
        // focus.
        val launcher = Robolectric.buildActivity(Launcher::class.java).setup().windowFocusChanged(true).get()

        // Waits for a frame on display 0 whose surfaces are not the empty JSON array.
        val frame = pump { DesktopInteractionStore.current(app, 0)?.takeIf { it.surfacesJson() != "[]" } }
        val surfaces = JSONArray(frame.surfacesJson())
        assertEquals(2, surfaces.length())
        assertEquals("box", surfaces.getJSONObject(0).getString("kind"))

        // The claim uses the frame's token and the same renderer id 7 given to rendererState.
        assertTrue(DesktopInteractionStore.claimRenderer(frame.token(), 7))
        val now = SystemClock.uptimeMillis()
        // A down event at 120, 300 with downTime and eventTime both now and metaState 0.
        launcher.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 120f, 300f, 0))
        val touches = pump { DesktopInteractionStore.takeTouches(frame.token(), 7).takeIf { it.isNotEmpty() } }
        assertEquals("down", touches[0].type())
    }

    /** Robolectric's own WallpaperManager shadow names a class that SDK 35 lacks, so it cannot load. */
    @Implements(WallpaperManager::class)
    class ChosenWallpaper {
        companion object { var info: WallpaperInfo? = null }
        /**
         * Returns whatever the test stored in info, null until set.
         */
        @Implementation fun getWallpaperInfo(): WallpaperInfo? = info
    }

    /**
     * Up to 300 rounds of 20 ms looper time plus 20 ms real sleep, about 12 s in all, returning
     * the first non-null probe result and failing otherwise.
     */
    private fun <T : Any> pump(probe: () -> T?): T {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            probe()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no desktop exchange reached the store")
    }
}
