/*
 * Plays streams from the local panel through the live and VOD player screens, driven by
 * PlayerRule, whose compose clock moves only on demand. Each test sets content and then waits with
 * waitFor until the media3 player found in the view tree reaches the wanted state. It then checks
 * screen text, the panel's request log, playback history or the callbacks. The panel starts when
 * the class is built and stops after each test.
 */
package com.example.cyravio.ui.player

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.VodTrack
import com.example.cyravio.data.preferences.PlaybackHistoryStore
import java.io.File
import com.cyravio.stubs.XtreamPanelStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayerScreensTest {
    @get:Rule val r = PlayerRule()
    private val rule get() = r.compose
    /**
     * Starting at construction makes base valid before any test builds URLs. JUnit makes a new
     * instance per test, so each test gets its own panel.
     */
    private val panel = XtreamPanelStub().apply { start() }
    private val base get() = panel.url

    @After fun stop() = panel.stop()

    private fun waitFor(what: String, cond: () -> Boolean) = r.waitFor(what, cond)
    private fun player() = r.player()
    private fun playing() = r.playing()
    private fun hasText(text: String) = r.hasText(text)

    @Test
    fun liveChannelPlaysAndSwitchesToTheNext() {
        // Channels 101 and 102 at the panel's live paths share the Vesti category, so the header
        // reads position 1 / 2, then 2 / 2.
        val channels = listOf(101, 102).map { Channel("$it", "Kanal $it", "$base/live/demo/demo/$it", categoryName = "Vesti") }
        var current by mutableStateOf(channels[0])
        var back = false
        rule.setContent { PlayerScreen(current, channels, onChannelSwitch = { current = it }, onBack = { back = true }) }
        waitFor("live 101") { playing() }
        rule.onNodeWithText("Vesti · Kanal 1 / 2").assertExists()
        rule.onNodeWithContentDescription("Sledeći kanal").performClick()
        // A switch counts only once current has changed, the panel has served the new stream path,
        // and the player is playing again.
        waitFor("live 102") { current.id == "102" && panel.requests.any { it.startsWith("/live/demo/demo/102") } && playing() }
        rule.onNodeWithText("Vesti · Kanal 2 / 2").assertExists()
        rule.onNodeWithContentDescription("Nazad").performClick()
        assertTrue(back)
    }

    @Test
    fun vodResumesTheSavedPositionAndSavesItOnLeaving() {
        val url = "$base/movie/demo/demo/501.mp4"
        val history = PlaybackHistoryStore(ApplicationProvider.getApplicationContext())
        val ref = PlaybackHistoryStore.ContentRef("izvor", PlaybackHistoryStore.Kind.MOVIE, 501)
        // Saves a 40 000 ms position with a duration of 0. The test later expects the media's real
        // 120 000 ms to be written back.
        history.save(url, "Noćna potjera", 40_000L, 0L, ref)
        var open by mutableStateOf(true)
        rule.setContent { if (open) vod(url, historyRef = ref) }
        // The screen starts the player at the saved position, not at 0 (the 2-minute movie plays on from there).
        assertTrue(player()!!.currentPosition in 40_000L until 120_000L)
        waitFor("resume") { playing() }
        assertTrue(player()!!.currentPosition >= 40_000L)
        r.pauseAt(55_000L)
        // Setting open to false removes the screen from composition. settle lets it save the
        // position before history is read.
        open = false
        r.settle()
        val entry = history.entries("izvor").single()
        // The entry must hold the paused 55 s position, the 2-minute duration and movie id 501.
        assertEquals(listOf(55_000L, 120_000L, 501L), listOf(entry.positionMs, entry.durationMs, entry.ref.contentId.toLong()))
    }

    @Test
    fun subtitleChoiceShowsTheCuesOfALocalSrt() {
        val srt = File(ApplicationProvider.getApplicationContext<Context>().cacheDir, "film.srt")
        // Two cues cover 0–60 s and 60–120 s, so at position 0 the first cue is the one shown.
        srt.writeText("1\n00:00:00,000 --> 00:01:00,000\nPrvi titl\n\n2\n00:01:00,000 --> 00:02:00,000\nDrugi titl\n")
        val track = VodTrack(language = "sr", name = "Srpski (lokalni)", url = Uri.fromFile(srt).toString(), isSubtitle = true)
        rule.setContent { vod("$base/movie/demo/demo/502.mp4", subtitles = listOf(track)) }
        // Paused at the start, where the cue is (media3 drops a side-loaded cue that starts before a seek).
        r.pauseAt(0L)
        rule.onNodeWithText("Titlovi").performClick()
        r.settle()
        rule.onNodeWithText("Srpski (lokalni)").performClick()
        waitFor("cue") { hasText("Prvi titl") }
        rule.onNodeWithText("Titlovi").performClick()
        r.settle()
        // Reopening the menu shows the chosen track with a check mark after two spaces.
        rule.onNodeWithText("Srpski (lokalni)  ✓").assertExists()
        rule.onNodeWithText("Isključeno").performClick()
        waitFor("no cue") { !hasText("Prvi titl") }
    }

    /**
     * Wraps VodPlayerScreen with values shared by every VOD test: episode 2 of 3, with no
     * alternative URLs or audio tracks. Each test then sets only what it checks.
     */
    @Composable
    private fun vod(
        url: String,
        subtitles: List<VodTrack> = emptyList(),
        historyRef: PlaybackHistoryStore.ContentRef? = null,
        hasPrevious: Boolean = false,
        hasNext: Boolean = false,
        onPrevious: () -> Unit = {},
        onNext: () -> Unit = {},
    ) = VodPlayerScreen(
        url = url, alternativeUrls = emptyList(), catchUpDebugInfo = null, title = "Film",
        subtitleTracks = subtitles, audioTracks = emptyList(), episodeNumber = 2, episodeCount = 3,
        hasPrevious = hasPrevious, hasNext = hasNext, historyRef = historyRef,
        onPrevious = onPrevious, onNext = onNext, onBack = {},
    )

    @Test
    fun episodeButtonsAndAutoplayGoToNeighbours() {
        val moves = mutableListOf<String>()
        rule.setContent {
            vod("$base/series/demo/demo/7012.mp4", hasPrevious = true, hasNext = true,
                onPrevious = { moves += "previous" }, onNext = { moves += "next" })
        }
        rule.onNodeWithText("E2/3").assertExists()
        rule.onNodeWithContentDescription("Prethodna epizoda").performClick()
        // The 3 s episode ends and, with autoplay on (default), the next one is opened.
        waitFor("autoplay") { "next" in moves }
        assertEquals(setOf("previous", "next"), moves.toSet())
    }

    @Test
    fun catchUpFallsBackToTheLocalTimeUrlAfterA404() {
        // Formats a time two hours back, in Europe/Belgrade time, as yyyy-MM-dd:HH-mm, so the
        // alternative timeshift URL points at a recent slot.
        val start = java.text.SimpleDateFormat("yyyy-MM-dd:HH-mm", java.util.Locale.US)
            .apply { timeZone = java.util.TimeZone.getTimeZone("Europe/Belgrade") }
            .format(java.util.Date(System.currentTimeMillis() - 2 * 3_600_000L))
        rule.setContent {
            // The primary URL points at an old slot that the test expects to fail with HTTP 404,
            // so playback must move on to the alternative URL.
            VodPlayerScreen(
                url = "$base/timeshift/demo/demo/60/2000-01-01:10-00/101",
                alternativeUrls = listOf("$base/timeshift/demo/demo/60/$start/101"),
                catchUpDebugInfo = "Kanal ID 101", title = "Vijesti 24 · Dnevnik",
                subtitleTracks = emptyList(), audioTracks = emptyList(), episodeNumber = null, episodeCount = null,
                hasPrevious = false, hasNext = false, historyRef = null, onPrevious = {}, onNext = {}, onBack = {},
            )
        }
        waitFor("fallback") { playing() }
        assertTrue(player()!!.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("/$start/101"))
        waitFor("debug panel") { hasText("Odgovor: snimak spreman") }
        // The debug panel shows because catchUpDebugInfo is set. It must report the 404 and four
        // attempts.
        assertTrue(hasText("CATCH-UP DEBUG") && hasText("Arhiva: 4 pokušaja") && hasText("Odgovor: HTTP 404"))
    }
}
