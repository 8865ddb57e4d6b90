/*
 * Tests the settings screen and the playlists screen, using stores built on the Robolectric
 * application. The first test flips three toggles and clears playback history through a
 * confirmation dialog. It reads AppSettingsStore and PlaybackHistoryStore back to show both
 * changes persist. The second test seeds three saved profiles and drives AuthViewModel logins
 * against the local panel. After every change, the screen's profile list is reread from
 * XtreamPreferences.
 */
package com.example.cyravio.ui.settings

import android.app.Application
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import com.cyravio.stubs.SoftwareAndroidKeyStore
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.data.XtreamPreferences
import com.example.cyravio.data.preferences.AppSettingsStore
import com.example.cyravio.data.preferences.PlaybackHistoryStore
import com.example.cyravio.ui.ComponentActivityDeclared
import com.example.cyravio.ui.auth.AuthViewModel
import com.example.cyravio.ui.source
import com.example.cyravio.ui.waitForGone
import com.example.cyravio.ui.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class SettingsScreensTest {
    private val rule = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(ComponentActivityDeclared).around(rule)
    private val panel = XtreamPanelStub()
    private val app: Application = ApplicationProvider.getApplicationContext()

    /**
     * SoftwareAndroidKeyStore.install runs before each test, ahead of the stores the test bodies
     * create.
     */
    @Before fun start() { SoftwareAndroidKeyStore.install(); panel.start() }
    @After fun stop() = panel.stop()

    @Test fun togglesPersistAndHistoryClearsAfterConfirmation() {
        val history = PlaybackHistoryStore(app)
        history.save("http://x/movie/1.mp4", "Film", 60_000L, 3_600_000L)
        var playlists = false
        rule.setContent { SettingsScreen(username = "demo", licenseLabel = "Licenca: Trial", onPlaylists = { playlists = true }, onBack = {}) }
        rule.onNodeWithText("demo").assertExists()
        // Clicks the first three toggleable nodes once each. The assertion then expects
        // rememberPlayback, autoplayNext and friendlyErrors all to read false.
        rule.onAllNodes(isToggleable()).apply { (0..2).forEach { get(it).performClick() } }
        val store = AppSettingsStore(app)
        assertFalse(store.rememberPlayback || store.autoplayNext || store.friendlyErrors)

        rule.onNodeWithText("Očisti istoriju gledanja").performClick()
        rule.onNodeWithText("Obrisati istoriju?").assertExists()
        rule.onNodeWithText("Clear").performClick()
        rule.onNodeWithText("Istorija je obrisana.").assertExists()
        // A cleared history reads back position 0 for the saved URL.
        assertEquals(0L, history.position("http://x/movie/1.mp4"))
        rule.onNodeWithText("Promijeni playlistu / Prijava").performClick()
        assertTrue(playlists)
    }

    @Test fun playlistsUseRemoveEditAndAdd() {
        val good = panel.source()
        val prefs = XtreamPreferences(app)
        // Three profiles: the working source, plus copies with the usernames stari and gost that
        // share its host.
        listOf(good, good.copy(username = "stari", password = "x"), good.copy(username = "gost", password = "gost")).forEach(prefs::saveProfile)
        val auth = AuthViewModel(app)
        rule.setContent {
            val loading by auth.loading.collectAsState()
            val error by auth.error.collectAsState()
            val active by auth.currentSource.collectAsState()
            var profiles by remember { mutableStateOf(prefs.profiles()) }
            PlaylistsScreen(
                profiles, active, isAndroidTv = false, isChecking = loading, statusMessage = error,
                onUse = { selected, replaced ->
                    auth.loginXtream(selected) {
                        // The block given to loginXtream drops the replaced profile when an edit
                        // produced a different one. It then rereads the list so the screen shows
                        // the change.
                        if (replaced != null && replaced != selected) prefs.removeProfile(replaced)
                        profiles = prefs.profiles()
                    }
                },
                onRemove = { prefs.removeProfile(it); profiles = prefs.profiles() },
                onBack = {},
            )
        }
        // Uses the first saved profile, the working source, so one row becomes AKTIVNA.
        rule.onAllNodesWithText("KORISTI")[0].performClick()
        rule.waitForText("AKTIVNA")
        // A login moves its profile to the end of the saved list.
        fun row(username: String) = prefs.profiles().indexOfFirst { it.username == username }
        // Indexes come from the stored order at click time, since the login above reordered the
        // list.
        rule.onAllNodesWithText("UKLONI")[row("gost")].performClick()
        rule.waitForGone("gost · ${good.host}")

        rule.onAllNodesWithText("IZMENI")[row("stari")].performClick()
        rule.onNodeWithText("Korisničko ime").performTextReplacement("demo")
        // Editing stari to username demo with password demo makes it match the working source.
        // After that login, the stari entry is removed, leaving only good.
        rule.onNodeWithText("Nova lozinka (prazno = postojeća)").performTextInput("demo")
        rule.onNodeWithText("KORISTI OVU LISTU").performClick()
        rule.waitForGone("stari · ${good.host}")
        assertEquals(listOf(good), prefs.profiles())

        rule.onNodeWithText("DODAJ LISTU").performClick()
        rule.onNodeWithText("Xtream URL").performTextInput(good.host)
        rule.onNodeWithText("Korisničko ime").performTextInput("novi")
        rule.onNodeWithText("Lozinka").performTextInput("pogresna")
        rule.onNodeWithText("KORISTI OVU LISTU").performClick()
        // The wrong password fails the login, and the error reaches the screen as its status
        // message.
        rule.waitForText("Pogrešno korisničko ime ili lozinka.")
        // A failed login leaves the saved profiles unchanged.
        assertEquals(listOf(good), prefs.profiles())
    }
}
