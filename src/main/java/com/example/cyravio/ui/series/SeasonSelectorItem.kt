/*
 * Builds one lazy-list entry for picking a season: a bold heading, then either a grey message when
 * the series info lists no seasons or a horizontally scrolling row with one chip per season. A
 * chip shows as selected when its season number equals selectedSeason, and tapping it passes that
 * number to onSeasonSelected. selectedSeason is fixed for the object's life, so a changed
 * selection only appears once the caller builds a new item with the new value.
 */
package com.example.cyravio.ui.series

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyravio.core.domain.model.SeriesInfo

/** Lazy list item with the season title and a horizontal row of season chips. */
internal class SeasonSelectorItem(
    private val info: SeriesInfo,
    private val selectedSeason: Int,
    private val onSeasonSelected: Function1<Int, Unit>,
    ) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        Spacer(Modifier.height(16.dp))
        Text(
            text = "SEZONE",
            modifier = Modifier.padding(horizontal = 14.dp),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
            )
        Spacer(Modifier.height(8.dp))
        // With no seasons, a message takes the row's place instead of an empty strip.
        if (info.seasons.isEmpty()) {
            Text(
                text = "Nema dostupnih sezona.",
                modifier = Modifier.padding(horizontal = 14.dp),
                color = Color(0xFF9BA3AC)
                )
        } else {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                // Compose needs item keys unique within the row, so two seasons sharing a number
                // would make it fail; the keys also keep each chip tied to its season when the
                // list changes.
                items(info.seasons, key = { it.seasonNumber }) { season ->
                    SeasonChip(
                        season,
                        selectedSeason == season.seasonNumber,
                        { onSeasonSelected.invoke(season.seasonNumber) }
                        )
                }
            }
        }
    }
}
