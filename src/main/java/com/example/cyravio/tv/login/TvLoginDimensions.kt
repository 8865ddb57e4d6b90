package com.example.cyravio.tv.login

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class TvLoginDimensions(
    val maxContentWidth: Dp,
    val verticalPadding: Dp,
    val buttonHeight: Dp
)

/**
 * Sizes for the TV login from the space the screen gets; a typical TV gives 960 x 540 dp.
 */
fun tvLoginDimensions(maxWidth: Dp, maxHeight: Dp): TvLoginDimensions {
    val compact = maxHeight < 500.dp
    return TvLoginDimensions(
        maxContentWidth = (maxWidth * 0.70f).coerceIn(420.dp, 720.dp),
        verticalPadding = if (compact) 8.dp else (maxHeight * 0.04f).coerceAtMost(32.dp),
        buttonHeight = if (compact) 40.dp else 48.dp
    )
}
