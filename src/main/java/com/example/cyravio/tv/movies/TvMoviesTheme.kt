package com.example.cyravio.tv.movies

import androidx.compose.ui.graphics.Color

// Movie screens on TV; the pink is the FILMOVI accent of the TV home card.
val tvMoviesBackground = Color(0xFF0C0A10)
val tvMoviesCard = Color(0xFF1A1620)
val tvMoviesPink = Color(0xFFE02BA5)
val tvMoviesPinkBright = Color(0xFFFF5CC8)
val tvMoviesTextSecondary = Color(0xFFA8A1B0)
