/*
 * Opens SettingsActivity and WallpaperSettingsActivity with Robolectric and drives them by finding
 * Compose semantics nodes by their text and invoking their click actions. start pauses the
 * choreographer, builds the activity and settles it; settle alternates looper time with a forced
 * measure and layout of every compose root found in the view tree. click picks the first clickable
 * merged node whose text matches exactly, runs its action and settles again, and the tests then
 * read AmbientSettingsStore or WallpaperSettingsStore to see what the screen wrote, or the shadow
 * activity to see what it started.
 */
package cc.valvonex.fkambientweather

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer

/** Drives both settings screens through their Compose semantics, as a user's taps would. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp", shadows = [AmbientWallpaperServiceTest.PlainWallpaperManager::class])
class SettingsScreensTest {
    /**
     * The choreographer is paused before the activity is built, and the first settle follows
     * setup, so the first assertions see laid-out nodes.
     */
    private fun <T : Activity> start(type: Class<T>): T {
        ShadowChoreographer.setPaused(true)
        return Robolectric.buildActivity(type).setup().get().also { settle(it) }
    }

    /**
     * Robolectric draws nothing, and Compose lays out changes made after the first layout while
     * drawing, so each step lays the compose views out itself.
     */
    private fun settle(activity: Activity) = repeat(10) {
        // Ten rounds of 50 ms looper time, 500 ms per settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        composeRoots(activity.window.decorView).forEach { it.measureAndLayoutForTest() }
    }

    /**
     * Depth-first search of the view tree; a view that is a compose root is returned and not
     * searched further.
     */
    private fun composeRoots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Merged semantics, so a row's text and its click action can be found on the same node.
     */
    private fun nodes(activity: Activity): List<SemanticsNode> =
        composeRoots(activity.window.decorView).flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }

    private fun texts(activity: Activity) =
        nodes(activity).flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    private fun click(activity: Activity, text: String) {
        // first throws NoSuchElementException if no clickable node carries exactly that text.
        val node = nodes(activity).first { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }
        // The !! throws if the click action holds no lambda.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        settle(activity)
    }

    @Test
    fun settingsPageWritesSwitchesAndOpensTheWallpaperPage() {
        val activity = start(SettingsActivity::class.java)
        assertTrue(texts(activity).contains(activity.getString(R.string.app_name)))
        click(activity, activity.getString(R.string.ambient_canopy))
        // The true default of optBoolean means a missing canopyOn key fails this check as well as
        // a stored true.
        assertFalse(AmbientSettingsStore.current(activity).optBoolean("canopyOn", true))
        // The scene row opens its dropdown; picking an item writes that scene.
        click(activity, activity.getString(R.string.ambient_scene))
        click(activity, activity.getString(R.string.ambient_blossom))
        assertEquals("blossom", AmbientSettingsStore.current(activity).optString("scene"))
        click(activity, activity.getString(R.string.ambient_wallpaper_title))
        // Reading nextStartedActivity takes the intent from the shadow, so a second read would not
        // return it again.
        val next: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(WallpaperSettingsActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun wallpaperPageWritesSwitches() {
        val activity = start(WallpaperSettingsActivity::class.java)
        click(activity, activity.getString(R.string.ambient_wallpaper_touch))
        // As with canopyOn, a missing touch key reads as true and fails the check.
        assertFalse(WallpaperSettingsStore.current(activity).optBoolean("touch", true))
    }
}
