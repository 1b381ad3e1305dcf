/*
 * Checks WallpaperSettingsStore's rules against the Robolectric application context, counting
 * change notifications on its URI through the shadow content resolver. Updates keep known, valid
 * values, drop unknown keys, and notify only when the stored settings change; reset and unreadable
 * stored JSON both yield defaults(). rendererSettings turns a fixedEffect into an fx table and a
 * manual effects list.
 */
package cc.valvonex.fkambientweather

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The wallpaper settings rules that the wallpaper screen and service rely on. */
@RunWith(RobolectricTestRunner::class)
class WallpaperSettingsStoreTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Counts every notification on WallpaperSettingsStore.URI so far in the current test.
     */
    private fun notifications() =
        shadowOf(context.contentResolver).notifiedUris.count { it.uri == WallpaperSettingsStore.URI }

    @Test
    fun updateStoresValidValuesAndNotifiesOnlyOnChange() {
        // fps is given as the double 60.0 and comes back as the integer 60; bogus is a key the
        // store does not know.
        val updated = WallpaperSettingsStore.update(context, AmbientSettingsStore.scenePatch("winter")
            .put("fps", 60.0).put("dim", 20).put("touch", false).put("fixedEffect", "frost").put("bogus", 1))
        assertEquals(1, notifications())
        assertEquals(updated.toString(), WallpaperSettingsStore.current(context).toString())
        assertEquals(listOf("winter", 60, 20, false, "frost"),
            listOf("scene", "fps", "dim", "touch", "fixedEffect").map { updated[it] })
        assertFalse(updated.has("bogus"))

        // Nothing here is stored: fps 45, a fractional dim, an unknown effect, a string tilt and
        // an unknown scene all leave the result equal to the previous settings.
        val invalid = JSONObject("""{"fps":45,"dim":12.5,"fixedEffect":"lava","tilt":"yes","scene":"mars"}""")
        assertEquals(updated.toString(), WallpaperSettingsStore.update(context, invalid).toString())
        // The 8192-character pad makes the whole patch rejected, so even fps 15, valid on its own,
        // is not stored.
        val oversized = JSONObject().put("fps", 15).put("pad", "x".repeat(8192))
        assertEquals(updated.toString(), WallpaperSettingsStore.update(context, oversized).toString())
        // Neither rejected update added a notification.
        assertEquals(1, notifications())
    }

    @Test
    fun resetAndUnreadableStorageGiveTheDefaults() {
        val defaults = WallpaperSettingsStore.defaults()
        assertEquals(listOf("clear", 30, 15, true, false, false, "none"),
            listOf("scene", "fps", "dim", "touch", "tilt", "desktopInteraction", "fixedEffect").map { defaults[it] })
        WallpaperSettingsStore.update(context, JSONObject().put("dim", 40))
        assertEquals(defaults.toString(), WallpaperSettingsStore.reset(context).toString())
        assertEquals(defaults.toString(), WallpaperSettingsStore.current(context).toString())
        WallpaperSettingsStore.reset(context)
        // Three notifications: the dim update, the first reset, and the second reset, which
        // notifies though the settings already equal the defaults.
        assertEquals(3, notifications())

        // Malformed JSON written straight into the preferences under the key the store reads.
        context.getSharedPreferences("ambient_wallpaper_settings", 0).edit().putString("settings", "{broken").commit()
        assertEquals(defaults.toString(), WallpaperSettingsStore.current(context).toString())
    }

    @Test
    fun rendererSettingsShowOnlyTheFixedEffectAndMakeEveryEffectManual() {
        // normalize gets null as its first argument and a patch holding only fixedEffect petals.
        val wallpaper = WallpaperSettingsStore.normalize(null, JSONObject().put("fixedEffect", "petals"))
        val renderer = WallpaperSettingsStore.rendererSettings(wallpaper)
        // Only leaves is on, with blossom, so petals drives the leaves effect while the other five
        // stay off.
        assertEquals(
            """[["rain",false,"shower"],["snow",false,"snowfall"],["leaves",true,"blossom"],""" +
                """["butterflies",false,"garden"],["breeze",false,"light"],["glass",false,"auto"]]""",
            renderer.getJSONArray("fx").toString())
        assertEquals("""["rain","snow","leaves","butterflies","breeze","glass"]""",
            renderer.getJSONArray("manualEffects").toString())
        assertEquals(30, renderer["fps"])

        // With fixedEffect none, rendererSettings returns the settings unchanged as JSON.
        val none = WallpaperSettingsStore.defaults()
        assertEquals(none.toString(), WallpaperSettingsStore.rendererSettings(none).toString())
    }
}
