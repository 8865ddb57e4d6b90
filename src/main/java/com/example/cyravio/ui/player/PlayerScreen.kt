package com.example.cyravio.ui.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.ui.PlayerView
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.player.CyraVioController
import com.cyravio.core.player.PlaybackState
import com.example.cyravio.tv.vod.SystemBarsRestorer

internal val PlayerOrange = Color(0xFFFF7A00)
internal val PlayerScrim = Color(0xB3000000)

@Composable
fun PlayerScreen(
    channel: Channel,
    channels: List<Channel>,
    onChannelSwitch: (Channel) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    val controller = remember { CyraVioController(context) }
    val state by controller.state.collectAsState()
    // Switching channel recomposes this screen with a new channel: the same controller plays it.
    LaunchedEffect(channel.id) { controller.play(channel.streamUrl) }
    DisposableEffect(controller) { onDispose { controller.release() } }
    ImmersiveMode()
    BackHandler { onBack() }

    val index = channels.indexOfFirst { it.id == channel.id }
    val previous = channels.getOrNull(index - 1)?.takeIf { index > 0 }
    val next = channels.getOrNull(index + 1)?.takeIf { index >= 0 }

    Box(Modifier.fillMaxSize().background(Color.Black)) {
        PlayerVideo(controller, useController = false, modifier = Modifier.fillMaxSize())
        PlaybackStatus(state, friendlyErrors = false, onRetry = { controller.play(channel.streamUrl) })
        Row(
            modifier = Modifier.fillMaxWidth().background(PlayerScrim).padding(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazad", tint = Color.White)
            }
            Column(Modifier.weight(1f)) {
                Text(channel.name, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(
                    (channel.categoryName ?: "Live TV") + if (index >= 0) " · Kanal ${index + 1} / ${channels.size}" else "",
                    color = PlayerOrange,
                    fontSize = 12.sp,
                )
            }
            IconButton(onClick = { previous?.let(onChannelSwitch) }, enabled = previous != null) {
                Icon(Icons.Filled.SkipPrevious, contentDescription = "Prethodni kanal", tint = Color.White)
            }
            IconButton(onClick = { next?.let(onChannelSwitch) }, enabled = next != null) {
                Icon(Icons.Filled.SkipNext, contentDescription = "Sledeći kanal", tint = Color.White)
            }
        }
    }
}

/** The picture: a media3 PlayerView on the controller's ExoPlayer, keeping the screen on. */
@Composable
internal fun PlayerVideo(controller: CyraVioController, useController: Boolean, modifier: Modifier = Modifier) {
    AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                this.useController = useController
                keepScreenOn = true
                // Subtitle text is drawn by the screens themselves (SubtitleCueListener / SRT cues).
                subtitleView?.visibility = View.GONE
            }
        },
        update = { it.player = controller.exoPlayer },
        onRelease = { it.player = null },
        modifier = modifier,
    )
}

/** Buffering, reconnecting and error states of the controller, over the picture. */
@Composable
internal fun PlaybackStatus(state: PlaybackState, friendlyErrors: Boolean, onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        when (state) {
            PlaybackState.Buffering -> CircularProgressIndicator(color = PlayerOrange)
            is PlaybackState.Reconnecting -> StatusCard("Ponovno povezivanje ${state.attempt}/${state.maxAttempts}...")
            is PlaybackState.Error -> StatusCard(playbackErrorText(state.message, friendlyErrors), "Pokušaj ponovo", onRetry)
            else -> Unit
        }
    }
}

@Composable
private fun StatusCard(text: String, action: String? = null, onAction: () -> Unit = {}) {
    Column(
        modifier = Modifier.padding(24.dp).background(Color(0xF0101316), RoundedCornerShape(14.dp)).padding(18.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text, color = Color.White, fontSize = 15.sp)
        if (action != null) {
            Text(
                action,
                color = Color.Black,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.background(PlayerOrange, RoundedCornerShape(10.dp)).clickable { onAction() }
                    .padding(horizontal = 16.dp, vertical = 8.dp),
            )
        }
    }
}

/** With "friendly errors" on, the technical message is replaced by a plain one. */
internal fun playbackErrorText(message: String, friendly: Boolean): String = when {
    !friendly -> message
    message.contains("arhiv", ignoreCase = true) -> "Ovaj snimak iz arhive trenutno nije dostupan."
    else -> "Video trenutno nije moguće pustiti. Proverite vezu i pokušajte ponovo."
}

/** Hides the system bars while the player is shown; SystemBarsRestorer shows them again. */
@Composable
internal fun ImmersiveMode() {
    val activity = LocalContext.current.findActivity()
    DisposableEffect(activity) {
        activity?.let {
            WindowCompat.getInsetsController(it.window, it.window.decorView).apply {
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                hide(WindowInsetsCompat.Type.systemBars())
            }
        }
        SystemBarsRestorer(activity)
    }
}

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

