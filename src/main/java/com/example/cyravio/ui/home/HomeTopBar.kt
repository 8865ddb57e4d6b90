/*
 * Draws a fixed-height horizontal bar with a logo on the left and three icon buttons pushed to the
 * right, each forwarding its click to a callback supplied by the caller. The compact flag shrinks
 * every size together: bar height is 46 vs 52 dp, logo 38 vs 42 dp, and buttons 38 vs 44 dp.
 */
package com.example.cyravio.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.cyravio.R

@Composable
fun HomeTopBar(
    compact: Boolean,
    onSearch: () -> Unit,
    onFavorites: () -> Unit,
    onSettings: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(if (compact) 46.dp else 52.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.online_tv_logo),
            contentDescription = "Online TV",
            modifier = Modifier.size(if (compact) 38.dp else 42.dp),
            contentScale = ContentScale.Fit
        )
        // The weighted spacer takes all leftover width, so the buttons stay at the right edge on
        // any screen width instead of sitting next to the logo.
        Spacer(Modifier.weight(1f))

        // Buttons show text glyphs rather than icon vectors and hold no state.
        IconButton(onClick = onSearch, modifier = Modifier.size(if (compact) 38.dp else 44.dp)) { Text("🔎") }
        IconButton(onClick = onFavorites, modifier = Modifier.size(if (compact) 38.dp else 44.dp)) { Text("♥") }
        IconButton(onClick = onSettings, modifier = Modifier.size(if (compact) 38.dp else 44.dp)) { Text("⚙") }
    }
}
