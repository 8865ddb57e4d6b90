/*
 * Holds a reusable button content: a white refresh icon, an 8 dp gap, then bold white text. It is
 * typed as a RowScope extension so it can be passed directly as a Material button's content slot.
 */
package com.example.cyravio.ui.login

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Button content for the activation check on the Xtream login screen.
 */
object LoginButtonLabels {
    object XtreamLoginScreen {
        /**
         * With a null content description, screen readers announce only the text label. Because
         * this is a val, every caller shares the same lambda instance.
         */
        val checkActivation: @Composable RowScope.() -> Unit = {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = null,
                tint = Color.White
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = "PROVERI AKTIVACIJU",
                color = Color.White,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}
