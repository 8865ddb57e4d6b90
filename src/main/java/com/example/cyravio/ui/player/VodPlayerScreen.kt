/*
 * Plays one VOD title full-screen. rememberVodPlayback builds one controller per URL and starts
 * it, restores the saved position, and attaches the track and cue listeners that fill
 * VodPlayback's MutableState fields. VodPlayerScreen stacks the video, the subtitle line, a title
 * bar, a track and episode bar, an optional catch-up debug panel and the playback status. Menu
 * picks go straight to the ExoPlayer through selectTrack. When the player's state turns Ended, a
 * next episode exists and autoplay is on, onNext is called.
 */
package com.example.cyravio.ui.player

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.C
import com.cyravio.core.domain.model.VodTrack
import com.cyravio.core.player.CyraVioController
import com.cyravio.core.player.PlaybackState
import com.cyravio.core.player.PlayerSubtitle
import com.example.cyravio.data.preferences.AppSettingsStore
import com.example.cyravio.data.preferences.PlaybackHistoryStore
import com.example.cyravio.tv.vod.PlaybackReleaseDisposable
import com.example.cyravio.tv.vod.SubtitleCueListener
import com.example.cyravio.tv.vod.SubtitleListenerDisposable
import com.example.cyravio.tv.vod.TvPlayerListenerDisposable
import com.example.cyravio.tv.vod.TvTrackItem
import com.example.cyravio.tv.vod.TvVodPlayerListener
import com.example.cyravio.tv.vod.selectTrack
import com.example.cyravio.tv.vod.serverTrackItems
import com.example.cyravio.ui.catchup.CatchUpDebugPanel

