/*
 * Declares shared colors as Compose ARGB literals, each with alpha 0xFF, so all of them are fully
 * opaque.
 */
package com.example.cyravio.tv.series

import androidx.compose.ui.graphics.Color

val tvSeriesBackground = Color(0xFF090D12)
val tvSeriesCardBackground = Color(0xFF151B21)
val tvSeriesBlue = Color(0xFF29B6F6)
val tvSeriesMuted = Color(0xFF9BA3AC)
val tvSeriesBorder = Color(0xFF30363D)
val tvSeriesFocusedBackground = Color(0xFF102B3B)
