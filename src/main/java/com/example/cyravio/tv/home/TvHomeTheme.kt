package com.example.cyravio.tv.home

import androidx.compose.ui.graphics.Color

val tvHomeBackground = Color(0xFF050607)

val tvHomeOrange = Color(0xFFFF6500)

val tvHomeTextWhite = Color(0xFFFFFFFF)

/**
 * Black at alpha 0x99, about 60% opaque, so the background shows through the top-bar buttons.
 */
val tvHomeButtonBackground = Color(0x99000000)
