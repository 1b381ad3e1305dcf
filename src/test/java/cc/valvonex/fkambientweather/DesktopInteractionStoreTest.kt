/*
 * Tests the provider's desktop call over DesktopInteractionStore, which carries sessions, frames,
 * touches and deposits between the launcher side and a wallpaper renderer. A caller opens a
 * session per display and gets a token, sends numbered frames with surfaces and touches, and
 * closes it; the renderer side reports its state, claims a session, takes touches and publishes
 * deposits through the store's static methods. Before each test the desktop setting is turned on
 * and the clock moves two seconds ahead; after each, the renderer state for display 0 and id 7 is
 * set with both flags false.
 */
package cc.valvonex.fkambientweather

import android.os.Bundle
import android.os.SystemClock
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** The provider's desktop call over DesktopInteractionStore, as the launcher and wallpaper use it. */
@RunWith(RobolectricTestRunner::class)
class DesktopInteractionStoreTest {
    private val provider = Robolectric.setupContentProvider(
        AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
    private val context = provider.context!!
    /**
     * One valid box; its tint key does not survive into the stored surfaces.
     */
    private val box = """[{"id":1,"kind":"box","x":10,"y":20,"width":100,"height":50,"radius":8,"tint":"red"}]"""
    private var seq = 0L

    private fun desktop(json: String): Bundle =
        provider.call("desktop", null, Bundle().apply { putString("json", json) })!!

    private fun reply(bundle: Bundle) = JSONObject(bundle.getString("json")!!)
    private fun accepted(bundle: Bundle) = reply(bundle).getBoolean("accepted")
    private fun open(display: Int = 0) = reply(desktop("""{"op":"open","displayId":$display}""")).getString("token")
    private fun enable(on: Boolean) = WallpaperSettingsStore.update(context, JSONObject().put("desktopInteraction", on))

    /** A valid visible frame for display 0; an override of Unit removes the key. */
    private fun frame(token: String, vararg overrides: Pair<String, Any>): Bundle {
        // seq is bumped before overrides apply, so an override of seq to seq re-sends the previous
        // number.
        val request = JSONObject("""{"op":"frame","displayId":0,"widthPx":1080,"heightPx":2400,
            "density":2.75,"visible":true}""").put("token", token).put("seq", ++seq).put("surfaces", JSONArray(box))
        for ((key, value) in overrides) if (value == Unit) request.remove(key) else request.put(key, value)
        return desktop(request.toString())
    }

    @Before
    fun expireEarlierSessions() {
        enable(true)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
    }

    @After
    fun dropRenderer() = DesktopInteractionStore.rendererState(0, 7, false, false)

    @Test
    fun sessionsExistOnlyWhileTheWallpaperSettingAllowsThem() {
        // With the setting off, status still answers with enabled false, accepted true, intervalMs
        // 1000 and a deposits string of null, while open is refused; open without a displayId is
        // refused even when on. Switching the setting off and on ends an open session, and
        // non-JSON input is refused.
        enable(false)
        val answer = desktop("""{"op":"status"}""")
        val status = reply(answer)
        assertEquals(listOf(false, true, "null"), listOf(status["enabled"], status["accepted"], answer.getString("deposits")))
        assertEquals(1_000, status.getInt("intervalMs"))
        assertFalse(accepted(desktop("""{"op":"open","displayId":0}""")))
        enable(true)
        assertFalse(accepted(desktop("""{"op":"open"}""")))
        val token = open()
        enable(false)
        desktop("""{"op":"status"}""")
        enable(true)
        assertFalse(accepted(frame(token)))
        assertFalse(accepted(desktop("not json")))
    }

    @Test
    fun openFrameAndCloseKeepTheSanitisedSurfaces() {
        val token = open()
        // A frame without surfaces is refused until one with surfaces has been accepted; after
        // that surfaces may be left out.
        assertFalse(accepted(frame(token, "surfaces" to Unit)))
        assertTrue(accepted(frame(token)))
        val shown = DesktopInteractionStore.current(context, 0)!!
        assertEquals(token, shown.token())
        assertEquals(listOf(1080, 2400, 2.75f), listOf(shown.widthPx(), shown.heightPx(), shown.density()))
        assertEquals("""[{"id":1,"kind":"box","x":10,"y":20,"width":100,"height":50,"radius":8}]""",
            shown.surfacesJson())
        // A repeated seq is refused.
        assertFalse(accepted(frame(token, "seq" to seq)))
        assertTrue(accepted(frame(token, "surfaces" to Unit)))
        // A close from uid 4242 is refused even with the right token; the owner's close returns an
        // empty token and removes the display's session.
        val other = DesktopInteractionStore.exchange(context, 4242, Bundle().apply {
            putString("json", """{"op":"close","token":"$token"}""") })
        assertFalse(accepted(other))

        val closed = reply(desktop("""{"op":"close","token":"$token"}"""))
        assertTrue(closed.getBoolean("accepted"))
        assertEquals("", closed.getString("token"))
        assertNull(DesktopInteractionStore.current(context, 0))
        assertFalse(accepted(frame(token)))
    }

    @Test
    fun sessionsEndOnHideExpiryOrReopenAndStopAtFourDisplays() {
        var token = open()
        // A frame with visible false is accepted but ends the session; a session also ends once
        // MAX_AGE_MILLIS plus one passes, and reopening a display makes the earlier token invalid.
        // Displays 1 to 3 open beside 0, but display 4 gets an empty token.
        assertTrue(accepted(frame(token, "visible" to false)))
        assertFalse(accepted(frame(token)))
        token = open()
        ShadowSystemClock.advanceBy(Duration.ofMillis(DesktopInteractionStore.MAX_AGE_MILLIS + 1))
        assertFalse(accepted(frame(token)))
        token = open()
        val reopened = open()
        assertFalse(accepted(frame(token)))
        assertTrue(accepted(frame(reopened)))
        listOf(1, 2, 3).forEach { assertTrue(open(it).isNotEmpty()) }
        assertEquals("", open(4))
    }

    @Test
    fun anInvalidFrameIsRefusedWholeAndChangesNothing() {
        val token = open()
        assertTrue(accepted(frame(token)))
        // Each change is refused whole and leaves the one stored surface: a duplicate id, unknown
        // kind, zero width, radius 26, id 0, 97 surfaces, 33 touches, touches as a string, zero
        // density, width 63, another display, visible as a string and a fractional seq.
        val surface = JSONObject(JSONArray(box).getJSONObject(0).toString())
        fun surfaces(vararg change: Pair<String, Any>) =
            JSONArray().put(JSONObject(surface.toString()).apply { change.forEach { put(it.first, it.second) } })
        val invalid = listOf(
            "surfaces" to JSONArray(box).put(surface), "surfaces" to surfaces("kind" to "circle"),
            "surfaces" to surfaces("width" to 0), "surfaces" to surfaces("radius" to 26),
            "surfaces" to surfaces("id" to 0), "surfaces" to JSONArray((1..97).map { """{"id":$it,"kind":"box","x":0,"y":0,"width":9,"height":9}""" }.toString()),
            "touches" to JSONArray((0..32).map { "[]" }.toString()), "touches" to "down",
            "density" to 0, "widthPx" to 63, "displayId" to 1, "visible" to "true", "seq" to 1.5)
        for (change in invalid) assertFalse(change.toString(), accepted(frame(token, change)))
        assertEquals(1, JSONArray(DesktopInteractionStore.current(context, 0)!!.surfacesJson()).length())
        // After all those refusals a valid change is still accepted.
        assertTrue(accepted(frame(token, "surfaces" to surfaces("id" to 2))))
    }

    @Test
    fun touchesReachOnlyTheClaimingRendererCoalesced() {
        // Renderer 7 is reported for display 0 before the session opens and then claims it;
        // renderer 8 cannot claim the same token.
        DesktopInteractionStore.rendererState(0, 7, true, false)
        val token = open()
        frame(token)
        assertTrue(DesktopInteractionStore.claimRenderer(token, 7))
        assertFalse(DesktopInteractionStore.claimRenderer(token, 8))
        val now = SystemClock.uptimeMillis()
        // The reply reports active, rendering and an interval of 67. Of the touches, the two moves
        // collapse to the last, the tap is not delivered, and the up stamped two seconds earlier
        // is dropped, leaving down at 1, move at 5 and up at 5; a second take is empty.
        val answer = reply(frame(token, "touches" to JSONArray("""[["down",1,2,$now],["move",3,4,$now],
            ["move",5,6,$now],["tap",0,0,$now],["up",5,6,$now],["up",0,0,${now - 2_000}]]""")))
        assertEquals(listOf(true, true, 67), listOf(answer["active"], answer["rendering"], answer["intervalMs"]))
        assertEquals(listOf("down" to 1f, "move" to 5f, "up" to 5f),
            DesktopInteractionStore.takeTouches(token, 7).map { it.type() to it.x() })
        assertEquals(emptyList<Any>(), DesktopInteractionStore.takeTouches(token, 7))
    }

    @Test
    fun depositsReachTheLauncherWhenNewAndClearWhenTheShapeChanges() {
        DesktopInteractionStore.rendererState(0, 7, true, false)
        val token = open()
        frame(token)
        DesktopInteractionStore.claimRenderer(token, 7)
        val deposits = "[1,[[1,0,0,0,0,0]]]"
        // Deposits from the claiming renderer come back with the next frame, and are left out once
        // the caller passes that revision as seen.
        DesktopInteractionStore.publishDeposits(token, 7, deposits)
        val sent = frame(token)
        assertEquals(deposits, sent.getString("deposits"))
        val revision = reply(sent).getLong("revision")
        assertFalse(frame(token, "seen" to revision).containsKey("deposits"))

        // A different list published after that revision comes back as the text null with a higher
        // revision.
        DesktopInteractionStore.publishDeposits(token, 7, "[1,[[2,0,0,0,0,0]]]")
        val invalid = frame(token, "seen" to revision)
        assertEquals("null", invalid.getString("deposits"))
        assertTrue(reply(invalid).getLong("revision") > revision)

        // Republished deposits survive a frame that only moves the box but come back as null once
        // its width changes.
        DesktopInteractionStore.publishDeposits(token, 7, deposits)
        val moved = JSONArray(box).apply { getJSONObject(0).put("x", 40) }
        assertEquals(deposits, frame(token, "surfaces" to moved).getString("deposits"))
        val resized = JSONArray(box).apply { getJSONObject(0).put("width", 120) }
        assertEquals("null", frame(token, "surfaces" to resized).getString("deposits"))
    }
}
