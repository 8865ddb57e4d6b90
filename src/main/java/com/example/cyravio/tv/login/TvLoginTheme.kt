package com.example.cyravio.tv.login

import androidx.compose.ui.graphics.Color

val TvOrange = Color(0xFFFF6500)

val TvOrangeBright = Color(0xFFFF7800)

val TvBackgroundBlack = Color(0xFF050607)

/**
 * Alpha 0xE6 is about 90% opaque.
 */
val TvCardBlack = Color(0xE6080A0C)

val TvFieldBackground = Color(0xFF131924)

/**
 * White at alpha 0x14, about 8% opaque.
 */
val TvFieldBorder = Color(0x14FFFFFF)

val TvTextWhite = Color(0xFFFFFFFF)

val TvTextGray = Color(0xFFA5ADB7)

val TvButtonText = Color(0xFF120800)

val TvGreen = Color(0xFF36D66B)

val TvRed = Color(0xFFFF5A5A)
