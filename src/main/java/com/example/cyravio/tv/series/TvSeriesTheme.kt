package com.example.cyravio.tv.series

import androidx.compose.ui.graphics.Color

/**
 * ARGB values with alpha FF, so every theme color is fully opaque.
 */
val TvSeriesBackground = Color(0xFF090D12)
val TvSeriesCardBackground = Color(0xFF151B21)
val TvSeriesBlue = Color(0xFF29B6F6)
val TvSeriesMuted = Color(0xFF9BA3AC)
val TvSeriesBorder = Color(0xFF30363D)
val TvSeriesFocusedBackground = Color(0xFF102B3B)
