/*
 * Plays a live channel full screen on TV and lets the remote step through the given channel list.
 * One remembered controller lives for the whole screen: each change of channel id makes it play
 * the new stream URL, and it is released when the screen leaves composition. Key presses on the
 * focused root box do one of two things. Some ask the caller to switch to the neighbouring
 * channel. Every handled key also bumps a counter that keeps the channel info overlay up for four
 * more seconds. The screen only reports the target channel, so the caller must pass the new
 * channel back in for a switch to take effect.
 */
package com.example.cyravio.tv.player

import android.view.KeyEvent as NativeKeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.SubcomposeAsyncImage
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.player.CyraVioController
import com.example.cyravio.tv.images.TvImageLoader
import com.example.cyravio.ui.player.ImmersiveMode
import com.example.cyravio.ui.player.PlaybackStatus
import com.example.cyravio.ui.player.PlayerVideo
import kotlinx.coroutines.delay

internal val TvPlayerPanel = Color(0xE6101316)
/**
 * The channel logo below uses this border colour and the gray as its fallback tint.
 */
internal val TvPlayerBorder = Color(0xFF2A2E33)
internal val TvPlayerWhite = Color(0xFFF5F5F5)
internal val TvPlayerGray = Color(0xFF9A9A9A)
internal val TvPlayerOrangeBright = Color(0xFFFF7A00)

@Composable
fun TvPlayerScreen(
    channel: Channel,
    channels: List<Channel>,
    onChannelSwitch: (Channel) -> Unit,
    onBack: () -> Unit,
) {
    val context = LocalContext.current
    // Remembered without a key, so switching channels reuses the same controller rather than
    // building a new one; only the effect below changes what it plays.
    val controller = remember { CyraVioController(context) }
    val state by controller.state.collectAsState()
    // Keyed on the id, not the object, so a new Channel instance with the same id does not restart
    // playback.
    LaunchedEffect(channel.id) { controller.play(channel.streamUrl) }
    // Keyed on the remembered controller, so this runs when the screen leaves composition and not
    // on channel switches.
    DisposableEffect(controller) { onDispose { controller.release() } }
    ImmersiveMode()
    BackHandler { onBack() }

    // This is -1 when the channel is not in the list, which turns off channel stepping in the key
    // handler.
    val index = channels.indexOfFirst { it.id == channel.id }
    // Any key shows the channel info again for a few seconds; the counter restarts the timer.
    val infoShown = remember { mutableIntStateOf(1) }
    // Each change of the count cancels the running effect and starts a new one, so the four
    // seconds count from the last key. A press at 3 s raises it to 2 and the info hides at 7 s.
    // Setting it to 0 relaunches the effect, which then does nothing.
    LaunchedEffect(infoShown.intValue) {
        if (infoShown.intValue > 0) {
            delay(4_000L)
            infoShown.intValue = 0
        }
    }
    val focusRequester = remember { FocusRequester() }
    // Takes focus once on entry so the key handler on the box receives remote keys.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    Box(
        Modifier
            .fillMaxSize()
            .background(Color.Black)
            .focusRequester(focusRequester)
            .focusable()
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Up and channel-down step back one entry, down and channel-up step forward one;
                // any other key gives 0 and only refreshes the info.
                val offset = when (event.nativeKeyEvent.keyCode) {
                    NativeKeyEvent.KEYCODE_DPAD_UP, NativeKeyEvent.KEYCODE_CHANNEL_DOWN -> -1
                    NativeKeyEvent.KEYCODE_DPAD_DOWN, NativeKeyEvent.KEYCODE_CHANNEL_UP -> 1
                    // Back is left unconsumed so it reaches the BackHandler above.
                    NativeKeyEvent.KEYCODE_BACK -> return@onKeyEvent false
                    else -> 0
                }
                // getOrNull stops at both ends instead of wrapping: at index 0 an up press finds
                // no target and nothing switches.
                val target = channels.getOrNull(index + offset)
                if (offset != 0 && index >= 0 && target != null) onChannelSwitch(target)
                // Runs for every key down except Back, whether it switched or did nothing, and the
                // event is then consumed.
                infoShown.intValue += 1
                true
            },
    ) {
        PlayerVideo(controller, useController = false, modifier = Modifier.fillMaxSize())
        // Retry replays the current channel's stream URL on the same controller.
        PlaybackStatus(state, friendlyErrors = false, onRetry = { controller.play(channel.streamUrl) })
        if (infoShown.intValue > 0) {
            // The position shown is one-based, so the first channel reads as 1 of the list size.
            TvPlayerChannelInfo(
                channel = channel,
                currentIndex = index + 1,
                totalChannels = channels.size,
                modifier = Modifier.align(Alignment.BottomStart).padding(36.dp),
            )
        }
    }
}

@Composable
internal fun TvPlayerChannelLogo(logoUrl: String?) {
    val context = LocalContext.current
    Box(
        Modifier
            .size(64.dp)
            .clip(RoundedCornerShape(14.dp))
            .background(Color(0xFF1B1F23))
            .border(1.dp, TvPlayerBorder, RoundedCornerShape(14.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // One fallback serves both a missing URL and a failed load, so both cases look the same.
        val fallback = @Composable { Icon(Icons.Filled.Tv, contentDescription = null, tint = TvPlayerGray) }
        // Null and blank URLs skip the image loader entirely.
        if (logoUrl.isNullOrBlank()) {
            fallback()
        } else {
            SubcomposeAsyncImage(
                model = logoUrl,
                imageLoader = TvImageLoader.get(context),
                contentDescription = null,
                contentScale = ContentScale.Fit,
                modifier = Modifier.padding(8.dp),
                error = { fallback() },
            )
        }
    }
}
