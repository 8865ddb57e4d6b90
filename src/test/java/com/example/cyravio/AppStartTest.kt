/*
 * Runs the whole app from MainActivity under Robolectric with native graphics against an
 * XtreamPanelStub. AppStartBase orders setup through a RuleChain: the outer rule installs the
 * software keystore, starts the panel and calls beforeStart, and only then does the compose rule
 * launch the activity. This lets subclasses seed preferences or enter TV mode before the first
 * screen. The helpers advance the compose clock and the main looper in 100 ms steps of fake time
 * until a text or a panel request appears, and they save PNG screenshots under target/start. Three
 * subclasses cover the phone tour, a restart with a saved login, and the TV start.
 */
package com.example.cyravio

import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.media3.ui.PlayerView
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performScrollTo
import com.example.cyravio.data.preferences.AppSettingsStore
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.domain.model.PlaylistSource
import com.example.cyravio.data.DeviceKeyManager
import com.example.cyravio.tv.enterTvMode
import org.junit.Assert.assertEquals
import com.example.cyravio.data.XtreamPreferences
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.core.view.drawToBitmap
import com.cyravio.stubs.SoftwareAndroidKeyStore
import com.cyravio.stubs.XtreamPanelStub
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The whole app from MainActivity against the panel stand-in; writes a screenshot of each screen to target/start. */
abstract class AppStartBase {
    protected val panel = XtreamPanelStub()
    /**
     * Launches MainActivity; it is used only inside the RuleChain, so the activity starts after
     * before() has run.
     */
    protected val compose = createAndroidComposeRule<MainActivity>()

