/*
 * Draws a rounded, dark, near-opaque box that stacks an orange bold heading, one white info line
 * and then one white line per event string, top-down and left-aligned.
 */
package com.example.cyravio.ui.catchup

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CatchUpDebugPanel(
    info: String,
    events: List<String>,
    modifier: Modifier = Modifier
) {
    // The caller's modifier is applied first, so its size or position settings take effect before
    // the background and the 12 dp inner padding are added.
    Column(
        modifier = modifier
            .background(Color(0xEE10151E), RoundedCornerShape(10.dp))
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text("CATCH-UP DEBUG", color = Color(0xFFFF9800), fontSize = 13.sp, fontWeight = FontWeight.Bold)
        Text(info, color = Color.White, fontSize = 11.sp)

        // An empty events list leaves only the heading and the info line.
        events.forEach { event ->
            Text(event, color = Color.White, fontSize = 11.sp)
        }
    }
}
