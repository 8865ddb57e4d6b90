package com.example.cyravio.tv

import android.app.Application
import android.app.UiModeManager
import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Looper
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Robolectric as an Android TV: UI mode television and the leanback feature, read by DeviceType. */
fun enterTvMode() {
    val app = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(app.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager)
        .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
    shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
}

/** The app manifest declares only MainActivity; the compose rule's host activity is added here. */
class TvHostActivityRule : ExternalResource() {
    override fun before() {
        enterTvMode()
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
    }
}

typealias TvComposeRule = AndroidComposeTestRule<ActivityScenarioRule<ComponentActivity>, ComponentActivity>

fun tvRules(compose: TvComposeRule): TestRule = RuleChain.outerRule(TvHostActivityRule()).around(compose)

fun tvComposeRule(): TvComposeRule = createAndroidComposeRule<ComponentActivity>()

/** One press of a remote key, down and up, through the activity like a real remote. */
fun TvComposeRule.press(vararg codes: Int) {
    for (code in codes) {
        runOnUiThread {
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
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