    /** Runs before MainActivity starts. */
    protected open fun beforeStart() = Unit

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            SoftwareAndroidKeyStore.install()
            panel.start()
            beforeStart()
        }
    }).around(compose)

    /**
     * Stops the panel after each test.
     */
    @After fun stopPanel() = panel.stop()

    /**
     * With substring = true, any node whose text contains the string counts, so a partial label
     * such as " kanala" matches.
     */
    protected fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Each turn advances the compose clock and the main looper by 100 ms and waits for idle. The
     * deadline is in wall-clock time; when it passes, failed.png is saved and the test fails with
     * the printed semantics tree.
     */
    protected fun waitFor(text: String, timeoutMs: Long = 30_000) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!shows(text)) {
            if (System.currentTimeMillis() > deadline) {
                screenshot("failed")
                error("'$text' not shown in $timeoutMs ms: " + compose.onRoot(useUnmergedTree = true).printToString())
            }
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.waitForIdle()
        }
    }

    /**
     * Matches by label text plus a set-text action, so a button with the same word is not picked.
     */
    protected fun field(label: String): SemanticsNodeInteraction = compose.onNode(hasSetTextAction() and hasText(label))

    protected fun screenshot(name: String) {
        File("target/start").mkdirs()
        File("target/start/$name.png").outputStream().use {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            compose.activity.window.decorView.drawToBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }

    /**
     * The guide does not always appear: Preskoči is clicked only when shown, so screens without
     * the guide pass as well.
     */
    protected fun skipGuide() {
        if (shows("Preskoči")) compose.onNodeWithText("Preskoči").performClick()
    }

    protected fun login(password: String) {
        waitFor("XTREAM CODES")
        screenshot("01-login")
        field("Server").performTextInput(panel.url)
        field("Username").performTextInput(XtreamPanelStub.USERNAME)
        field("Password").performTextInput(password)
        compose.onNodeWithText("LOGIN").performClick()
    }

    /**
     * Clicks the first match; with substring matching, an earlier node that merely contains the
     * text wins.
     */
    protected fun click(text: String) = compose.onAllNodesWithText(text, substring = true)[0].performClick()

    protected fun clickDescription(text: String) = compose.onAllNodesWithContentDescription(text)[0].performClick()

    /** Clicks the switch on the row of the given title. */
    protected fun toggle(title: String) {
        // Scrolls the row into view, then picks the first toggleable node whose centre lies
        // between 30 px above the row's top and 30 px below its bottom; indexOfFirst yields -1
        // when none does.
        val row = compose.onNodeWithText(title).performScrollTo().fetchSemanticsNode().boundsInRoot
        val switches = compose.onAllNodes(isToggleable())
        val index = switches.fetchSemanticsNodes().indexOfFirst { it.boundsInRoot.center.y in row.top - 30..row.bottom + 30 }
        switches[index].performClick()
    }

    /**
     * Matches by substring over the stub's request log, so prefixes and query strings do not
     * matter; after 30 s of wall time the check fails and prints the whole log.
     */
    protected fun waitForRequest(path: String) {
        val deadline = System.currentTimeMillis() + 30_000
        while (panel.requests.none { path in it }) {
            check(System.currentTimeMillis() < deadline) { "no request for $path: ${panel.requests}" }
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /** Lets the player run for a while in fake time. */
    protected fun play(ms: Long) = repeat((ms / 100).toInt()) {
        // Each turn is 100 ms of fake time, so play(1_000) runs ten turns and any remainder under
        // 100 ms is dropped; the sleep gives the player's own threads some real time.
        compose.mainClock.advanceTimeBy(100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(5)
    }
}

/** The phone app from its start; the screenshots are the README's start command output. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class AppStartTest : AppStartBase() {
    @Test
    fun phoneTourFromLoginThroughEveryScreen() {
        login(XtreamPanelStub.PASSWORD)
        waitFor("Dobro došli")
        skipGuide()
        screenshot("02-home")

        click("LIVE TV")
        waitFor("Vijesti 24")
        skipGuide()
        screenshot("03-live")
        click("Regija Info")
        // Opening Regija Info must make the player request stream 102; the next-channel button
        // then moves it to 103.
        waitForRequest("/live/demo/demo/102")
        play(1_000)
        screenshot("04-player")
        clickDescription("Sledeći kanal")
        waitForRequest("/live/demo/demo/103")
        clickDescription("Nazad")
        waitFor(" kanala")
        clickDescription("Nazad")

        waitFor("FILMOVI")
        click("FILMOVI")
        waitFor("Noćna potjera")
        skipGuide()
        screenshot("05-movies")
        click("Noćna potjera")
        waitFor("PUSTI FILM")
        screenshot("06-movie-details")
        click("PUSTI FILM")
        waitForRequest("/movie/demo/demo/501")
        // Past the 15 s that the playback history keeps and well before the end, so the movie
        // appears under continue watching.
        val player = generateSequence(listOf<View>(compose.activity.window.decorView)) { views ->
            views.flatMap { v -> (v as? ViewGroup)?.let { g -> (0 until g.childCount).map(g::getChildAt) }.orEmpty() }.ifEmpty { null }
        }.flatten().filterIsInstance<PlayerView>().first().player!!
        play(1_000)
        // As with the player's scrub bar: pause half a minute in (playback under Robolectric runs to
        // the end at once).
        compose.runOnUiThread { player.pause(); player.seekTo(30_000) }
        play(500)
        screenshot("07-vod-player")
        clickDescription("Nazad")
        waitFor("PUSTI FILM")
        clickDescription("Nazad")
        waitFor("Noćna potjera")
        clickDescription("Nazad")

        waitFor("SERIJE")
        click("SERIJE")
        waitFor("Selo na brdu")
        skipGuide()
        click("Selo na brdu")
        waitFor("Dolazak")
        screenshot("08-series-details")
        click("Dolazak")
        waitForRequest("/series/demo/demo/7011")
        screenshot("09-episode")
        clickDescription("Sledeća epizoda")
        waitForRequest("/series/demo/demo/7012")
        clickDescription("Nazad")
        waitFor("DETALJI SERIJE")
        clickDescription("Nazad")
        waitFor("Selo na brdu")
        clickDescription("Nazad")

        waitFor("Dobro došli")
        click("♥")
        // The continue-watching section and the movie entry depend on the 30 s position left by
        // the movie player above.
        waitFor("NASTAVI GLEDANJE")
        waitFor("Noćna potjera")
        screenshot("10-my-list")
        click("← NAZAD")
        waitFor("Dobro došli")
        click("🔎")
        waitFor("Naziv kanala, filma ili serije")
        // The search screen's only text field takes the query.
        compose.onNode(hasSetTextAction()).performTextInput("Luka")
        waitFor("Luka")
        screenshot("11-search")
        click("← NAZAD")

        waitFor("Dobro došli")
        click("⚙")
        waitFor("PODEŠAVANJA")
        screenshot("12-settings")
        // The switch must write through at once: a fresh AppSettingsStore read straight after sees
        // autoplayNext false, so the setting was on before the click.
        toggle("Automatski sledeća epizoda")
        assertFalse(AppSettingsStore(compose.activity).autoplayNext)
        compose.onNodeWithText("Promijeni playlistu / Prijava").performScrollTo().performClick()
        waitFor("MOJE LISTE")
        screenshot("13-playlists")
        click("DODAJ LISTU")
        // The saved host must equal this localhost form exactly, which shows that the second login
        // replaced the first.
        field("Xtream URL").performTextInput("http://localhost:${panel.port}")
        field("Korisničko ime").performTextInput(XtreamPanelStub.USERNAME)
        field("Lozinka").performTextInput(XtreamPanelStub.PASSWORD)
        click("KORISTI OVU LISTU")
        waitFor("Dobro došli")
        assertEquals("http://localhost:${panel.port}", XtreamPreferences(compose.activity).getLogin()?.host)
        // Logging out returns to the Xtream login screen.
        click("Odjavi se")
        waitFor("XTREAM CODES")
    }

    @Test
    fun wrongPasswordShowsTheError() {
        // The stub refuses any password other than XtreamPanelStub.PASSWORD, and the error text
        // must appear on the login screen.
        login("wrong")
        waitFor("Pogrešno korisničko ime ili lozinka")
        screenshot("01-login-error")
    }
}

/** A saved login is restored only behind the device activation check, whose host is not reachable here. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class AppRestartTest : AppStartBase() {
    /**
     * Saves a login before MainActivity starts, so startup finds it waiting.
     */
    override fun beforeStart() = XtreamPreferences(ApplicationProvider.getApplicationContext())
        .saveLogin(PlaylistSource.XtreamCodes(panel.url, XtreamPanelStub.USERNAME, XtreamPanelStub.PASSWORD))

    @Test
    fun savedLoginStaysOnLoginWithTheCheckError() {
        waitFor("XTREAM CODES")
        // Without a readable MAC the check is not sent; with one, its request fails.
        val deadline = System.currentTimeMillis() + 60_000
        // Either message ends the wait: one when no MAC can be read, the other naming
        // activation-service when its request fails; the wait allows 60 s, twice waitFor's
        // default.
        while (!shows("Nije moguće proveriti uređaj") && !shows("activation-service")) {
            check(System.currentTimeMillis() < deadline) { "no activation error shown" }
            compose.mainClock.advanceTimeBy(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        screenshot("01-restart-activation-error")
        assertFalse(shows("Dobro došli"))
        // The saved login must never reach the panel's API while activation has not succeeded.
        assertTrue(panel.requests.none { "player_api.php" in it })
    }
}

/** Android TV: the login is device activation, showing the identity and the check's answer. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvAppStartTest : AppStartBase() {
    /**
     * Runs before the activity starts, so the first screen is already the TV one.
     */
    override fun beforeStart() = enterTvMode()

    @Test
    fun tvStartsOnDeviceActivation() {
        waitFor("AKTIVACIJA UREĐAJA")
        waitFor("DEVICE KEY")
        waitFor(DeviceKeyManager.getDeviceKey(compose.activity))
        waitFor("MAC ADRESA")
        screenshot("tv-01-device-login")
        val mac = DeviceKeyManager.getMacAddress(compose.activity)
        // N/A means no MAC could be read; the activation check is then not run, and only the
        // screen contents are checked.
        if (mac != "N/A") {
            // The periodic check runs at once; its host is not reachable, so activation is refused.
            play(3_000)
            assertTrue(shows(mac))
        }
        assertFalse(shows("Dobro došli"))
    }
}
