package cc.valvonex.fkambientweather

import android.os.Bundle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AmbientSettingsProviderTest {
    private val provider = Robolectric.setupContentProvider(
        AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)

    private fun json(value: String) = Bundle().apply { putString("json", value) }

    @Test
    fun writeThenReadReturnsStoredSettingsAndRevision() {
        val before = provider.call("read", null, null)!!.getLong("revision")
        val written = provider.call("write", null, json("""{"scene":"winter","lookKey":"vivid"}"""))!!
        assertEquals(before + 1, written.getLong("revision"))
        val read = provider.call("read", null, null)!!
        assertEquals(written.getLong("revision"), read.getLong("revision"))
        val stored = JSONObject(read.getString("json")!!)
        assertEquals("winter", stored.getString("scene"))
        assertEquals("vivid", stored.getString("lookKey"))
        assertEquals("Ambient Weather", provider.context!!.getString(R.string.app_name))
    }

    @Test
    fun unknownMethodIsRefused() {
        assertThrows(IllegalArgumentException::class.java) { provider.call("drop", null, null) }
    }
}
