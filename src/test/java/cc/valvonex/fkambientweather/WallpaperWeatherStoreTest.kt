/*
 * Calls the provider's weather method with JSON in a bundle and reads WallpaperWeatherStore back
 * through the provider's context. A valid snapshot is stored with unknown keys and invalid fx
 * entries dropped, a capturedAt time added and a notification on the store's URI. Invalid or
 * oversized input leaves the snapshot and the notification count as they were, while an empty
 * object clears it. isFresh is checked at the edges of its three-hour window.
 */
package cc.valvonex.fkambientweather

import android.os.Bundle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The provider's weather call over WallpaperWeatherStore, and the publisher that feeds it. */
@RunWith(RobolectricTestRunner::class)
class WallpaperWeatherStoreTest {
    /**
     * Built per test instance, so each test gets a fresh provider.
     */
    private val provider = Robolectric.setupContentProvider(
        AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
    private val context = provider.context!!

    private fun weather(json: String) =
        provider.call("weather", null, Bundle().apply { putString("json", json) })

    private fun current() = WallpaperWeatherStore.current(context)

    @Test
    fun weatherCallStoresTheSanitisedSnapshotAndNotifies() {
        val before = System.currentTimeMillis()
        val reply = weather("""{"scene":"winter","night":true,"condition":"Snow","extra":1,
            "fx":{"snow":"blizzard","glass":"fog","rain":"bogus","leaves":5,"wind":"gale"}}""")
        // The call answers with an empty bundle.
        assertTrue(reply!!.isEmpty)
        val stored = current()!!
        assertEquals("winter", stored.getString("scene"))
        assertEquals(true, stored.get("night"))
        assertEquals("Snow", stored.getString("condition"))
        // Of the fx entries only snow blizzard and glass fog survive; rain bogus, the numeric
        // leaves and the wind key are dropped.
        assertEquals("""{"snow":"blizzard","glass":"fog"}""", stored.getJSONObject("fx").toString())
        // capturedAt is bounded by clock readings taken before and after the call.
        assertTrue(stored.getLong("capturedAt") in before..System.currentTimeMillis())
        assertEquals(setOf("scene", "night", "condition", "fx", "capturedAt"), stored.keys().asSequence().toSet())
        assertEquals(WallpaperWeatherStore.URI, shadowOf(context.contentResolver).notifiedUris.last().uri)

        // A 97-character condition is stored as an empty string while the rest of the snapshot is
        // kept.
        weather("""{"scene":"clear","night":false,"condition":"${"x".repeat(97)}"}""")
        assertEquals("", current()!!.getString("condition"))
    }

    @Test
    fun invalidInputKeepsTheSnapshotWhileAnEmptyObjectClearsIt() {
        weather("""{"scene":"autumn","night":false}""")
        val notified = shadowOf(context.contentResolver).notifiedUris.size
        // scene live, a string night, text that is not JSON and an 8192-character pad are each
        // rejected in turn.
        for (bad in listOf("""{"scene":"live","night":true}""", """{"scene":"clear","night":"yes"}""",
                "not json", """{"scene":"clear","night":true,"pad":"${"x".repeat(8192)}"}""")) {
            weather(bad)
            assertEquals(bad, "autumn", current()!!.getString("scene"))
        }
        assertEquals(notified, shadowOf(context.contentResolver).notifiedUris.size)
        weather("{}")
        assertNull(current())
    }

    @Test
    fun snapshotIsFreshForThreeHoursOnly() {
        val hours3 = 3 * 60 * 60 * 1000L
        // Fresh at exactly capturedAt plus three hours, stale one ms later, stale when now is
        // before capturedAt, and stale for capturedAt 0 even exactly three hours on.
        assertTrue(WallpaperWeatherStore.isFresh(1_000, 1_000 + hours3))
        assertFalse(WallpaperWeatherStore.isFresh(1_000, 1_001 + hours3))
        assertFalse(WallpaperWeatherStore.isFresh(1_000, 999))
        assertFalse(WallpaperWeatherStore.isFresh(0, hours3))
    }
}
