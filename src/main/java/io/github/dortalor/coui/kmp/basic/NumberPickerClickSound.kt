/*
 * Plays the number picker's click sound on its own background thread. prepare must run first: it
 * keeps the application context, starts a HandlerThread and posts the SoundPool setup onto it.
 * play posts one shared runnable to that same thread, and the runnable reads the system
 * sound-effects setting on every call before playing. Setup and playback share one looper, so a
 * play posted after prepare runs only after the pool exists.
 */
package io.github.dortalor.coui.kmp.basic

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Handler
import android.os.HandlerThread
import android.provider.Settings

import io.github.dortalor.coui.kmp.ui.R

internal object NumberPickerClickSound {
    // Audio attribute flag that lets the click play even when muted.
    private const val FLAG_BYPASS_MUTE = 128
    private const val THREAD_PRIORITY = -16
    private var handler: Handler? = null
    private var soundPool: SoundPool? = null
    private var soundId = 0
    private var appContext: Context? = null

    private val playRunnable = Runnable {
        val context = appContext ?: return@Runnable
        val pool = soundPool ?: return@Runnable
        val soundEnabled = Settings.System.getInt(
            context.contentResolver,
            Settings.System.SOUND_EFFECTS_ENABLED,
            0,
        ) != 0
        // soundId stays 0 until the setup task has assigned it, so any click before then is
        // silently skipped.
        if (soundEnabled && soundId != 0) {
            pool.play(soundId, 1f, 1f, 1, 0, 1f)
        }
    }

    @Synchronized
    fun prepare(context: Context) {
        // A repeated prepare returns here, keeping the first context and thread.
        if (handler != null) return
        appContext = context.applicationContext
        val backgroundHandler = HandlerThread("COUINumberPickerSound", THREAD_PRIORITY).run {
            start()
            Handler(looper)
        }
        backgroundHandler.post {
            val pool = SoundPool.Builder()
                .setMaxStreams(10)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setFlags(FLAG_BYPASS_MUTE)
                        .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
                        .build(),
                )
                .build()
            // SoundPool loads the sample asynchronously, so a click right after setup may not
            // sound yet.
            soundId = pool.load(context, R.raw.coui_numberpicker_click, 0)
            soundPool = pool
        }
        handler = backgroundHandler
    }

    fun play() {
        val backgroundHandler = handler ?: return
        // Dropping a pending, not yet run click first means a burst of play calls leaves at most
        // one queued click.
        backgroundHandler.removeCallbacks(playRunnable)
        backgroundHandler.post(playRunnable)
    }
}
