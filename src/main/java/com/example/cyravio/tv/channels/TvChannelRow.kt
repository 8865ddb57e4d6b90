/*
 * Draws one focusable television channel row: logo, name and category, a favourite toggle, the
 * one-based position and a play icon. A local focus flag, set by the focus callback, picks the
 * colours, border width and font weight for the whole row. The row's own key handler turns
 * confirm-key presses into onClick while the row has focus, and the favourite button calls its own
 * callback.
 */
package com.example.cyravio.tv.channels

import android.view.KeyEvent as AndroidKeyEvent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyravio.core.domain.model.Channel

@Composable
fun TvChannelRow(
    channel: Channel,
    index: Int,
    dimensions: TvChannelDimensions,
    requester: FocusRequester? = null,
    onFocused: () -> Unit,
    onClick: () -> Unit,
    isFavorite: Boolean = false,
    onFavoriteClick: () -> Unit = {}
) {
    // Only the focus callback writes this flag, and every focus-dependent colour, border, weight
    // and tint below reads it.
    var focused by remember { mutableStateOf(false) }
    // Keyed on onFocused so a new callback is used after recomposition. onFocused runs only when
    // focus is gained, never when it is lost.
    val focusChanged = remember(onFocused) { { state: FocusState -> focused = state.isFocused; if (state.isFocused) onFocused() } }
    // Confirm keys trigger the click on key-up while the row has focus; the key events are consumed either way
    val preview = remember(onClick) {
        { event: KeyEvent ->
            val k = event.nativeKeyEvent.keyCode
            // Three key codes count as confirm: the D-pad centre, Enter and the numeric keypad
            // Enter.
            val ok = k == AndroidKeyEvent.KEYCODE_DPAD_CENTER || k == AndroidKeyEvent.KEYCODE_ENTER || k == AndroidKeyEvent.KEYCODE_NUMPAD_ENTER
            // Non-confirm keys, and any keys while unfocused, return false so they pass on, for
            // example to focus navigation.
            if (focused && ok) {
                // Firing only on ACTION_UP gives one click per press and release. The ACTION_DOWN
                // is still consumed, so no later handler in the chain sees a half of the press.
                if (event.nativeKeyEvent.action == AndroidKeyEvent.ACTION_UP) onClick()
                true
            } else false
        }
    }

    // Modifier order sets the layout. Bottom padding comes before background and border, so the
    // spacing sits outside the drawn panel inside the fixed height. With itemHeight 60.dp and
    // itemSpacing 8.dp, the panel is 52.dp tall. The last horizontal padding insets the content
    // within the panel.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensions.itemHeight)
            .padding(bottom = dimensions.itemSpacing)
            .background(if (focused) Color(0xFF1C1712) else tvChannelPanel, RoundedCornerShape(12.dp))
            .border(if (focused) 3.dp else 1.dp, if (focused) tvChannelOrange else tvChannelBorder, RoundedCornerShape(12.dp))
            .onFocusChanged(focusChanged)
            .then(if (requester != null) Modifier.focusRequester(requester) else Modifier)
            .onPreviewKeyEvent(preview)
            .clickable(onClick = onClick)
            .focusable()
            .padding(horizontal = 14.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The logo also gets the focus flag so it can style itself to match the row.
        TvChannelLogo(channel.logoUrl, focused)
        Spacer(Modifier.width(14.dp))
        // Weight 1f gives the text column all width left after the fixed-size items, which pushes
        // the favourite, number and play icon to the right edge. Long names end in an ellipsis.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                channel.name,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = if (focused) FontWeight.ExtraBold else FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // A null category shows the fixed label instead.
            Text(
                channel.categoryName ?: "Live TV",
                color = if (focused) Color.White.copy(alpha = 0.8f) else tvChannelGray,
                fontSize = 10.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
        // The favourite button has its own click target, so pressing it calls onFavoriteClick and
        // not the row's onClick.
        IconButton(onClick = onFavoriteClick) {
            Icon(
                imageVector = if (isFavorite) Icons.Default.Star else Icons.Default.StarBorder,
                contentDescription = if (isFavorite) "Ukloni iz omiljenih" else "Dodaj u omiljene",
                modifier = Modifier.size(22.dp),
                tint = if (isFavorite) tvChannelOrangeBright else tvChannelGray
            )
        }
        // The index is zero-based but shown one-based, so index 0 displays "1".
        Text(
            text = (index + 1).toString(),
            color = if (focused) tvChannelOrangeBright else tvChannelGray,
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.width(10.dp))
        // The play icon has a null content description, so accessibility services skip it.
        Icon(Icons.Default.PlayArrow, null, modifier = Modifier.size(22.dp), tint = if (focused) tvChannelOrangeBright else tvChannelGray)
    }
}
