package com.example.cyravio.ui.auth

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.stubs.SoftwareAndroidKeyStore
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.data.XtreamPreferences
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val panel = XtreamPanelStub()
    private lateinit var host: String

    @Before fun setUp() {
        SoftwareAndroidKeyStore.install()
        // start() returns the port, which becomes the host URL that each login is given.
        host = "http://127.0.0.1:${panel.start()}"
    }

    @After fun tearDown() = panel.stop()

    private fun login(password: String): Pair<AuthViewModel, Boolean> {
        val viewModel = AuthViewModel(app)
        var success = false
        viewModel.loginXtream(PlaylistSource.XtreamCodes(host, XtreamPanelStub.USERNAME, password)) { success = true }
        val end = System.currentTimeMillis() + 30_000
        // Stops when loading turns false or time runs out; unlike awaitMain it does not fail on
        // timeout, so the caller's asserts show the outcome.
        while (viewModel.loading.value && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        return viewModel to success
    }

    @Test
    fun xtreamLoginReachesTheAccountAndSavesTheProfile() {
        val (viewModel, success) = login(XtreamPanelStub.PASSWORD)
        val source = PlaylistSource.XtreamCodes(host, XtreamPanelStub.USERNAME, XtreamPanelStub.PASSWORD)
        // success is true only if the callback passed to loginXtream ran.
        assertEquals(true, success)
        assertNull(viewModel.error.value)
        assertEquals(XtreamPanelStub.USERNAME, viewModel.account.value?.username)
        assertEquals(source, viewModel.currentSource.value)
        // A new XtreamPreferences reads back what the login stored: the saved login and a single
        // profile equal to the typed source.
        assertEquals(source, XtreamPreferences(app).getLogin())
        assertEquals(listOf(source), XtreamPreferences(app).profiles())
    }

    @Test
    fun wrongPasswordShowsTheErrorAndSavesNothing() {
        val (viewModel, success) = login("pogresna")
        assertFalse(success)
        // The wrong password leaves this message in error and sets no account.
        assertEquals("Pogrešno korisničko ime ili lozinka.", viewModel.error.value)
        assertNull(viewModel.account.value)
        // A failed login leaves no saved login.
        assertNull(XtreamPreferences(app).getLogin())
    }

    @Test
    fun activationIsNotRequestedWithoutAReadableMac() {
        var answer: Pair<Boolean, String?>? = null
        AuthViewModel(app).checkDeviceActivation("N/A", "KEY", { ok, message -> answer = ok to message })
        // The answer is checked with no looper run, so with N/A as the MAC the callback ran at
        // once with false and this message.
        assertEquals(false to "MAC adresa uređaja nije dostupna.", answer)
    }
}
