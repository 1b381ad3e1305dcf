/*
 * Tests the settings rules behind the provider's write, read and seed by sending each call a JSON
 * patch in a bundle. The helpers parse the stored JSON out of a reply, take one fx entry as text,
 * and count change notifications on the store's URI through the shadowed content resolver, so a
 * test can tell whether a call counted as a change.
 */
package cc.valvonex.fkambientweather

import android.os.Bundle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The settings rules behind the provider's read, write and seed. */
@RunWith(RobolectricTestRunner::class)
class AmbientSettingsStoreTest {
    private val provider = Robolectric.setupContentProvider(
        AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
    private val resolver = shadowOf(provider.context!!.contentResolver)

    /**
     * Every reply is expected to be non-null; a null json string is sent as it is, which the
     * rejection test uses.
     */
    private fun call(method: String, json: String?) =
        provider.call(method, null, Bundle().apply { putString("json", json) })!!

    private fun settings(reply: Bundle) = JSONObject(reply.getString("json")!!)
    private fun notifications() = resolver.notifiedUris.count { it.uri == AmbientSettingsStore.URI }
    private fun effect(settings: JSONObject, index: Int) = settings.getJSONArray("fx").getJSONArray(index).toString()

    @Test
    fun validationKeepsOnlyKnownKeysAndValues() {
        // Unknown keys are dropped and values normalised: the unknown theme becomes auto, 70.0
        // becomes 70, yes becomes true, and duplicate manual effects collapse in order. The first
        // fx entry for an effect wins, an entry with an unknown or missing variant is stored
        // disabled with its default variant, and fx holds six slots.
        val stored = settings(call("write", """{"scene":"winter","theme":"neon","bogus":1,
            "cardStrength":70.0,"canopyOn":"yes","manualEffects":["snow","rain","snow"],
            "fx":[["rain",true,"storm"],["snow",true,"nope"],["rain",false,"drizzle"],["glass",true]]}"""))
        assertEquals("winter", stored.getString("scene"))
        assertEquals("auto", stored.getString("theme"))
        assertFalse(stored.has("bogus"))
        assertEquals(70, stored.get("cardStrength"))
        assertEquals(true, stored.get("canopyOn"))
        assertEquals("""["rain","snow"]""", stored.getJSONArray("manualEffects").toString())
        assertEquals("""["rain",true,"storm"]""", effect(stored, 0))
        assertEquals("""["snow",false,"snowfall"]""", effect(stored, 1))
        assertEquals("""["glass",false,"auto"]""", effect(stored, 5))
    }

    @Test
    fun rejectedOversizedOrUnparseablePatchesChangeNothing() {
        // Each patch must leave the revision and JSON exactly as this write left them and send no
        // notification, so a patch with any refused part is not partly applied; it covers bad
        // values, a pad of 4096 characters, unparseable text and a missing json.
        val before = call("write", """{"lookKey":"soft"}""")
        val patches = listOf(
            """{"cardStrength":55.5,"manualEffects":["rain","fog"],"scene":"mars","weatherDetails":1}""",
            """{"lookKey":"vivid","pad":"${"x".repeat(4096)}"}""",
            """{"lookKey":"vivid"""", null)
        val seen = notifications()
        for (patch in patches) {
            val reply = call("write", patch)
            assertEquals(patch, before.getLong("revision"), reply.getLong("revision"))
            assertEquals(patch, before.getString("json"), reply.getString("json"))
        }
        assertEquals(seen, notifications())
    }

    @Test
    fun revisionGrowsAndObserversHearOnlyOnRealChange() {
        // Writing the same theme keeps the revision and notifies no one; a different theme adds
        // one to the revision with one notification, and a read reports it.
        val first = call("write", """{"theme":"dark"}""").getLong("revision")
        val seen = notifications()
        assertEquals(first, call("write", """{"theme":"dark"}""").getLong("revision"))
        assertEquals(seen, notifications())
        assertEquals(first + 1, call("write", """{"theme":"light"}""").getLong("revision"))
        assertEquals(seen + 1, notifications())
        assertEquals(first + 1, call("read", null).getLong("revision"))
    }

    @Test
    fun seedAppliesOnceAndKeepsEditsMadeBeforeIt() {
        // The write comes before any seed, so the seed fills only what was not edited: theme and
        // rain keep their written values while lookKey and snow come from the seed.
        call("write", """{"theme":"dark","fx":[["rain",true,"storm"]]}""")
        val seeded = settings(call("seed", """{"theme":"light","lookKey":"vivid",
            "fx":[["rain",false,"drizzle"],["snow",true,"blizzard"]]}"""))
        assertEquals("dark", seeded.getString("theme"))
        assertEquals("vivid", seeded.getString("lookKey"))
        assertEquals("""["rain",true,"storm"]""", effect(seeded, 0))
        assertEquals("""["snow",true,"blizzard"]""", effect(seeded, 1))

        // Later seeds change nothing, even a key written in between.
        val again = call("seed", """{"lookKey":"soft"}""")
        assertEquals("vivid", settings(again).getString("lookKey"))
        assertEquals("light", settings(call("write", """{"theme":"light"}""")).getString("theme"))
        assertEquals("light", settings(call("seed", """{"theme":"dark"}""")).getString("theme"))
    }

    @Test
    fun scenePatchListsAllSixEffectsAndClearsManualOnes() {
        // The scene patch sets all six fx entries and empties the manual effects written first; an
        // unknown scene throws rather than returning a patch.
        call("write", """{"manualEffects":["rain"]}""")
        val stored = settings(call("write", AmbientSettingsStore.scenePatch("monsoon").toString()))
        assertEquals("monsoon", stored.getString("scene"))
        assertEquals("[]", stored.getJSONArray("manualEffects").toString())
        assertEquals(
            """[["rain",true,"storm"],["snow",false,"snowfall"],["leaves",false,"autumn"],""" +
                """["butterflies",false,"garden"],["breeze",false,"light"],["glass",true,"auto"]]""",
            stored.getJSONArray("fx").toString())
        assertThrows(IllegalArgumentException::class.java) { AmbientSettingsStore.scenePatch("mars") }
    }
}
