package com.example.cyravio.tv

import android.app.Application
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.hardware.input.InputManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.InputDeviceBuilder
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.EmptyCoroutineContext

/** Robolectric as an Android TV: UI mode television and the leanback feature, read by DeviceType. */
fun enterTvMode() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
        .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
}

private val remote = InputDeviceBuilder.newBuilder().setId(7).setName("remote")
    .setSources(InputDevice.SOURCE_DPAD or InputDevice.SOURCE_KEYBOARD).build()

/**
 * TV mode, out of touch mode as a remote-driven TV is, the remote as an input device (text fields
 * hand a D-pad device's arrows on to focus search), and the compose rule's host activity (the app
 * manifest declares only MainActivity).
 */
class TvHostActivityRule : ExternalResource() {
    override fun before() {
        enterTvMode()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.getSystemService(InputManager::class.java)).addInputDevice(remote)
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }

    /**
     * Leaves Compose's shared main-thread dispatcher working for the later tests of this JVM: runs
     * the main thread's pending work, and where a dispatch of it was dropped with a cleared queue
     * (it then waits for it forever), schedules it anew.
     */
    override fun after() {
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val scheduled = listOf("scheduledTrampolineDispatch", "scheduledFrameDispatch")
            .map { AndroidUiDispatcher::class.java.getDeclaredField(it).apply { isAccessible = true } }
        if (scheduled.any { it.getBoolean(main) }) {
            scheduled.forEach { it.setBoolean(main, false) }
            main.dispatch(EmptyCoroutineContext, Runnable {})
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }
}

typealias TvComposeRule = AndroidComposeTestRule<ActivityScenarioRule<ComponentActivity>, ComponentActivity>

/**
 * The TV rules around the compose rule. Its clock does not advance by itself (spinners animate
 * endlessly, so waiting for idle would never end): press, settle and waitFor move it.
 */
fun tvRules(compose: TvComposeRule): TestRule = RuleChain.outerRule(TvHostActivityRule()).around(compose)
    .around(object : ExternalResource() {
        override fun before() {
            compose.mainClock.autoAdvance = false
        }
    })

fun tvComposeRule(): TvComposeRule = createAndroidComposeRule<ComponentActivity>()

/**
 * Lets the given fake time pass: frames, the screens' effect delays and the main thread's work
 * (answers of the panel stand-in). State written outside composition is announced first, as on a
 * device, whatever earlier tests left in the shared main-thread dispatcher.
 */
fun TvComposeRule.settle(millis: Long = 100) {
    repeat((millis / 50).toInt().coerceAtLeast(1)) {
        Snapshot.sendApplyNotifications()
        mainClock.advanceTimeBy(50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }
}

/**
 * One press of a remote key, down and up, through the activity like a real remote. A TV gives the
 * content view focus at start; Robolectric's window does not, so that is done here.
 */
fun TvComposeRule.press(vararg codes: Int) {
    for (code in codes) {
        settle()
        runOnUiThread {
            val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
            if (!content.hasFocus()) content.requestFocus(View.FOCUS_DOWN)
            val time = SystemClock.uptimeMillis()
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                activity.dispatchKeyEvent(KeyEvent(time, time, action, code, 0, 0, remote.id, 0, 0, InputDevice.SOURCE_DPAD))
            }
        }
        settle()
    }
}

/**
 * Lets fake time pass until the condition holds (the stand-in answers meanwhile in real time), then
 * lets the screen show it.
 */
fun TvComposeRule.waitFor(timeoutMs: Long = 30_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        settle()
        Thread.sleep(20)
    }
    settle()
}
