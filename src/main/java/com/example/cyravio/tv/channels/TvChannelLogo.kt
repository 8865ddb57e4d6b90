/*
 * Draws a 44 dp rounded tile with the channel logo at 40 dp, loaded by AsyncImage through
 * TvImageLoader.get. It falls back to a 22 dp TV icon when there is no usable URL or the load has
 * failed. A failure flag, keyed on the cleaned URL, switches between the two branches, while
 * focused changes only the border and icon colours.
 */
package com.example.cyravio.tv.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter
import com.example.cyravio.tv.images.TvImageLoader

/**
 * Channel logo tile of a row; a missing or failing logo shows the TV icon instead.
 */
@Composable
fun TvChannelLogo(logoUrl: String?, focused: Boolean) {
    val context = LocalContext.current
    // Trimmed and blank-checked, so null, empty or whitespace-only URLs go straight to the icon
    // without a request. The trimmed value also keys the failure flag, so " x " and "x" count as
    // one URL.
    val url = logoUrl?.trim()?.takeIf { it.isNotBlank() }
    // Reset per URL, so a new logo gets a fresh attempt.
    var failed by remember(url) { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .size(44.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(tvChannelBackground)
            .border(1.dp, if (focused) tvChannelOrangeBright else tvChannelBorder, RoundedCornerShape(10.dp)),
        contentAlignment = Alignment.Center
    ) {
        // While loading and after success the image branch stays. Only an Error state sets failed,
        // which swaps in the icon until url changes and remember(url) creates a new flag.
        if (url != null && !failed) {
            AsyncImage(
                model = url,
                contentDescription = null,
                imageLoader = TvImageLoader.get(context),
                modifier = Modifier.size(40.dp),
                contentScale = ContentScale.Fit,
                onState = { if (it is AsyncImagePainter.State.Error) failed = true }
            )
        } else {
            Icon(Icons.Default.Tv, contentDescription = null, modifier = Modifier.size(22.dp), tint = if (focused) tvChannelOrangeBright else tvChannelGray)
        }
    }
}
