/*
 * Owns one CyraVioController for as long as the panel is composed. A LaunchedEffect keyed on the
 * selected channel's stream URL plays or stops it, and a PlayerView inside AndroidView shows its
 * exoPlayer. Under the video come the logo and name, the EPG section and the action buttons, all
 * skipped when channel is null. TvPreviewEpg turns EpgUiState into a spinner, a message or up to
 * four rows drawn by TvPreviewProgram, and TvPreviewButton is the focusable button for both
 * actions.
 */
package com.example.cyravio.tv.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.PlayerView
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.EpgProgram
import com.cyravio.core.player.CyraVioController
import com.example.cyravio.tv.tvRemoteClickable
import com.example.cyravio.ui.channels.EpgUiState
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Right-hand panel of the live list: the selected channel playing small, its EPG and the
 * fullscreen and catch-up actions. With no channel it shows a hint only.
 */
@Composable
fun TvLivePreviewPlayer(
    channel: Channel?,
    epgState: EpgUiState,
    onPlayFullscreen: () -> Unit,
    onCatchUp: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // One player for the panel, released when the list leaves (the fullscreen player takes over).
    val controller = remember(context) { CyraVioController(context) }
    // Keyed on the controller, so if a new context yields a new controller, the old one is
    // released before the new effect starts. Leaving composition releases the current one.
    DisposableEffect(controller) {
        onDispose { controller.release() }
    }
    val streamUrl = channel?.streamUrl
    // Runs again only when the URL string changes. Moving from channel A to B calls play with B's
    // URL, two channels with the same URL do not restart playback, and a null or blank URL
    // (including no channel) calls stop.
    LaunchedEffect(streamUrl) {
        if (streamUrl.isNullOrBlank()) controller.stop() else controller.play(streamUrl)
    }

    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(tvChannelPanel)
            .border(1.dp, tvChannelBorder, RoundedCornerShape(14.dp))
            .padding(12.dp)
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(10.dp))
                .background(Color.Black),
            contentAlignment = Alignment.Center
        ) {
            if (channel == null) {
                Text("Izaberi kanal i pritisni OK", color = tvChannelGray, fontSize = 12.sp)
            } else {
                // The factory runs once per view and binds it to the panel's player with the
                // built-in controls hidden. onRelease clears the view's player when the view
                // leaves, for example when channel turns null.
                AndroidView(
                    factory = { PlayerView(it).apply { useController = false; player = controller.exoPlayer } },
                    modifier = Modifier.fillMaxSize(),
                    onRelease = { it.player = null }
                )
            }
        }

        // Leaves the Column lambda early, so without a channel the panel holds only the black 16:9
        // box with its hint.
        if (channel == null) return@Column

        Spacer(modifier = Modifier.height(10.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            TvChannelLogo(channel.logoUrl, focused = false)
            Spacer(modifier = Modifier.width(10.dp))
            Text(
                channel.name,
                color = tvChannelWhite,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }

        Spacer(modifier = Modifier.height(8.dp))
        // Weight 1 gives the EPG all the height left after the video, the name row and the
        // buttons, which keeps the buttons at the bottom of the panel.
        Column(modifier = Modifier.weight(1f).fillMaxWidth()) {
            TvPreviewEpg(epgState)
        }

        // Both buttons weigh 1, so with catch-up they split the width equally; without it the
        // fullscreen button takes the whole row.
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TvPreviewButton("CEO EKRAN", Modifier.weight(1f), onPlayFullscreen)
            // Catch-up only where the server keeps an archive for the channel.
            if (channel.catchUpDays > 0) {
                TvPreviewButton("ARHIVA", Modifier.weight(1f), onCatchUp)
            }
        }
    }
}

@Composable
private fun TvPreviewEpg(epgState: EpgUiState) {
    when (epgState) {
        EpgUiState.Idle -> Text("Pritisni OK za EPG.", color = tvChannelGray, fontSize = 12.sp)
        EpgUiState.Loading -> CircularProgressIndicator(color = tvChannelOrange, modifier = Modifier.size(22.dp), strokeWidth = 2.dp)
        is EpgUiState.Error -> Text(epgState.message, color = tvChannelGray, fontSize = 12.sp)
        is EpgUiState.Loaded -> {
            // Read once per composition and passed to every row, so the filter and each live label
            // use the same instant. The list only moves on when this composable recomposes.
            val now = System.currentTimeMillis()
            // Finished programmes are left out; the first one still running is "now".
            val programs = epgState.programs.filter { it.endTimeMillis > now }.take(4)
            if (programs.isEmpty()) {
                Text("Nema EPG podataka.", color = tvChannelGray, fontSize = 12.sp)
            }
            // Example: with now at 10:30 and programmes 9:00–10:00, 10:00–11:00 and 11:00–12:00,
            // the first is dropped, the second is live and the third shows its start time. At most
            // four rows are drawn.
            programs.forEach { TvPreviewProgram(it, now) }
        }
    }
}

@Composable
private fun TvPreviewProgram(program: EpgProgram, now: Long) {
    // Every row reaching here ends after now, so a start at or before now means the programme is
    // running: start 10:00, end 11:00 and now 10:30 give live.
    val live = program.startTimeMillis <= now
    // One formatter per row, kept across recompositions; it formats start times in the device's
    // default locale and time zone.
    val time = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    Row(modifier = Modifier.padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
        // The fixed 44 dp label width keeps the titles aligned whichever label is shown.
        Text(
            if (live) "SADA" else time.format(Date(program.startTimeMillis)),
            modifier = Modifier.width(44.dp),
            color = if (live) tvChannelOrangeBright else tvChannelGray,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            program.title,
            color = if (live) tvChannelWhite else tvChannelGray,
            fontSize = 12.sp,
            fontWeight = if (live) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun TvPreviewButton(text: String, modifier: Modifier, onClick: () -> Unit) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(10.dp)
    // The local focus flag switches the fill from translucent black to orange and the border to
    // the brighter orange.
    Box(
        modifier = modifier
            .height(40.dp)
            .background(if (focused) tvChannelOrange else Color.Black.copy(alpha = 0.4f), shape)
            .border(1.dp, if (focused) tvChannelOrangeBright else tvChannelBorder, shape)
            .onFocusChanged { focused = it.isFocused }
            .tvRemoteClickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.ExtraBold)
    }
}
