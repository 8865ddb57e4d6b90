/*
 * Draws the phone home screen as a scrolling column over a darkened background image: a top bar, a
 * greeting, three full-width catalog buttons, an account card and a logout button. It holds no
 * state of its own; every button only calls the lambda the caller passes, and the account card
 * shows the username, expiry and licence strings as given.
 */
package com.example.cyravio.ui.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.R
import com.example.cyravio.ui.xtream.LiveTvButtonLabel
import com.example.cyravio.ui.xtream.LogoutButtonLabel

/**
 * Same value as tvHomeOrange; used for the live TV button and the account card heading.
 */
private val Orange = Color(0xFFFF6500)
private val Muted = Color(0xFFABB1BA)

/** Phone home: top bar (search, my list, settings), the three catalogs and the account card. */
@Composable
fun HomeScreen(
    username: String,
    activeUntil: String,
    licenseLabel: String,
    onLiveTv: () -> Unit,
    onMovies: () -> Unit,
    onSeries: () -> Unit,
    onSearch: () -> Unit,
    onContinue: () -> Unit,
    onSettings: () -> Unit,
    onLogout: () -> Unit,
) {
    // Layers stack in order: a near-black base, the cropped image filling the box, then a black
    // scrim at 42% alpha that darkens the image under the white text.
    Box(Modifier.fillMaxSize().background(Color(0xFF050607))) {
        Image(painterResource(R.drawable.premiumbackground), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.42f)))
        // verticalScroll comes before padding, so the padding sits inside the scrolled content and
        // scrolls with it; on short screens the whole column scrolls, account card and logout
        // included.
        Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The top bar's favourites action is wired to onContinue.
            HomeTopBar(compact = true, onSearch = onSearch, onFavorites = onContinue, onSettings = onSettings)
            Text("Dobro došli, $username", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
            // One modifier and one shape are shared by the three catalog buttons, so all three get
            // the same 64 dp height and 16 dp corners; the account card reuses the shape.
            val big = Modifier.fillMaxWidth().height(64.dp)
            val shape = RoundedCornerShape(16.dp)
            Button(onLiveTv, big, shape = shape, colors = ButtonDefaults.buttonColors(containerColor = Orange)) { LiveTvButtonLabel() }
            // 0xFFE02BA5 is the same pink as tvMoviesPink, the movies accent.
            Button(onMovies, big, shape = shape, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE02BA5))) { Text("FILMOVI") }
            Button(onSeries, big, shape = shape, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00A8E8))) { Text("SERIJE") }
            Column(
                Modifier.fillMaxWidth().background(Color(0xE6080A0C), shape).padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                Text("NALOG", color = Orange, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                Text(username, color = Color.White, fontWeight = FontWeight.SemiBold)
                // activeUntil is shown exactly as passed, with no formatting here.
                Text("Aktivan do: $activeUntil", color = Muted)
                Text(licenseLabel, color = Muted)
            }
            OutlinedButton(onLogout, Modifier.fillMaxWidth()) { LogoutButtonLabel() }
        }
    }
}
