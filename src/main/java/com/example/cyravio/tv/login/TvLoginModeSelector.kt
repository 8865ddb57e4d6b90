/*
 * Draws a two-button toggle for choosing between the XTREAM and DEVICE login modes inside a
 * rounded, bordered translucent black bar. The selector keeps no state of its own: each button's
 * selected flag comes from mode, and a click only reports the chosen mode through onModeChange, so
 * the caller must pass the new mode back in. xtreamModifier is applied only to the first button.
 */
package com.example.cyravio.tv.login

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
 fun TvLoginModeSelector(
    mode: TvLoginMode,
    height: Dp,
    xtreamModifier : Modifier,
    onModeChange: (TvLoginMode) -> Unit
) {
    val shape = RoundedCornerShape(14.dp)

    // Clipping comes before the background so the fill follows the rounded corners. The padding
    // comes after the border, so the buttons sit 4dp inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .clip(shape)
            .background(
                color = Color.Black.copy(alpha = 0.72f)
            )
            .border(
                width = 1.dp,
                color = tvFieldBorder,
                shape = shape
            )
            .padding(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Both buttons get weight 1f, so they split the width left after the 4dp gap equally.
        // Weight is added on top of whatever the caller put in xtreamModifier.
        TvModeButton(
            text = "XTREAM CODES",
            selected = mode == TvLoginMode.XTREAM,
            modifier = xtreamModifier.weight(1f),
            onClick = {
                onModeChange(TvLoginMode.XTREAM)
            }
        )

        TvModeButton(
            text = "DEVICE LOGIN",
            selected = mode == TvLoginMode.DEVICE,
            modifier = Modifier.weight(1f),
            onClick = {
                onModeChange(TvLoginMode.DEVICE)
            }
        )
    }
}
