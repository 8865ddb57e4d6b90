/*
 * Plays a movie or episode full screen on TV and drives everything from the remote through one key
 * handler on the focused root box. Playback, built-in tracks and retry come from
 * rememberVodPlayback. On top of that, the screen fetches external SRT subtitles by tmdbId,
 * downloads and parses the one the user picks, and shows its cues instead of the built-in subtitle
 * text. While such cues are loaded it polls the player position to find the matching cue. A small
 * menu state (none, audio or subtitles) plus a cursor index decides whether keys move through a
 * track list or control playback, seeking and episode stepping. A counter keeps the info bar
 * visible for five seconds after the last key pressed outside the menu.
 */
package com.example.cyravio.tv.vod

import android.view.KeyEvent as NativeKeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import com.cyravio.core.domain.model.VodTrack
import com.example.cyravio.data.preferences.PlaybackHistoryStore
import com.example.cyravio.data.subtitles.ExternalSubtitleCandidate
import com.example.cyravio.data.subtitles.ExternalSubtitleClient
import com.example.cyravio.data.subtitles.SrtCue
import com.example.cyravio.data.subtitles.SrtSubtitleEngine
import com.example.cyravio.data.subtitles.SubtitleCandidateRanker
import com.example.cyravio.ui.catchup.CatchUpDebugPanel
import com.example.cyravio.ui.player.ImmersiveMode
import com.example.cyravio.ui.player.PlaybackStatus
import com.example.cyravio.ui.player.PlayerOrange
import com.example.cyravio.ui.player.PlayerVideo
import com.example.cyravio.ui.player.SubtitleText
import com.example.cyravio.ui.player.rememberVodPlayback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * These values say which side menu is open; anything but MENU_NONE routes D-pad keys to the menu.
 */
private const val MENU_NONE = 0
private const val MENU_AUDIO = 1
private const val MENU_SUBTITLES = 2

