/*
 * Colour constants of the live list, shared by the category rows, the logo tile and the preview
 * panel.
 */
package com.example.cyravio.tv.channels

import androidx.compose.ui.graphics.Color

val tvChannelBackground = Color(0xFF030506)

val tvChannelPanel = Color(0xE614171A)

val tvChannelBorder = Color(0xFF292D30)

val tvChannelOrange = Color(0xFFFF6500)

val tvChannelOrangeBright = Color(0xFFFF7A00)

val tvChannelWhite = Color(0xFFF5F5F5)

val tvChannelGray = Color(0xFF9A9A9A)
