/*
 * Tests the settings provider's call entry point under Robolectric: a write then read round trip,
 * the refusal of an unknown method, and which callers the provider admits. A caller is faked by
 * setting the calling package and Binder uid, and by installing a package with chosen flags and,
 * through the shadow below, a chosen signing digest. The shadow's digest map is static, so install
 * keeps it in step with each package it installs.
 */
package cc.valvonex.fkambientweather

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowBinder

/**
 * Robolectric does not implement PackageManager.hasSigningCertificate; this shadow answers it from
 * the SHA-256 digest a test gives each package.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class SigningPackageManagerShadow : ShadowApplicationPackageManager() {
    /**
     * True only for a SHA-256 query whose bytes equal the digest stored for the package; with no
     * digest stored, contentEquals compares null with the certificate and gives false.
     */
    @Implementation
    protected fun hasSigningCertificate(packageName: String, certificate: ByteArray, type: Int) =
        type == PackageManager.CERT_INPUT_SHA256 && digests[packageName].contentEquals(certificate)

    /**
     * Shared by every test in the process, so an entry stays until install replaces or removes it.
     */
    companion object { val digests = HashMap<String, ByteArray>() }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SigningPackageManagerShadow::class])
class AmbientSettingsProviderTest {
    private val provider = Robolectric.setupContentProvider(
        AmbientSettingsProvider::class.java, AmbientSettingsStore.AUTHORITY)
    private val context = provider.context!!

    private fun json(value: String) = Bundle().apply { putString("json", value) }

    /**
     * Passing no digest removes any stored one, so a certificate from an earlier install cannot
     * carry over to this one.
     */
    private fun install(name: String, uid: Int, flags: Int, digest: ByteArray? = null) {
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = name
            applicationInfo = ApplicationInfo().also { it.packageName = name; it.uid = uid; it.flags = flags }
        })
        if (digest != null) SigningPackageManagerShadow.digests[name] = digest
        else SigningPackageManagerShadow.digests.remove(name)
    }

    /**
     * Every call sends the same status request, so only the method, package and uid change what
     * happens.
     */
    private fun callAs(name: String?, uid: Int, method: String): Bundle? {
        shadowOf(provider).setCallingPackage(name)
        ShadowBinder.setCallingUid(uid)
        return provider.call(method, null, json("""{"op":"status","displayId":0}"""))
    }

    private fun refused(name: String?, uid: Int, method: String) =
        assertThrows(SecurityException::class.java) { callAs(name, uid, method) }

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
    }

    @Test
    fun unknownMethodIsRefused() {
        assertThrows(IllegalArgumentException::class.java) { provider.call("drop", null, null) }
    }

    @Test
    fun weatherCallerPassesAsSystemAppOrWithItsCertificateOnly() {
        val weather = "com.coloros.weather2"
        val certificate = AmbientSettingsProvider::class.java.getDeclaredField("WEATHER_CERTIFICATE")
            .apply { isAccessible = true }.get(null) as ByteArray
        install(weather, 10_100, ApplicationInfo.FLAG_SYSTEM)
        assertNotNull(callAs(weather, 10_100, "read"))
        assertNotNull(callAs(weather, 10_100, "weather"))
        // The right package under another uid is refused, as are the desktop method and an
        // unrelated package under the right uid.
        refused(weather, 10_101, "read")
        refused(weather, 10_100, "desktop")
        refused("com.example.other", 10_100, "read")

        // An updated system app passes like a system app; with neither flag, the call passes only
        // while the stored digest equals the provider's certificate, and fails with another
        // 32-byte digest or none.
        install(weather, 10_100, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
        assertNotNull(callAs(weather, 10_100, "write"))
        install(weather, 10_100, 0, certificate)
        assertNotNull(callAs(weather, 10_100, "seed"))
        install(weather, 10_100, 0, ByteArray(32))
        refused(weather, 10_100, "read")
        install(weather, 10_100, 0)
        refused(weather, 10_100, "read")
    }

    @Test
    fun desktopCallerPassesAsOwnUidOrSystemLauncherOnly() {
        val launcher = "com.android.launcher"
        // A null package under this process's own uid is admitted to desktop without any install.
        assertNotNull(callAs(null, android.os.Process.myUid(), "desktop"))
        refused(launcher, 10_200, "desktop")
        install(launcher, 10_200, ApplicationInfo.FLAG_SYSTEM)
        assertNotNull(callAs(launcher, 10_200, "desktop"))
        refused(launcher, 10_201, "desktop")
        // The launcher passes only for desktop; a read is refused even while it is installed as a
        // system app.
        refused(launcher, 10_200, "read")
        refused("com.example.other", 10_200, "desktop")
        install(launcher, 10_200, ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
        assertNotNull(callAs(launcher, 10_200, "desktop"))
        install(launcher, 10_200, 0)
        refused(launcher, 10_200, "desktop")
    }
}