@Composable
fun VodPlayerScreen(
    url: String,
    alternativeUrls: List<String>,
    catchUpDebugInfo: String?,
    title: String,
    subtitleTracks: List<VodTrack>,
    audioTracks: List<VodTrack>,
    episodeNumber: Int?,
    episodeCount: Int?,
    hasPrevious: Boolean,
    hasNext: Boolean,
    historyRef: PlaybackHistoryStore.ContentRef?,
    onPrevious: () -> Unit,
    onNext: () -> Unit,
    onBack: () -> Unit,
) {
    val playback = rememberVodPlayback(url, alternativeUrls, title, subtitleTracks, historyRef, hasNext, onNext)
    val controller = playback.controller
    // This is collected again here, separately from rememberVodPlayback, so PlaybackStatus can
    // redraw on each state change.
    val state by controller.state.collectAsState()
    // This is collected even when no debug panel is shown; the events are only drawn when
    // catchUpDebugInfo is non-null.
    val debugEvents by controller.catchUpDebug.collectAsState()
    ImmersiveMode()
    // System back does the same as the arrow button.
    BackHandler { onBack() }

    // Children draw in order, so the video is at the bottom and PlaybackStatus, drawn last, sits
    // above the bars and subtitles.
    Box(Modifier.fillMaxSize().background(Color.Black)) {
        PlayerVideo(controller, useController = true, modifier = Modifier.fillMaxSize())
        // The text comes from SubtitleCueListener through subtitleText; the 72 dp padding raises
        // it off the bottom edge.
        SubtitleText(playback.subtitleText.value, Modifier.align(Alignment.BottomCenter).padding(bottom = 72.dp))
        Column(Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth().background(PlayerScrim).padding(start = 8.dp, top = 8.dp, end = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazad", tint = Color.White)
                }
                Column(Modifier.weight(1f)) {
                    Text(title, color = Color.White, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                    // The label needs both numbers; for example, episode 3 of 10 shows "E3/10",
                    // and either being null hides it.
                    if (episodeNumber != null && episodeCount != null) {
                        Text("E$episodeNumber/$episodeCount", color = PlayerOrange, fontSize = 12.sp)
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth().background(PlayerScrim).padding(horizontal = 8.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The audio menu prefers the tracks the player reports and falls back to the
                // server list; it has no "off" entry.
                TrackMenu("Zvuk", playback.audioItems(audioTracks), withOff = false) {
                    selectTrack(controller.exoPlayer, C.TRACK_TYPE_AUDIO, it)
                }
                // Subtitles use only player-reported items; the extra "off" entry passes null to
                // selectTrack.
                TrackMenu("Titlovi", playback.subtitleItems.value, withOff = true) {
                    selectTrack(controller.exoPlayer, C.TRACK_TYPE_TEXT, it)
                }
                // Both buttons appear when either direction exists, and the missing direction is
                // shown disabled.
                if (hasPrevious || hasNext) {
                    IconButton(onClick = onPrevious, enabled = hasPrevious) {
                        Icon(Icons.Filled.SkipPrevious, contentDescription = "Prethodna epizoda", tint = Color.White)
                    }
                    IconButton(onClick = onNext, enabled = hasNext) {
                        Icon(Icons.Filled.SkipNext, contentDescription = "Sledeća epizoda", tint = Color.White)
                    }
                }
            }
            if (catchUpDebugInfo != null) {
                CatchUpDebugPanel(info = catchUpDebugInfo, events = debugEvents, modifier = Modifier.padding(12.dp).widthIn(max = 420.dp))
            }
        }
        // Retry calls start again, which replays the same URL with the same subtitles and
        // alternatives.
        PlaybackStatus(state, playback.appSettings.friendlyErrors, onRetry = { playback.start() })
    }
}

/**
 * What both VOD players share: one controller per URL playing it with the server subtitles and
 * the catch-up alternatives, resuming the saved position, saving it and releasing on leaving
 * (PlaybackReleaseDisposable), the track and cue listeners, and autoplay of the next episode.
 */
internal class VodPlayback(
    val controller: CyraVioController,
    val appSettings: AppSettingsStore,
    val audioTracks: MutableState<List<TvTrackItem>>,
    val subtitleItems: MutableState<List<TvTrackItem>>,
    val isPlaying: MutableState<Boolean>,
    val subtitleText: MutableState<String>,
    val start: () -> Unit,
) {
    /**
     * The player's list wins when it is non-empty; before the player reports any tracks, the
     * server's tracks fill the menu instead.
     */
    fun audioItems(serverTracks: List<VodTrack>): List<TvTrackItem> =
        audioTracks.value.ifEmpty { serverTrackItems(serverTracks) }
}

@Composable
internal fun rememberVodPlayback(
    url: String,
    alternativeUrls: List<String>,
    title: String,
    subtitleTracks: List<VodTrack>,
    historyRef: PlaybackHistoryStore.ContentRef?,
    hasNext: Boolean,
    onNext: () -> Unit,
): VodPlayback {
    val context = LocalContext.current
    // Both stores are remembered once for the screen, not per URL.
    val appSettings = remember { AppSettingsStore(context) }
    val playbackHistory = remember { PlaybackHistoryStore(context) }
    // A new URL gives a new controller and fresh, empty states. subtitleTracks and alternativeUrls
    // are captured as they were when this URL first composed, so later changes under the same URL
    // do not rebuild anything.
    val playback = remember(url) {
        val controller = CyraVioController(context)
        // Server tracks without a URL are dropped.
        val subtitles = subtitleTracks.mapNotNull { track -> track.url?.let { PlayerSubtitle(it, track.name, track.language) } }
        VodPlayback(
            controller, appSettings,
            mutableStateOf(emptyList()), mutableStateOf(emptyList()), mutableStateOf(false), mutableStateOf(""),
            start = { controller.play(url, subtitles, alternativeUrls) },
        )
    }
    val controller = playback.controller
    // All three effects are keyed on the controller, so a new URL disposes the old controller's
    // effects and runs them again for the new one.
    DisposableEffect(controller) {
        // play runs before the seek, so seekTo applies to the media that play just set.
        playback.start()
        if (appSettings.rememberPlayback) {
            // A stored position of 0 or less starts from the beginning; nothing is restored unless
            // rememberPlayback is on.
            playbackHistory.position(url).takeIf { it > 0L }?.let { controller.exoPlayer.seekTo(it) }
        }
        PlaybackReleaseDisposable(appSettings, playbackHistory, url, title, controller, historyRef)
    }
    DisposableEffect(controller) {
        // This listener writes the audio and subtitle menu items and isPlaying; the returned
        // disposable is given the listener for when the effect leaves.
        val listener = TvVodPlayerListener(playback.audioTracks, playback.subtitleItems, playback.isPlaying)
        controller.exoPlayer.addListener(listener)
        TvPlayerListenerDisposable(controller, listener)
    }
    DisposableEffect(controller) {
        // Cue text goes into subtitleText, which SubtitleText draws.
        val listener = SubtitleCueListener(playback.subtitleText)
        controller.exoPlayer.addListener(listener)
        SubtitleListenerDisposable(controller, listener)
    }
    val state by controller.state.collectAsState()
    // This reruns on each state change. hasNext and autoplayNext are read at that moment, so only
    // a transition to Ended can trigger onNext.
    LaunchedEffect(state) {
        if (state == PlaybackState.Ended && hasNext && appSettings.autoplayNext) onNext()
    }
    return playback
}

@Composable
internal fun SubtitleText(text: String, modifier: Modifier = Modifier) {
    // Blank text draws nothing, so no empty dark box shows between cues.
    if (text.isBlank()) return
    Text(
        text,
        color = Color.White,
        fontSize = 20.sp,
        textAlign = TextAlign.Center,
        modifier = modifier.padding(horizontal = 24.dp).background(Color(0xAA000000), RoundedCornerShape(6.dp))
            .padding(horizontal = 10.dp, vertical = 4.dp),
    )
}

@Composable
private fun TrackMenu(label: String, items: List<TvTrackItem>, withOff: Boolean, onSelect: (TvTrackItem?) -> Unit) {
    // Each menu keeps its own open flag.
    var open by remember { mutableStateOf(false) }
    Box {
        // With no items the button is disabled and grey, so the "off" entry cannot be reached
        // either.
        TextButton(onClick = { open = true }, enabled = items.isNotEmpty()) {
            Text(label, color = if (items.isNotEmpty()) Color.White else Color.Gray)
        }
        DropdownMenu(expanded = open, onDismissRequest = { open = false }) {
            if (withOff) {
                DropdownMenuItem(text = { Text("Isključeno") }, onClick = { open = false; onSelect(null) })
            }
            items.forEach { item ->
                DropdownMenuItem(
                    text = { Text(item.label + if (item.selected) "  ✓" else "") },
                    onClick = { open = false; onSelect(item) },
                )
            }
        }
    }
}
