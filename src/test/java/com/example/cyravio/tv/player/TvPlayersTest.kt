/*
 * Checks the TV live player and the TV VOD player with remote keys through PlayerRule, which holds
 * the compose rule and the key, wait and playback helpers. The live test composes two channels
 * whose URLs point at the XtreamPanelStub panel. It follows each switch through the
 * current-channel state and the panel's request log. The VOD test writes a one-cue SRT file to the
 * cache, passes it in as a subtitle track and picks it from the on-screen track menu. It then
 * shows that the first Back closes the menu and the second leaves the screen.
 */
package com.example.cyravio.tv.player

import android.net.Uri
import android.view.KeyEvent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.onNodeWithText
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.VodTrack
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.tv.vod.TvVodPlayerScreen
import com.example.cyravio.ui.player.PlayerRule
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TvPlayersTest {
    @get:Rule val r = PlayerRule()
    /**
     * A getter, so each use reads r.compose at that moment.
     */
    private val rule get() = r.compose
    private val panel = XtreamPanelStub().apply { start() }

    @After fun stop() = panel.stop()

    private fun hasText(text: String) = r.hasText(text)

    @Test
    fun liveChannelSwitchesWithTheRemote() {
        // Each channel's stream URL points at the panel's live path, so the panel's request log
        // shows which stream the player opened.
        val channels = listOf(101, 102).map { Channel("$it", "Kanal $it", "${panel.url}/live/demo/demo/$it", categoryName = "Vesti") }
        // current is snapshot state, so the onChannelSwitch callback recomposes TvPlayerScreen
        // with the new channel.
        var current by mutableStateOf(channels[0])
        var back = false
        rule.setContent { TvPlayerScreen(current, channels, onChannelSwitch = { current = it }, onBack = { back = true }) }
        // Waits until the player reports playing before the first key, so the switch starts from a
        // running stream.
        r.waitFor("live 101") { r.playing() }
        rule.onNodeWithText("Kanal 1 / 2").assertExists()
        r.press(KeyEvent.KEYCODE_DPAD_DOWN)
        // Down moved from 101 to 102, and the position label follows as 2 / 2.
        assertEquals("102", current.id)
        rule.onNodeWithText("Kanal 2 / 2").assertExists()
        // A request for 102 at the panel shows the switch reached the player, not only the state.
        r.waitFor("live 102") { panel.requests.any { it.startsWith("/live/demo/demo/102") } }
        r.press(KeyEvent.KEYCODE_CHANNEL_UP)
        // Channel up pressed on 102 leaves the current channel unchanged in this setup.
        assertEquals("102", current.id)
        r.press(KeyEvent.KEYCODE_BACK)
        assertTrue(back)
    }

    @Test
    fun vodSubtitleIsChosenFromTheTrackMenu() {
        // The subtitle file lives in the activity's cache dir and is passed as a file Uri string.
        val srt = File(rule.activity.cacheDir, "epizoda.srt")
        // One cue from 0 to 2 minutes, so a player paused at 0 shows it.
        srt.writeText("1\n00:00:00,000 --> 00:02:00,000\nTitl sa diska\n")
        val track = VodTrack(language = "hr", name = "Hrvatski", url = Uri.fromFile(srt).toString(), isSubtitle = true)
        var back = 0
        rule.setContent {
            TvVodPlayerScreen(
                url = "${panel.url}/series/demo/demo/7012.mp4", alternativeUrls = emptyList(), catchUpDebugInfo = null,
                title = "Serija - E1", subtitleTracks = listOf(track), audioTracks = emptyList(), tmdbId = null,
                seasonNumber = 1, episodeNumber = 1, episodeCount = 2, hasPrevious = false, hasNext = true,
                historyRef = null, onPrevious = {}, onNext = {}, onBack = { back++ },
            )
        }
        // Paused at the start, where the cue is (media3 drops a side-loaded cue that starts before a seek).
        r.pauseAt(0L)
        // The substring matches an episode label for episode 1 of the 2 passed in.
        rule.onNodeWithText("E1/2", substring = true).assertExists()
        r.press(KeyEvent.KEYCODE_DPAD_UP)
        rule.onNodeWithText("TITLOVI").assertExists()
        // Before any choice, the check mark sits on the Isključeno row.
        rule.onNodeWithText("Isključeno  ✓").assertExists()
        r.press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        // Down then OK picks the track listed under Isključeno, and the cue text on screen shows
        // the file's subtitle was loaded.
        r.waitFor("cue") { hasText("Titl sa diska") }
        r.press(KeyEvent.KEYCODE_DPAD_UP)
        // Reopening the menu shows the check mark has moved to the Hrvatski row.
        rule.onNodeWithText("Hrvatski  ✓").assertExists()
        r.press(KeyEvent.KEYCODE_BACK)
        // The first Back only closed the menu, so onBack has not run.
        assertEquals(0, back)
        r.press(KeyEvent.KEYCODE_BACK)
        assertEquals(1, back)
    }
}
