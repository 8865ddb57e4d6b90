/*
 * Draws the home screen's top bar: a fixed-height row with a logo and title on the left and four
 * text buttons pushed to the right edge. The bar holds no navigation logic; each button only calls
 * the callback the caller passed in. All four buttons are built by one private composable that
 * keeps its own focus flag and restyles itself when focus arrives or leaves. The bar height, logo
 * size and logo gap come from TvHomeDimensions, while the gaps between buttons are fixed at 10 dp.
 */
package com.example.cyravio.tv.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.cyravio.R
import com.example.cyravio.tv.tvRemoteClickable

@Composable
fun TvHomeTopBar(
    dimensions: TvHomeDimensions,
    onSearch: () -> Unit,
    onLibrary: () -> Unit,
    onSettings: () -> Unit,
    onLogout: () -> Unit
) {
    // The height is fixed by dimensions.topBarHeight, and every child is centred vertically within
    // it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensions.topBarHeight),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(R.drawable.online_tv_logo),
            contentDescription = "Online TV",
            modifier = Modifier.size(dimensions.logoSize),
            contentScale = ContentScale.Fit
        )
        Spacer(modifier = Modifier.width(dimensions.cardGap))
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = "ONLINE TV",
                color = tvHomeTextWhite,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
        // Pushes the navigation buttons to the right edge
        Spacer(modifier = Modifier.weight(1f))
        // Call order here sets left-to-right placement: search, library, settings, then logout.
        TvHomeNavButton("PRETRAGA", onClick = onSearch)
        Spacer(modifier = Modifier.width(10.dp))
        TvHomeNavButton("MOJA LISTA", onClick = onLibrary)
        Spacer(modifier = Modifier.width(10.dp))
        TvHomeSettingsButton(onClick = onSettings)
        Spacer(modifier = Modifier.width(10.dp))
        TvHomeLogoutButton(onClick = onLogout)
    }
}

@Composable
private fun TvHomeNavButton(label: String, onClick: () -> Unit) {
    // The flag survives recomposition through remember and starts false, so a button draws
    // unfocused until onFocusChanged reports focus.
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // Modifier order matters here. The clip comes before the background so the fill follows the
    // rounded shape, and the border reuses that shape. Padding comes last, so it insets only the
    // label and not the clickable pill. For example, a focused button gets an orange fill with a 3
    // dp solid white border, while an unfocused one gets a 1 dp white border at 10% alpha.
    Row(
        modifier = Modifier
            .height(44.dp)
            .clip(shape)
            .background(if (focused) tvHomeOrange else tvHomeButtonBackground)
            .border(
                if (focused) 3.dp else 1.dp,
                if (focused) Color.White else Color.White.copy(alpha = 0.10f),
                shape
            )
            .onFocusChanged { focused = it.isFocused }
            .tvRemoteClickable(onClick = onClick)
            .padding(horizontal = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            color = Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}

/**
 * This is public while TvHomeNavButton is private, so code outside this file can place a settings
 * button with the same styling.
 */
@Composable
fun TvHomeSettingsButton(onClick: () -> Unit) {
    TvHomeNavButton("PODEŠAVANJA", onClick = onClick)
}

/**
 * This is the logout counterpart to the settings wrapper: the same shared button with a fixed
 * label.
 */
@Composable
fun TvHomeLogoutButton(onClick: () -> Unit) {
    TvHomeNavButton("ODJAVA", onClick = onClick)
}
