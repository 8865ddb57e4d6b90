/*
 * Holds the shared login color palette as ARGB values; tvCardBlack and tvFieldBorder have an alpha
 * below FF, so they are translucent.
 */
package com.example.cyravio.tv.login

import androidx.compose.ui.graphics.Color

val tvOrange = Color(0xFFFF6500)

val tvOrangeBright = Color(0xFFFF7800)

val tvBackgroundBlack = Color(0xFF050607)

val tvCardBlack = Color(0xE6080A0C)

val tvFieldBackground = Color(0xFF131924)

val tvFieldBorder = Color(0x14FFFFFF)

val tvTextWhite = Color(0xFFFFFFFF)

val tvTextGray = Color(0xFFA5ADB7)

val tvButtonText = Color(0xFF120800)

val tvGreen = Color(0xFF36D66B)

val tvRed = Color(0xFFFF5A5A)
