/*
 * Draws one movie as a remote-clickable tile: a fixed-height poster box with the movie name below
 * it. A local focus flag, updated by the column's focus callback, drives the poster border's width
 * and colour and the title's weight. When the movie has a non-blank poster URL the poster is
 * loaded through a shared image loader with a bundled placeholder; otherwise a tinted movie icon
 * fills the box.
 */
package com.example.cyravio.tv.movies

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material3.Icon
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.cyravio.R
import com.example.cyravio.tv.tvRemoteClickable
import com.example.cyravio.tv.images.TvImageLoader
import com.cyravio.core.domain.model.Movie

@Composable
fun TvMovieCard(
    movie: Movie,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Starts false, so the first frame draws the unfocused look; only the onFocusChanged callback
    // below changes it.
    var isFocused by remember { mutableStateOf(false) }

    val context = LocalContext.current
    // Keyed on the context, so the loader is fetched again only when the context changes, not on
    // every recomposition.
    val imageLoader = remember(context) { TvImageLoader.get(context) }

    // The caller's modifier comes first, so its size and padding wrap the focus and click handling
    // added here.
    Column(
        modifier = modifier
            .onFocusChanged { isFocused = it.isFocused }
            .tvRemoteClickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The border is drawn after the clip with the same 12dp shape: 3dp bright pink when
        // focused, 1dp faint white otherwise.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(225.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(tvMoviesCard)
                .border(
                    width = if (isFocused) 3.dp else 1.dp,
                    color = if (isFocused) tvMoviesPinkBright else Color.White.copy(alpha = 0.1f),
                    shape = RoundedCornerShape(12.dp)
                ),
            contentAlignment = Alignment.Center
        ) {
            // A null, empty or whitespace-only URL such as "  " takes the icon branch, so no load
            // is attempted for it.
            if (!movie.posterUrl.isNullOrBlank()) {
                val placeholderRes = R.drawable.premiumbackground
                // Uses the same 225dp height and 12dp clip as the box so the cropped poster fills
                // it with matching corners.
                AsyncImage(
                    model = movie.posterUrl,
                    contentDescription = movie.name,
                    imageLoader = imageLoader,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(225.dp)
                        .clip(RoundedCornerShape(12.dp)),
                    placeholder = painterResource(placeholderRes),
                    contentScale = ContentScale.Crop
                )
            } else {
                // The 42dp padding keeps the icon clear of the box edges.
                Icon(
                    imageVector = Icons.Default.Movie,
                    contentDescription = null,
                    modifier = Modifier.padding(42.dp),
                    tint = tvMoviesPink
                )
            }
        }

        Spacer(modifier = Modifier.height(7.dp))

        // Two lines with an ellipsis keep long names from changing the card's height.
        Text(
            text = movie.name,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = if (isFocused) FontWeight.Bold else FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )
    }
}
