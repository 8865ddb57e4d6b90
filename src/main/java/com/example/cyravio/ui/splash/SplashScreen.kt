package com.example.cyravio.ui.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.cyravio.R
import kotlinx.coroutines.delay

/** Full-screen splash: the background and the icon for a moment, then onFinished once. */
@Composable
fun SplashScreen(onFinished: () -> Unit) {
    val finish by rememberUpdatedState(onFinished)
    // Keyed on Unit, so the delay runs once and a new onFinished does not restart it.
    LaunchedEffect(Unit) {
        delay(1200L)
        finish()
    }
    Box(Modifier.fillMaxSize().background(colorResource(R.color.splash_black)), contentAlignment = Alignment.Center) {
        Image(painterResource(R.drawable.splash_background), null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        Image(painterResource(R.drawable.splash_icon), "Online TV", Modifier.size(160.dp), contentScale = ContentScale.Fit)
    }
}
