package com.example.cyravio.ui.player

import android.content.ComponentName
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf

/** Test support for the player screens: a compose rule whose ComponentActivity is registered with Robolectric. */
class PlayerRule private constructor(
    val compose: AndroidComposeTestRule<*, ComponentActivity>,
) : TestRule by RuleChain.outerRule(TestRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            val context = ApplicationProvider.getApplicationContext<android.app.Application>()
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            base.evaluate()
        }
    }
}).around(compose) {
    // The clock moves only in settle(): the buffering spinner animates endlessly.
    constructor() : this(createAndroidComposeRule<ComponentActivity>().apply { mainClock.autoAdvance = false })

    /** Lets frames, effects, the player's messages and the stand-in's answers run for a while, in fake time. */
    fun settle(millis: Long = 100) = repeat((millis / 50).toInt()) {
        Snapshot.sendApplyNotifications()
        compose.mainClock.advanceTimeBy(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }

    /** Lets fake time pass until the condition holds, by a deadline in real time (the stand-in answers in real time). */
    fun waitFor(what: String, cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            if (cond()) return
            settle(50)
        }
        if (cond()) return
        throw AssertionError("timed out waiting for $what: " + player()?.run { "state $playbackState at $currentPosition, playWhenReady $playWhenReady, $playerError" })
    }

    fun player(): Player? = compose.activity.player()

    /**
     * Once the screen has started playback, pauses it at the position. A paused player may stay buffering here:
     * Robolectric's AudioTrack takes all the audio at once, so the audio renderer can run dry while playback does
     * not move on. So no READY is awaited.
     */
    fun pauseAt(positionMs: Long) {
        waitFor("playback") { playing() }
        player()!!.run { pause(); seekTo(positionMs) }
        settle()
    }

    /** One press of a remote key, down and up, through the activity. */
    fun press(vararg codes: Int) = codes.forEach { code ->
        compose.runOnUiThread {
            compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            compose.activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        }
        settle()
    }

    /** Playing, or already at the end (the stand-in's audio plays faster than real time here). */
    fun playing() = player()?.let { it.playWhenReady && it.playbackState in setOf(Player.STATE_READY, Player.STATE_ENDED) } == true
    fun hasText(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
}

/** The player shown by the screen's PlayerView. */
fun ComponentActivity.player(): Player? = findPlayerView(window.decorView)?.player

private fun findPlayerView(v: View): PlayerView? = v as? PlayerView
    ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findPlayerView(g.getChildAt(it)) } }
