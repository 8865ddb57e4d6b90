/*
 * Tests TvLoginScreen's device activation. The screen shows the device identity from
 * DeviceKeyManager and calls onDeviceCheck with the MAC address, device key and a manual flag. It
 * does so once at start and every 2 s of compose time, skipping while loading is true. The first
 * test wires the callback to a real AuthViewModel whose activation host cannot be reached, so
 * every answer is a failure with an error message. The second records only the manual flags
 * against a hand-driven loading state. Both return early when the MAC reads "N/A", where no check
 * may be made.
 */
package com.example.cyravio.tv.login

import android.app.Application
import android.os.Looper
import android.view.KeyEvent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.cyravio.stubs.SoftwareAndroidKeyStore
import com.example.cyravio.data.DeviceKeyManager
import com.example.cyravio.tv.press
import com.example.cyravio.tv.settle
import com.example.cyravio.tv.tvComposeRule
import com.example.cyravio.tv.tvRules
import com.example.cyravio.ui.auth.AuthViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "television")
class TvLoginScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val compose = tvComposeRule()
    @get:Rule val rules = tvRules(compose)

    @Before fun keystore() = SoftwareAndroidKeyStore.install()

    @Test
    fun deviceLoginShowsTheIdentityAndTheAnswerOfTheActivationCheck() {
        val auth = AuthViewModel(app)
        val answers = mutableListOf<Boolean>()
        compose.setContent {
            val loading by auth.loading.collectAsState()
            val error by auth.error.collectAsState()
            TvLoginScreen(
                onDeviceCheck = { mac, key, force -> auth.checkDeviceActivation(mac, key, { ok, _ -> answers += ok }, force) },
                loading = loading,
                error = error
            )
        }
        compose.settle()
        // The hardware address may or may not be readable here, so both paths are handled.
        val mac = DeviceKeyManager.getMacAddress(app)
        compose.onNodeWithText(mac).assertExists()
        compose.onNodeWithText(DeviceKeyManager.getDeviceKey(app)).assertExists()
        compose.onNodeWithText(DeviceKeyManager.getConnectionType(app)).assertExists()
        if (mac == "N/A") {
            // Without a readable hardware address the screen never asks, not even on OK.
            compose.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
            assertTrue(answers.isEmpty())
            return
        }
        // The first check starts at once; the activation host is unreachable here, so it ends in an error.
        // The screen's clock stands still while waiting, so no later poll clears the error meanwhile.
        awaitAnswer(auth) { answers.isNotEmpty() }
        // The view model's error text is shown on the screen.
        compose.onNodeWithText(auth.error.value!!).assertExists()
        compose.onNodeWithText("PONOVNA PROVERA").assertExists()
        // OK on the button asks again by hand.
        val automatic = answers.size
        compose.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        awaitAnswer(auth) { answers.size > automatic }
        // No check reported success.
        assertFalse(answers.any { it })
        compose.onNodeWithText(auth.error.value!!).assertExists()
        // After the manual check, the button shows different text from the one shown after the
        // automatic failure.
        compose.onNodeWithText("PROVERI AKTIVACIJU").assertExists()
    }

    /**
     * Runs the main looper in real-time steps without moving the compose clock, so no polling tick
     * fires. It stops when an answer is recorded and loading is back to false, with a 30 s
     * deadline. It then announces snapshot writes and advances one frame, so the screen shows the
     * result.
     */
    private fun awaitAnswer(auth: AuthViewModel, answered: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (!answered() || auth.loading.value) {
            check(System.currentTimeMillis() < deadline) { "no answer" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        Snapshot.sendApplyNotifications()
        compose.mainClock.advanceTimeByFrame()
    }

    @Test
    fun pollingAsksAtOnceThenEveryTwoSecondsSkipsWhileLoadingAndOkAsksByHand() {
        val mac = DeviceKeyManager.getMacAddress(app)
        val checks = mutableListOf<Boolean>()
        var loading by mutableStateOf(false)
        compose.setContent {
            TvLoginScreen(onDeviceCheck = { _, _, manual -> checks += manual }, loading = loading, error = null)
        }
        // 100 ms is enough for the check at start to fire.
        compose.mainClock.advanceTimeBy(100)
        if (mac == "N/A") {
            // No identity, no question, however long the screen waits.
            compose.mainClock.advanceTimeBy(5_000)
            assertEquals(emptyList<Boolean>(), checks)
            return
        }
        // The first check fires at once, then one every 2 s, none of them asking for the toast.
        val first = checks.size
        assertTrue(first >= 1)
        // At one check every 2 s, 4 000 ms adds exactly two.
        compose.mainClock.advanceTimeBy(4_000)
        assertEquals(first + 2, checks.size)
        // Polls always pass false for the manual flag.
        assertFalse(checks.any { it })
        // While a check is in flight, ticks and the OK key are skipped.
        loading = true
        // settle makes the screen see loading = true before the clock moves on.
        compose.settle()
        val during = checks.size
        compose.mainClock.advanceTimeBy(4_000)
        compose.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        // Neither the two ticks due in 4 000 ms nor the OK press produced a call while loading.
        assertEquals(during, checks.size)
        loading = false
        // Loading is cleared and a little time passes before OK is pressed.
        compose.mainClock.advanceTimeBy(100)
        compose.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The manual OK passes true, so the last recorded flag is true.
        assertEquals(true, checks.last())
    }
}
