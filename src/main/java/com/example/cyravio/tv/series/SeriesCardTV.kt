/*
 * Draws the series screen's category pills and poster cards from plain flags. Neither takes focus,
 * so the caller decides on each frame which item is selected and which carries the moving
 * highlight. Focused styling wins over selected styling in every colour and weight choice. The two
 * internal wrappers at the end pass one flag as both, so through them an item is either fully
 * highlighted or plain. Posters load through the TV image loader, and the series initial is drawn
 * where there is no poster.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.cyravio.core.domain.model.Series
import com.example.cyravio.tv.images.TvImageLoader

/**
 * A category pill of the series screen. It takes no focus itself: the screen's key handler moves
 * the highlight, blue while the row is driven, bold for the chosen category.
 */
@Composable
fun CategoryPill(name: String, selected: Boolean, focused: Boolean) {
    // Colour order matters: a pill that is both focused and selected shows the blue fill, and only
    // a pill that is selected but not focused gets the focused-background colour.
    Surface(
        shape = RoundedCornerShape(18.dp),
        color = when {
            focused -> tvSeriesBlue
            selected -> tvSeriesFocusedBackground
            else -> tvSeriesCardBackground
        },
        border = BorderStroke(1.dp, if (selected || focused) tvSeriesBlue else tvSeriesBorder),
    ) {
        // The text is black on the blue fill when focused, white when only selected, and muted
        // otherwise.
        Text(
            text = name,
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 9.dp),
            color = if (focused) Color.Black else if (selected) Color.White else tvSeriesMuted,
            fontWeight = if (selected || focused) FontWeight.Bold else FontWeight.Normal,
            maxLines = 1,
        )
    }
}

/** A series poster with its name; the focused card gets the thick blue frame. */
@Composable
fun SeriesCardTV(series: Series, selected: Boolean, focused: Boolean) {
    val context = LocalContext.current
    // Keyed on context so the loader lookup runs once per context rather than on every
    // recomposition.
    val imageLoader = remember(context) { TvImageLoader.get(context) }
    Column {
        // The border is drawn inside the fixed 225 dp box, so focus changes only the frame, from 1
        // dp to 3 dp, and not the card's size.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(225.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(tvSeriesCardBackground)
                .border(
                    width = if (focused) 3.dp else 1.dp,
                    color = if (focused) tvSeriesBlue else if (selected) tvSeriesMuted else tvSeriesBorder,
                    shape = RoundedCornerShape(12.dp),
                ),
            contentAlignment = Alignment.Center,
        ) {
            // Null and blank poster URLs both fall back to the initial letter.
            if (!series.posterUrl.isNullOrBlank()) {
                AsyncImage(
                    model = series.posterUrl,
                    contentDescription = series.name,
                    imageLoader = imageLoader,
                    modifier = Modifier.fillMaxSize().clip(RoundedCornerShape(12.dp)),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // Shows the first character uppercased; an empty name leaves the box blank.
                Text(series.name.take(1).uppercase(), color = tvSeriesMuted, fontSize = 40.sp, fontWeight = FontWeight.Bold)
            }
        }
        Spacer(Modifier.height(7.dp))
        // Names longer than two lines end in an ellipsis, and bold marks the focused card.
        Text(
            text = series.name,
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = if (focused) FontWeight.Bold else FontWeight.Medium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// The item pieces' names for the same pill and card; their "selected" is the driven highlight.
@Composable
internal fun TvSeriesCategoryChip(name: String, selected: Boolean) = CategoryPill(name, selected, selected)

/**
 * With both flags equal, this wrapper never reaches the muted border for a card that is selected
 * but not focused.
 */
@Composable
internal fun TvSeriesCard(series: Series, selected: Boolean) = SeriesCardTV(series, selected, selected)
