package com.example.cyravio.tv.movies

import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.onAllNodesWithText
import com.example.cyravio.tv.TvComposeRule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.InputDeviceBuilder
import java.time.Duration

private val remote = InputDeviceBuilder.newBuilder().setId(7).setName("remote")
    .setSources(InputDevice.SOURCE_KEYBOARD or InputDevice.SOURCE_DPAD).build()

/**
 * Presses remote keys (down and up) through the activity from a D-pad device, as a TV remote does:
 * text fields then hand the arrows to focus search instead of moving their cursor.
 */
fun TvComposeRule.pressDpad(vararg keyCodes: Int) {
    for (code in keyCodes) {
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val event = KeyEvent(0, 0, action, code, 0, 0, remote.id, 0, 0, remote.sources)
            shadowOf(event).setDevice(remote)
            runOnUiThread { activity.dispatchKeyEvent(event) }
        }
        settle()
    }
}

/**
 * For rules with mainClock.autoAdvance off (spinners animate endlessly): lets the screens' focus
 * delays and the view models' requests to the panel stand-in run.
 */
fun TvComposeRule.settle(millis: Long = 500) {
    repeat((millis / 50).toInt()) {
        // State written by key handlers is announced as on a device, whatever earlier tests left.
        Snapshot.sendApplyNotifications()
        mainClock.advanceTimeBy(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

/** Waits until some node shows the text. */
fun TvComposeRule.settleUntilText(text: String, substring: Boolean = false) {
    val end = System.currentTimeMillis() + 30_000
    while (onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()) {
        check(System.currentTimeMillis() < end) { "no \"$text\" on screen" }
        settle(50)
    }
}
