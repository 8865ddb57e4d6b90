/*
 * Draws a full-screen TV details page for one Movie. Backdrop art sits under a dark horizontal
 * gradient, with a poster card and a text column of title, metadata, genre, plot and two buttons
 * on top. After a short delay, focus moves to the play button so the remote starts there, and
 * system back is routed to onBack. TvPlayButton is the rounded, focus-tinted button used for both
 * play and favorite. Both images load through one TvImageLoader, remembered per context.
 */
package com.example.cyravio.tv.movies

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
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
import com.example.cyravio.tv.images.TvImageLoader
import com.example.cyravio.tv.tvRemoteClickable
import com.cyravio.core.domain.model.Movie
import kotlinx.coroutines.delay

/**
 * isFavorite only chooses the favorite button's label; the label flips only when the caller
 * recomposes with a new value after onFavorite runs.
 */
@Composable
fun TvMovieDetailsScreen(
    movie: Movie,
    isFavorite: Boolean = false,
    onFavorite: () -> Unit = {},
    onPlay: () -> Unit,
    onBack: () -> Unit
) {
    // While this screen is composed, system back calls onBack instead of the default back
    // behaviour.
    BackHandler(onBack = onBack)

    // Remembered so the same requester survives recomposition; it is attached only to the play
    // button below.
    val focusRequester = remember { FocusRequester() }
    val context = LocalContext.current
    // Keyed on context, so the loader is fetched again only when the context changes; the backdrop
    // and the poster share it.
    val tvLoader = remember(context) { TvImageLoader.get(context) }

    // Give the screen a moment to lay out before moving focus to the play button
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once each time the screen enters composition and does not run
        // again when a different movie is passed in.
        delay(200)
        focusRequester.requestFocus()
    }

    // Children draw in declaration order: the art, then the gradient over it, then the content row
    // on top.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(tvMoviesBackground)
    ) {
        // A null or blank backdrop falls back to the poster; with neither, the bundled drawable shows.
        val detailsArt = movie.backdropUrl?.takeIf { it.isNotBlank() } ?: movie.posterUrl
        // Also true when the backdrop is blank and the poster is null or blank, so both missing
        // leads to the drawable.
        if (detailsArt.isNullOrBlank()) {
            Image(
                painter = painterResource(id = R.drawable.premiumbackground),
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
        } else {
            // With no placeholder, the plain background colour shows while loading. The error
            // painter matches the no-URL branch, so a failed load looks the same as missing art.
            AsyncImage(
                model = detailsArt,
                contentDescription = null,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize(),
                imageLoader = tvLoader,
                placeholder = null,
                error = painterResource(id = R.drawable.premiumbackground)
            )
        }

        // The gradient runs from black at 0.94 alpha on the left to 0.30 on the right. The side
        // with the poster and text is darkest, and the art shows through more to the right.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.horizontalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.94f),
                            Color.Black.copy(alpha = 0.72f),
                            Color.Black.copy(alpha = 0.30f)
                        )
                    )
                )
        )

        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 48.dp, vertical = 34.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A fixed 230 by 345 dp card, a 2:3 ratio. The clip comes before the background, so
            // the card colour and the poster both get rounded corners.
            Box(
                modifier = Modifier
                    .width(230.dp)
                    .height(345.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(tvMoviesCard),
                contentAlignment = Alignment.Center
            ) {
                // This checks posterUrl alone: a movie with only a backdrop shows that backdrop
                // full screen, but gets the movie icon in the card.
                if (movie.posterUrl.isNullOrBlank()) {
                    Icon(
                        imageVector = Icons.Filled.Movie,
                        contentDescription = null,
                        tint = tvMoviesPink,
                        modifier = Modifier.padding(70.dp)
                    )
                } else {
                    // This is the only image given a content description, the movie name.
                    AsyncImage(
                        model = movie.posterUrl,
                        contentDescription = movie.name,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                        imageLoader = tvLoader,
                        placeholder = null,
                        error = painterResource(id = R.drawable.premiumbackground)
                    )
                }
            }

            Spacer(Modifier.width(38.dp))

            // weight(1f) gives the column all the width left after the 230 dp card and the 38 dp
            // spacer.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Center
            ) {
                Text(
                    text = movie.name,
                    color = Color.White,
                    fontSize = 34.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )

                Spacer(Modifier.height(10.dp))

                // Null or blank parts are dropped before joining. For example, a release date of
                // 2019, a blank duration and a rating of 7.5 give "2019   •   ★ 7.5". If all three
                // are missing, the result is empty and no line is drawn.
                val metaLine = listOfNotNull(
                    movie.releaseDate?.takeIf { it.isNotBlank() },
                    movie.duration?.takeIf { it.isNotBlank() },
                    movie.rating?.takeIf { it.isNotBlank() }?.let { "★ $it" }
                ).joinToString("   •   ")
                if (metaLine.isNotBlank()) {
                    Text(
                        text = metaLine,
                        color = tvMoviesTextSecondary,
                        fontSize = 15.sp
                    )
                }

                // The spacer sits inside let, so the gap appears only when the genre is shown; the
                // plot block below works the same way.
                movie.genre?.takeIf { it.isNotBlank() }?.let { genre ->
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = genre,
                        color = tvMoviesPinkBright,
                        fontWeight = FontWeight.Bold
                    )
                }

                movie.plot?.takeIf { it.isNotBlank() }?.let { plot ->
                    Spacer(Modifier.height(18.dp))

                    Text(
                        text = plot,
                        color = Color.White.copy(alpha = 0.86f),
                        fontSize = 15.sp,
                        lineHeight = 21.sp,
                        maxLines = 7,
                        overflow = TextOverflow.Ellipsis
                    )
                }

                Spacer(Modifier.height(24.dp))

                // Only this button holds the focus requester; the favorite button below is reached
                // by moving focus down with the remote.
                TvPlayButton(
                    modifier = Modifier.focusRequester(focusRequester),
                    onClick = onPlay
                )

                Spacer(Modifier.height(10.dp))

                // The label uses a filled star when the movie is already a favorite and a hollow
                // one otherwise.
                TvPlayButton(
                    text = if (isFavorite) "★ UKLONI IZ OMILJENIH" else "☆ DODAJ U OMILJENE",
                    onClick = onFavorite
                )

                Spacer(Modifier.height(12.dp))
                Text(
                    "Audio i prevodi dostupni u streamu biraće se u TV playeru.",
                    color = tvMoviesTextSecondary,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * The caller's modifier comes first in the chain, so a passed focusRequester precedes the clip,
 * the background and the focus handling.
 */
@Composable
private fun TvPlayButton(
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
    text: String = "PUSTI FILM"
) {
    // Each button keeps its own focus flag; it only chooses between the two pink backgrounds.
    var focused by remember { mutableStateOf(false) }

    Row(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(if (focused) tvMoviesPinkBright else tvMoviesPink)
            .onFocusChanged { focused = it.isFocused }
            .tvRemoteClickable(onClick = onClick)
            .padding(horizontal = 24.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both buttons show this play icon, the favorite button included.
        Icon(
            imageVector = Icons.Filled.PlayArrow,
            contentDescription = null,
            tint = Color.White
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = text,
            color = Color.White,
            fontWeight = FontWeight.ExtraBold
        )
    }
}
