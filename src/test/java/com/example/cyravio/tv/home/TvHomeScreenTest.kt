/*
 * Logs in to a locally started XtreamPanelStub through AuthViewModel, shows TvHomeScreen with the
 * resulting account, and walks the whole screen with remote key presses. Each callback appends a
 * label to clicks, so one ordered list checks several things at once. It shows that focus starts
 * on LIVE TV, that RIGHT moves along the cards and that UP reaches the top bar. It also shows that
 * OK on each element fires its own action.
 */
package com.example.cyravio.tv.home

import android.app.Application
import android.view.KeyEvent
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.stubs.SoftwareAndroidKeyStore
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.tv.press
import com.example.cyravio.tv.tvComposeRule
import com.example.cyravio.tv.tvRules
import com.example.cyravio.tv.waitFor
import com.example.cyravio.ui.auth.AuthViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvHomeScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val panel = XtreamPanelStub()
    private val compose = tvComposeRule()
    @get:Rule val rules = tvRules(compose)

    @Before fun setUp() {
        SoftwareAndroidKeyStore.install()
        panel.start()
    }

    @After fun tearDown() = panel.stop()

    @Test
    fun homeShowsTheAccountAndTheRemoteReachesEveryCardAndTopBarButton() {
        val auth = AuthViewModel(app)
        // The completion callback is empty; the test watches the account state instead.
        auth.loginXtream(PlaylistSource.XtreamCodes(panel.url, XtreamPanelStub.USERNAME, XtreamPanelStub.PASSWORD)) {}
        // Compose time passes while the login request is answered in real time; a non-null account
        // marks success.
        compose.waitFor { auth.account.value != null }
        val account = auth.account.value!!
        val clicks = mutableListOf<String>()
        compose.setContent {
            val licenseLabel by auth.licenseLabel.collectAsState()
            TvHomeScreen(
                username = account.username,
                expiration = account.expirationDate ?: "Nije dostupno",
                licenseLabel = licenseLabel,
                onLiveTv = { clicks += "live" },
                onMovies = { clicks += "movies" },
                onSeries = { clicks += "series" },
                onSearch = { clicks += "search" },
                onLibrary = { clicks += "library" },
                onSettings = { clicks += "settings" },
                onLogout = { clicks += "logout" }
            )
        }
        compose.onNodeWithText(XtreamPanelStub.USERNAME).assertExists()
        compose.onNodeWithText(account.expirationDate!!).assertExists()
        // The screen shows the licence label exactly as the view model exposes it.
        compose.onNodeWithText(auth.licenseLabel.value).assertExists()

        // LIVE TV has focus from the start; the cards go left to right, the top bar is above them.
        val ok = KeyEvent.KEYCODE_DPAD_CENTER
        val right = KeyEvent.KEYCODE_DPAD_RIGHT
        // There are seven OK presses for seven labels. After the third card, LEFT then UP leads to
        // the first top-bar button, and RIGHT then walks the bar.
        compose.press(ok, right, ok, right, ok, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, ok, right, ok, right, ok, right, ok)
        assertEquals(listOf("live", "movies", "series", "search", "library", "settings", "logout"), clicks)
    }
}