@Composable
fun TvVodPlayerScreen(
    url: String,
    alternativeUrls: List<String>,
    catchUpDebugInfo: String?,
    title: String,
    subtitleTracks: List<VodTrack>,
    audioTracks: List<VodTrack>,
    tmdbId: Int?,
    seasonNumber: Int?,
    episodeNumber: Int?,
    episodeCount: Int?,
    hasPrevious: Boolean,
    hasNext: Boolean,
    historyRef: PlaybackHistoryStore.ContentRef?,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val playback = rememberVodPlayback(url, alternativeUrls, title, subtitleTracks, historyRef, hasNext, onNext)
    val controller = playback.controller
    // The ExoPlayer is used directly for position, duration, seeking and the playing check.
    val player = controller.exoPlayer
    val state by controller.state.collectAsState()
    val debugEvents by controller.catchUpDebug.collectAsState()
    val scope = rememberCoroutineScope()
    ImmersiveMode()

    // External SRT subtitles for the movie (tmdbId) or the episode (tmdbId, season, episode),
    // ranked for display; none when the service cannot be reached.
    val subtitleClient = remember { ExternalSubtitleClient() }
    // Keyed on url, so moving to another item starts with no external list until its search
    // finishes.
    var externalCandidates by remember(url) { mutableStateOf(emptyList<ExternalSubtitleCandidate>()) }
    // The search is skipped for a missing or non-positive tmdbId, which leaves the list empty. Any
    // exception from the search or the ranking also yields an empty list.
    LaunchedEffect(url, tmdbId, seasonNumber, episodeNumber) {
        if (tmdbId != null && tmdbId > 0) {
            externalCandidates = try {
                SubtitleCandidateRanker.forDisplay(subtitleClient.search(tmdbId, seasonNumber, episodeNumber))
            } catch (_: Exception) {
                emptyList()
            }
        }
    }
    // Each candidate becomes a menu entry labelled with its language's display name, a middle dot
    // and the candidate label, and it carries its URL for download.
    val externalItems = externalCandidates.map {
        TvTrackItem(
            label = SubtitleCandidateRanker.displayName(it.language) + " · " + it.label,
            language = it.language,
            source = TvTrackSource.EXTERNAL,
            externalUrl = it.url,
        )
    }
    // The chosen external SRT: its cues and the URL it came from (for the check mark).
    var externalCues by remember(url) { mutableStateOf(emptyList<SrtCue>()) }
    // Also keyed on url, so a new item drops the chosen external subtitle.
    var externalUrl by remember(url) { mutableStateOf<String?>(null) }
    var positionMs by remember(url) { mutableLongStateOf(0L) }
    // Polls only while external cues are loaded, copying the player position every 200 ms, so the
    // cue shown can trail the video by up to that much. Clearing the cues relaunches the effect,
    // and the loop exits at once.
    LaunchedEffect(player, externalCues) {
        while (externalCues.isNotEmpty()) {
            positionMs = player.currentPosition
            delay(200L)
        }
    }

    val audioItems = playback.audioItems(audioTracks)
    // The order is fixed: the off entry at index 0, then the built-in tracks, then the external
    // ones; applyMenuItem relies on index 0 being off. Off counts as selected only when no
    // external URL is chosen and no built-in track is selected.
    val subtitleItems = listOf(
        TvTrackItem(
            label = "Isključeno",
            language = null,
            selected = externalUrl == null && playback.subtitleItems.value.none { it.selected },
        ),
    ) + playback.subtitleItems.value + externalItems.map { it.copy(selected = it.externalUrl == externalUrl) }

    var menu by remember { mutableIntStateOf(MENU_NONE) }
    var menuIndex by remember { mutableIntStateOf(0) }
    // Any menu value other than audio, including none, uses the subtitle list.
    val menuItems = if (menu == MENU_AUDIO) audioItems else subtitleItems
    // The cursor starts on the currently selected entry, or on 0 when none is selected, because
    // indexOfFirst then gives -1.
    val openMenu: (Int) -> Unit = { which ->
        menu = which
        menuIndex = (if (which == MENU_AUDIO) audioItems else subtitleItems).indexOfFirst { it.selected }.coerceAtLeast(0)
    }
    // Audio picks go straight to selectTrack; an empty list gives a null item and nothing happens.
    val applyMenuItem: () -> Unit = {
        val item = menuItems.getOrNull(menuIndex)
        if (menu == MENU_AUDIO) {
            item?.let { selectTrack(player, C.TRACK_TYPE_AUDIO, it) }
        } else if (item?.source == TvTrackSource.EXTERNAL) {
            // Passes null for the text type first, the same call the off entry makes below, before
            // the external file is fetched.
            selectTrack(player, C.TRACK_TYPE_TEXT, null)
            val subtitleUrl = item.externalUrl
            // The download runs in a coroutine, so the menu closes before it finishes. If the
            // download throws, the launch returns and the earlier cues and check mark stay as they
            // were.
            if (subtitleUrl != null) scope.launch {
                // The SRT is saved as a local file, which is what SrtSubtitleEngine reads.
                val file = try {
                    subtitleClient.download(subtitleUrl, context.cacheDir)
                } catch (_: Exception) {
                    return@launch
                }
                // Parsing runs on the IO dispatcher, and the URL is set after the cues so the
                // check mark follows cues that actually loaded.
                externalCues = withContext(Dispatchers.IO) { loadSubtitleCues(file) }
                externalUrl = subtitleUrl
            }
        } else {
            // A built-in track or the off entry both drop any external cues first.
            externalCues = emptyList()
            externalUrl = null
            // Index 0 is the off entry, so it passes null; any other index passes its own built-in
            // track.
            selectTrack(player, C.TRACK_TYPE_TEXT, item?.takeIf { menuIndex > 0 })
        }
        menu = MENU_NONE
    }

    // Starts at 1 so the bar shows on entry. Each key raises it, which relaunches the effect and
    // restarts the five seconds; setting it to 0 relaunches the effect, which then does nothing.
    var infoShown by remember { mutableIntStateOf(1) }
    LaunchedEffect(infoShown) {
        if (infoShown > 0) {
            delay(5_000L)
            infoShown = 0
        }
    }
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Both handlers stay registered. The later one, enabled only while a menu is open, takes Back
    // first, so one press closes the menu and the next press leaves the screen.
    BackHandler { onBack() }
    BackHandler(enabled = menu != MENU_NONE) { menu = MENU_NONE }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .focusable()
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                val key = event.nativeKeyEvent.keyCode
                // Back is not consumed here, so the BackHandlers above get it.
                if (key == NativeKeyEvent.KEYCODE_BACK) return@onKeyEvent false
                // With a menu open every key is consumed and returns before the info counter, so
                // menu navigation does not bring the info bar back.
                if (menu != MENU_NONE) {
                    when (key) {
                        NativeKeyEvent.KEYCODE_DPAD_UP -> menuIndex = (menuIndex - 1).coerceAtLeast(0)
                        // For an empty list lastIndex is -1, which coerceAtLeast turns into 0, so
                        // the cursor stays at 0.
                        NativeKeyEvent.KEYCODE_DPAD_DOWN -> menuIndex = (menuIndex + 1).coerceAtMost(menuItems.lastIndex.coerceAtLeast(0))
                        // Left and right swap between audio and subtitles and move the cursor to
                        // the other list's selected entry.
                        NativeKeyEvent.KEYCODE_DPAD_LEFT, NativeKeyEvent.KEYCODE_DPAD_RIGHT ->
                            openMenu(if (menu == MENU_AUDIO) MENU_SUBTITLES else MENU_AUDIO)
                        NativeKeyEvent.KEYCODE_DPAD_CENTER, NativeKeyEvent.KEYCODE_ENTER -> applyMenuItem()
                    }
                    return@onKeyEvent true
                }
                // Handles keys pressed outside the menu. Keys not listed here fall through, still
                // refresh the info bar and are consumed.
                when (key) {
                    NativeKeyEvent.KEYCODE_DPAD_CENTER, NativeKeyEvent.KEYCODE_ENTER,
                    NativeKeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ->
                        if (player.isPlaying) controller.pause() else controller.resume()
                    // Seeks ten seconds back, clamped at zero: at 6 s a left press seeks to 0.
                    NativeKeyEvent.KEYCODE_DPAD_LEFT, NativeKeyEvent.KEYCODE_MEDIA_REWIND ->
                        player.seekTo((player.currentPosition - 10_000L).coerceAtLeast(0L))
                    // Seeks ten seconds forward with no upper clamp in this handler.
                    NativeKeyEvent.KEYCODE_DPAD_RIGHT, NativeKeyEvent.KEYCODE_MEDIA_FAST_FORWARD ->
                        player.seekTo(player.currentPosition + 10_000L)
                    // Up or the captions key opens the subtitles menu, and MENU opens the audio
                    // menu.
                    NativeKeyEvent.KEYCODE_DPAD_UP, NativeKeyEvent.KEYCODE_CAPTIONS -> openMenu(MENU_SUBTITLES)
                    NativeKeyEvent.KEYCODE_MENU -> openMenu(MENU_AUDIO)
                    // Episode stepping only acts when the caller says a neighbouring episode
                    // exists.
                    NativeKeyEvent.KEYCODE_MEDIA_NEXT, NativeKeyEvent.KEYCODE_CHANNEL_UP -> if (hasNext) onNext()
                    NativeKeyEvent.KEYCODE_MEDIA_PREVIOUS, NativeKeyEvent.KEYCODE_CHANNEL_DOWN -> if (hasPrevious) onPrevious()
                }
                infoShown += 1
                true
            },
    ) {
        PlayerVideo(controller, useController = false, modifier = Modifier.fillMaxSize())
        PlaybackStatus(state, playback.appSettings.friendlyErrors, onRetry = { playback.start() })
        // Once loaded, external cues win over the built-in subtitle text, and the cue is looked up
        // at the polled position.
        SubtitleText(
            if (externalCues.isNotEmpty()) SrtSubtitleEngine.cueAt(externalCues, positionMs) else playback.subtitleText.value,
            Modifier.align(Alignment.BottomCenter).padding(bottom = 48.dp),
        )
        // The debug panel appears only when debug info is passed in.
        if (catchUpDebugInfo != null) {
            CatchUpDebugPanel(info = catchUpDebugInfo, events = debugEvents, modifier = Modifier.align(Alignment.TopEnd).padding(24.dp).widthIn(max = 460.dp))
        }
        // The info bar hides while a menu is open, even within its five seconds.
        if (infoShown > 0 && menu == MENU_NONE) {
            Column(
                Modifier.align(Alignment.BottomStart).fillMaxWidth().background(Color(0xCC000000)).padding(horizontal = 36.dp, vertical = 20.dp),
            ) {
                Text(title, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // Both numbers are needed: episode 3 of 10 gives the prefix "E3/10 · ", and
                // otherwise the line starts with the time.
                val episode = if (episodeNumber != null && episodeCount != null) "E$episodeNumber/$episodeCount · " else ""
                Text(
                    episode + formatTime(player.currentPosition) + " / " + formatTime(player.duration),
                    color = PlayerOrange,
                    fontSize = 14.sp,
                )
                // The CH- and CH+ hints are added only when the matching episode exists.
                Text(
                    "OK pauza · ←/→ 10 s · ↑ titlovi · MENU zvuk" +
                        (if (hasPrevious) " · CH- prethodna" else "") + (if (hasNext) " · CH+ sledeća" else ""),
                    color = Color(0xFFB0B0B0),
                    fontSize = 12.sp,
                )
            }
        }
        if (menu != MENU_NONE) {
            Column(
                Modifier.align(Alignment.CenterEnd).padding(36.dp).width(380.dp)
                    .background(Color(0xEE101316), RoundedCornerShape(18.dp))
                    .border(1.dp, Color(0xFF2A2E33), RoundedCornerShape(18.dp))
                    .padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(18.dp)) {
                    Text("ZVUK", color = if (menu == MENU_AUDIO) PlayerOrange else Color.Gray, fontWeight = FontWeight.Bold)
                    Text("TITLOVI", color = if (menu == MENU_SUBTITLES) PlayerOrange else Color.Gray, fontWeight = FontWeight.Bold)
                }
                // The empty message is shown above an empty list rather than replacing it.
                if (menuItems.isEmpty()) {
                    Text("Nema dostupnih zapisa", color = Color.Gray)
                }
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    items(
                        count = menuItems.size,
                        key = TvTrackKeyFunction({ i, item -> "$i:${item.label}" }, menuItems),
                        contentType = TvTrackContentType(menuItems),
                    ) { i ->
                        TvTrackItemContent(menuItems, menuIndex, menuItems)(this, i)
                    }
                }
            }
        }
    }
}

/**
 * Negative values and C.TIME_UNSET print --:--. Hours appear only from one hour up: 3,725,000 ms
 * is 3725 s and prints 1:02:05, while 65,000 ms prints 01:05.
 */
private fun formatTime(ms: Long): String {
    if (ms < 0L || ms == C.TIME_UNSET) return "--:--"
    val s = ms / 1000
    return if (s >= 3600) "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60) else "%02d:%02d".format(s / 60, s % 60)
}
