/*
 * Draws the phone details page of one movie as a single scrolling column: a 220 dp backdrop header
 * with a back button, a poster beside the title and metadata, then play and favourite buttons and
 * the plot. It keeps no state; favourite status comes in as isFavorite and each action only calls
 * the given lambda, so the caller must pass a new isFavorite after onToggleFavorite for the label
 * to change. Blank or null text fields are left out rather than drawn empty.
 */
package com.example.cyravio.ui.movies

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.cyravio.core.domain.model.Movie
import com.example.cyravio.R

/** Phone movie details: backdrop, poster, name, meta line, genre and plot, play and favourite. */
@Composable
fun MovieDetailsScreen(movie: Movie, isFavorite: Boolean, onToggleFavorite: () -> Unit, onPlay: () -> Unit, onBack: () -> Unit) {
    // System back and the header arrow both call onBack.
    BackHandler(onBack = onBack)
    // One local drawable serves as placeholder, error and null-URL image for the header, and as
    // error and null-URL image for the poster, so neither box stays empty when a URL is missing or
    // fails.
    val fallback = painterResource(R.drawable.premiumbackground)
    Column(Modifier.fillMaxSize().background(Color(0xFF090D12)).verticalScroll(rememberScrollState())) {
        Box(Modifier.fillMaxWidth().height(220.dp)) {
            // The header prefers a non-blank backdropUrl and otherwise uses posterUrl; a null
            // poster then shows the fallback drawable.
            AsyncImage(movie.backdropUrl?.takeIf { it.isNotBlank() } ?: movie.posterUrl, null, Modifier.fillMaxSize(), placeholder = fallback, error = fallback, fallback = fallback, contentScale = ContentScale.Crop)
            // Gradient from 30% black to the page colour 0xFF090D12, so the header blends into the
            // background below it.
            Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = .3f), Color(0xFF090D12)))))
            IconButton(onClick = onBack, modifier = Modifier.padding(8.dp)) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Nazad", tint = Color.White) }
        }
        Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.Top) {
            // No placeholder is given here, so the poster box stays empty while loading; 110 by
            // 165 dp keeps a 2:3 shape.
            AsyncImage(movie.posterUrl, movie.name, Modifier.width(110.dp).height(165.dp).clip(RoundedCornerShape(12.dp)), error = fallback, fallback = fallback, contentScale = ContentScale.Crop)
            Spacer(Modifier.width(14.dp))
            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(movie.name, color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                // Blank fields are dropped, so separators never surround a gap.
                val meta = listOfNotNull(
                    movie.releaseDate?.takeIf { it.isNotBlank() },
                    movie.duration?.takeIf { it.isNotBlank() },
                    movie.rating?.takeIf { it.isNotBlank() }?.let { "★ $it" },
                ).joinToString("  •  ")
                // Example: releaseDate "2020", blank duration and rating "7.1" give "2020  •  ★
                // 7.1"; with all three blank or null the line is skipped.
                if (meta.isNotBlank()) Text(meta, color = Color(0xFFABB1BA), fontSize = 13.sp)
                movie.genre?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color(0xFFFF4FC3), fontWeight = FontWeight.Bold) }
            }
        }
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Button(onClick = onPlay, modifier = Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE02BA5))) {
                Icon(Icons.Filled.PlayArrow, null, Modifier.size(20.dp))
                Spacer(Modifier.width(6.dp))
                Text("PUSTI FILM", fontWeight = FontWeight.ExtraBold)
            }
            OutlinedButton(onClick = onToggleFavorite, modifier = Modifier.fillMaxWidth()) {
                // Only the label reflects isFavorite; the button always calls onToggleFavorite.
                Text(if (isFavorite) "★ UKLONI IZ OMILJENIH" else "☆ DODAJ U OMILJENE", color = Color.White)
            }
            // The plot goes last, below the buttons, and only when non-blank.
            movie.plot?.takeIf { it.isNotBlank() }?.let { Text(it, color = Color.White.copy(alpha = .86f), fontSize = 15.sp, lineHeight = 21.sp) }
        }
    }
}
