/*
 * Draws the player's channel panel: a rounded, bordered row with the channel logo on the left and
 * a column of text on the right. The text shows the channel name, its category or a fallback
 * label, and a position line. The position line reads "Kanal x / y" only when the caller passes a
 * positive index and a positive total. Colours come from the shared player palette values.
 */
package com.example.cyravio.tv.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.cyravio.core.domain.model.Channel

@Composable
fun TvPlayerChannelInfo(
    channel: Channel,
    currentIndex: Int,
    totalChannels: Int,
    modifier: Modifier = Modifier,
) {
    // The fill and the 1 dp border use the same 18 dp rounded shape, so the outline follows the
    // panel's corners. Padding is applied after both, so it insets the content rather than the
    // background.
    Row(
        modifier = modifier
            .background(
                color = TvPlayerPanel,
                shape = RoundedCornerShape(18.dp),
            )
            .border(
                width = 1.dp,
                color = TvPlayerBorder,
                shape = RoundedCornerShape(18.dp),
            )
            .padding(horizontal = 18.dp, vertical = 16.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TvPlayerChannelLogo(channel.logoUrl)

        // A fixed 16 dp gap separates the logo from the text column.
        Spacer(modifier = Modifier.width(16.dp))

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The name is kept to one line and cut with an ellipsis, so a long name never pushes
            // the panel taller.
            Text(
                text = channel.name,
                color = TvPlayerWhite,
                fontSize = 22.sp,
                fontWeight = FontWeight.ExtraBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            // A null category falls back to "Live TV", so this line is never empty.
            Text(
                text = channel.categoryName ?: "Live TV",
                color = TvPlayerGray,
                fontSize = 13.sp,
                fontWeight = FontWeight.Medium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )

            // Both values must be above zero for the count to show. For example, 3 and 40 give
            // "Kanal 3 / 40", while 0 and 40 give "Live TV". This line sets no line limit, unlike
            // the two above.
            Text(
                text = if (currentIndex > 0 && totalChannels > 0) {
                    "Kanal $currentIndex / $totalChannels"
                } else {
                    "Live TV"
                },
                color = TvPlayerOrangeBright,
                fontSize = 12.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}
