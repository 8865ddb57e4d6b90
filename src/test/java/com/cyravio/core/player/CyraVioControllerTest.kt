/*
 * Drives CyraVioController under Robolectric against an XtreamPanelStub. Each test plays or
 * prepares a stub URL and pumps the main looper through waitUntil until a target state is reached.
 * It then checks the recorded state history, the stub's request log or the controller's catch-up
 * debug lines. maxRetries = 2 and a first delay of 100 ms keep the retry tests short. tearDown
 * releases the controller after every test, including the release test that has already released
 * it.
 */
package com.cyravio.core.player

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.cyravio.stubs.XtreamPanelStub
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CyraVioControllerTest {
    private val panel = XtreamPanelStub().apply { start() }
    private val controller = CyraVioController(ApplicationProvider.getApplicationContext(), maxRetries = 2, initialRetryDelayMillis = 100L)
    /**
     * State history filled by waitUntil.
     */
    private val seen = mutableListOf<PlaybackState>()

    @After fun tearDown() { controller.release(); panel.stop() }

    private fun waitUntil(cond: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            // Appends only when the state differs from the last one recorded, and samples once per
            // turn, so a state that appears and vanishes between two samples is not recorded.
            if (seen.lastOrNull() != controller.state.value) seen += controller.state.value
            if (cond()) return
            // Advances the Robolectric main looper by 50 ms of fake time, running whatever falls
            // due on it; the short sleep gives other threads real time. The 30 s deadline is
            // wall-clock time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
        throw AssertionError("timed out, states: $seen")
    }

    @Test
    fun failingStreamIsRetriedWithBackoffThenGivesUp() {
        controller.play("${panel.url}/live/demo/demo/999")
        waitUntil { (controller.state.value as? PlaybackState.Error)?.isFatal == true }
        // With maxRetries 2, both attempt 1 of 2 and attempt 2 of 2 must appear before the fatal
        // error.
        assertTrue(seen.toString(), PlaybackState.Reconnecting(1, 2) in seen && PlaybackState.Reconnecting(2, 2) in seen)
    }

    @Test
    fun startingAPreparedStreamReportsPlaying() {
        controller.prepare("${panel.url}/movie/demo/demo/501.mp4")
        waitUntil { controller.state.value == PlaybackState.Prepared }
        controller.startPrepared()
        // startPrepared must switch to Playing at once, without a looper turn in between.
        assertEquals(PlaybackState.Playing, controller.state.value)
        assertTrue(controller.exoPlayer.playWhenReady)
    }

    @Test
    fun catchUpTriesEachCandidateOnceWithoutRetries() {
        // The stub answers both timeshift URLs with 404, as the debug lines checked below show.
        val primary = "${panel.url}/timeshift/demo/demo/60/2000-01-01:10-00/101"
        controller.play(primary, alternativeStreamUrls = listOf("${panel.url}/timeshift/demo/demo/60/2000-01-01:11-00/101"))
        waitUntil { controller.state.value is PlaybackState.Error }
        assertTrue(seen.none { it is PlaybackState.Reconnecting })
        // Two timeshift URLs, each with its .ts alternative, give four distinct requests, and each
        // is tried only once.
        assertEquals(4, panel.requests.filter { it.startsWith("/timeshift/") }.distinct().size)
        assertTrue(controller.catchUpDebug.value.toString(), controller.catchUpDebug.value.first() == "Arhiva: 4 pokušaja")
        assertEquals(4, controller.catchUpDebug.value.count { it == "Odgovor: HTTP 404" })
    }

    @Test
    fun candidatesStartWithThePrimaryAndOnlyTimeshiftHasAnAlternative() {
        val ts = "http://h/timeshift/u/p/60/2024-01-01:10-00/7"
        // The duplicate of the primary and the blank entry are dropped; the .ts form of the
        // primary comes after the given alternatives.
        assertEquals(
            listOf(ts, "http://h/x", "$ts.ts"),
            CatchUpPlaybackFallback.candidates(ts, listOf("http://h/x", ts, " ")),
        )
        // alternative works in both directions: the .ts form maps back to the plain URL, and a
        // live URL has no alternative at all.
        assertEquals(ts, CatchUpPlaybackFallback.alternative("$ts.ts"))
        assertNull(CatchUpPlaybackFallback.alternative("http://h/live/u/p/7"))
        assertEquals(listOf("http://h/movie/u/p/1.mp4"), CatchUpPlaybackFallback.candidates("http://h/movie/u/p/1.mp4", emptyList()))
    }

    @Test
    fun releaseStopsPendingRetriesAndIgnoresLaterCalls() {
        controller.play("${panel.url}/live/demo/demo/999")
        waitUntil { controller.state.value is PlaybackState.Reconnecting }
        // Released while a retry is pending; neither that retry nor a later play may change the
        // state or send a new request to the stub.
        controller.release()
        val state = controller.state.value
        val requests = panel.requests.size
        controller.play("${panel.url}/live/demo/demo/101")
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertEquals(state, controller.state.value)
        assertEquals(requests, panel.requests.size)
    }
}
