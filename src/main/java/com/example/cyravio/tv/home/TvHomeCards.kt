/*
 * Holds two home building blocks: a focusable category card and a non-focusable account row. The
 * card keeps its own focused flag, set by onFocusChanged, and that flag drives the scale, fill,
 * border, icon badge and icon tint together. OK goes through tvRemoteClickable to onClick. The
 * account row splits its width by weight between two TvHomeAccountField columns and the licence
 * label, with height and gaps from TvHomeDimensions.
 */
package com.example.cyravio.tv.home

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.tv.tvRemoteClickable

/**
 * Big D-pad card of the home row. The caller's modifier (size, focus requester) comes first, so
 * its focus requester points at this card's focus target.
 */
@Composable
fun TvHomeCategoryCard(
    modifier: Modifier,
    title: String,
    subtitle: String,
    icon: ImageVector,
    accentColor: Color,
    onClick: () -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(18.dp)
    // scale comes before clip, background and border, so the whole drawn card grows 4% while
    // focused: a 200 dp card draws at 208 dp. Scaling does not change the layout size, so
    // neighbours do not move and the card can draw over the gap.
    Column(
        modifier = modifier
            .scale(if (focused) 1.04f else 1f)
            .clip(shape)
            .background(if (focused) accentColor.copy(alpha = 0.28f) else Color.Black.copy(alpha = 0.62f))
            .border(if (focused) 3.dp else 1.dp, if (focused) accentColor else Color.White.copy(alpha = 0.10f), shape)
            .onFocusChanged { focused = it.isFocused }
            .tvRemoteClickable(onClick = onClick)
            .padding(18.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // In the icon badge, the accent fill goes from 22% to 90% opacity on focus, and the icon
        // flips from accent to white against the stronger fill.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(accentColor.copy(alpha = if (focused) 0.9f else 0.22f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(icon, contentDescription = null, modifier = Modifier.size(32.dp), tint = if (focused) Color.White else accentColor)
        }
        Spacer(modifier = Modifier.height(12.dp))
        Text(title, color = tvHomeTextWhite, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(modifier = Modifier.height(4.dp))
        // Long subtitles are cut to one line ending in an ellipsis.
        Text(
            subtitle,
            color = tvHomeTextWhite.copy(alpha = 0.72f),
            fontSize = 12.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

/**
 * Account line at the bottom of home: user, the date the subscription runs until and the licence.
 * It is information only and takes no focus.
 */
@Composable
fun TvHomeAccountCard(
    username: String,
    expiration: String,
    licenseLabel: String,
    dimensions: TvHomeDimensions
) {
    val shape = RoundedCornerShape(14.dp)
    // Weights share the width left after the 20 dp side padding and the two cardGap spacers. The
    // weights sum to 1 + 1 + 1.2 = 3.2, so each field gets 31.25% and the licence 37.5%; with 800
    // dp left that is 250, 250 and 300 dp.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(dimensions.accountCardHeight)
            .clip(shape)
            .background(Color.Black.copy(alpha = 0.62f))
            .border(1.dp, Color.White.copy(alpha = 0.10f), shape)
            .padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TvHomeAccountField("KORISNIK", username, Modifier.weight(1f))
        Spacer(modifier = Modifier.width(dimensions.cardGap))
        TvHomeAccountField("AKTIVAN DO", expiration, Modifier.weight(1f))
        Spacer(modifier = Modifier.width(dimensions.cardGap))
        Text(
            licenseLabel,
            modifier = Modifier.weight(1.2f),
            color = tvHomeOrange,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}

@Composable
private fun TvHomeAccountField(label: String, value: String, modifier: Modifier) {
    // A small label at 60% opacity sits above the bold value; the value is one line and ellipsized
    // within its weighted width.
    Column(modifier = modifier) {
        Text(label, color = tvHomeTextWhite.copy(alpha = 0.6f), fontSize = 10.sp, fontWeight = FontWeight.Bold)
        Text(
            value,
            color = tvHomeTextWhite,
            fontSize = 15.sp,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
