package com.example.cyravio.tv

import android.app.Application
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Looper
import android.hardware.input.InputManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInputDevice
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Robolectric as an Android TV: UI mode television and the leanback feature, read by DeviceType. */
fun enterTvMode() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
        .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
}

/**
 * TV mode, out of touch mode as a remote-driven TV is, and the compose rule's host activity (the app
 * manifest declares only MainActivity).
 */
class TvHostActivityRule : ExternalResource() {
    override fun before() {
        enterTvMode()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        // The remote as an input device: text fields hand D-pad keys of a D-pad device on to focus.
        val remote = ShadowInputDevice.makeInputDeviceNamed("remote")
        ReflectionHelpers.setField(remote, "mId", REMOTE_ID)
        ReflectionHelpers.setField(remote, "mSources", InputDevice.SOURCE_DPAD or InputDevice.SOURCE_KEYBOARD)
        shadowOf(ApplicationProvider.getApplicationContext<Application>().getSystemService(InputManager::class.java)).addInputDevice(remote)
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }
}

private const val REMOTE_ID = 7

typealias TvComposeRule = AndroidComposeTestRule<ActivityScenarioRule<ComponentActivity>, ComponentActivity>

fun tvRules(compose: TvComposeRule): TestRule = RuleChain.outerRule(TvHostActivityRule()).around(compose)

fun tvComposeRule(): TvComposeRule = createAndroidComposeRule<ComponentActivity>()

/**
 * One press of a remote key, down and up, through the activity like a real remote. A TV gives the
 * content view focus at start; Robolectric's window does not, so that is done here.
 */
fun TvComposeRule.press(vararg codes: Int) {
    for (code in codes) {
        runOnUiThread {
            val content = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
            if (!content.hasFocus()) content.requestFocus(View.FOCUS_DOWN)
            val time = SystemClock.uptimeMillis()
            for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                activity.dispatchKeyEvent(KeyEvent(time, time, action, code, 0, 0, REMOTE_ID, 0, 0, InputDevice.SOURCE_DPAD))
            }
        }
        waitForIdle()
    }
}

/** Advances the main looper in fake time until the condition holds (the stand-in answers meanwhile). */
fun TvComposeRule.waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "condition not met in $timeoutMs ms" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        waitForIdle()
    }
}
