package com.example.cyravio.tv

import android.app.Application
import android.content.ComponentName
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.stubs.XtreamPanelStub
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.InputDeviceBuilder
import java.time.Duration

typealias TvRule = AndroidComposeTestRule<*, ComponentActivity>

/** A compose rule whose clock moves only in settle(), so the spinners' endless animations never hold it up. */
fun tvComposeRule() = createAndroidComposeRule<ComponentActivity>().apply { mainClock.autoAdvance = false }

/** Makes the plain ComponentActivity known (the app's manifest holds only MainActivity); order it before the compose rule. */
fun componentActivityKnown() = TestRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            base.evaluate()
        }
    }
}

private val remote = InputDeviceBuilder.newBuilder().setId(7).setName("remote")
    .setSources(InputDevice.SOURCE_KEYBOARD or InputDevice.SOURCE_DPAD).build()

/** Presses remote keys (down and up) through the activity, from a D-pad device as a TV remote does. */
fun TvRule.press(vararg keyCodes: Int) {
    for (code in keyCodes) {
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            val event = KeyEvent(0, 0, action, code, 0, 0, remote.id, 0, 0, remote.sources)
            shadowOf(event).setDevice(remote)
            runOnUiThread { activity.dispatchKeyEvent(event) }
        }
        settle()
    }
}

/** Lets the focus effects' delays and the view models' requests to the panel stand-in run. */
fun TvRule.settle(millis: Long = 500) {
    repeat((millis / 50).toInt()) {
        // State written by key handlers is announced as on a device, whatever earlier tests left.
        Snapshot.sendApplyNotifications()
        mainClock.advanceTimeBy(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

/** Waits until some node shows the text. */
fun TvRule.waitForText(text: String, substring: Boolean = false) {
    val end = System.currentTimeMillis() + 10_000
    while (onAllNodesWithText(text, substring).fetchSemanticsNodes().isEmpty()) {
        check(System.currentTimeMillis() < end) { "no \"$text\" on screen" }
        settle(50)
    }
}

fun XtreamPanelStub.source() = PlaylistSource.XtreamCodes(url, XtreamPanelStub.USERNAME, XtreamPanelStub.PASSWORD)
