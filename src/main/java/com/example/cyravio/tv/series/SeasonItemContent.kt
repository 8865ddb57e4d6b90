/*
 * Draws one season chip as a rounded surface holding the season name. The chip shows as selected
 * when the season row (focus area 0) is active and the selected value equals this season's
 * seasonNumber.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyravio.core.domain.model.SeriesSeason

class SeasonItemContent(
    private val items: List<SeriesSeason>,
    private val focusAreaState: MutableIntState,
    private val selectedSeasonState: MutableIntState
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val season = items[index]
        // The comparison uses seasonNumber, not index, to match the key handler: with seasons
        // numbered 1, 2, 3 and a selected value of 2, the second chip is highlighted.
        val selected = focusAreaState.intValue == 0 && selectedSeasonState.intValue == season.seasonNumber
        // Selection changes the background, border width (2 dp versus 1 dp), border colour and
        // font weight together.
        Surface(
            shape = RoundedCornerShape(18.dp),
            color = if (selected) tvSeriesFocusedBackground else tvSeriesCardBackground,
            border = BorderStroke(
                if (selected) 2.dp else 1.dp,
                if (selected) tvSeriesBlue else Color(0xFF30363D)
            )
        ) {
            Text(
                text = season.name,
                modifier = Modifier.padding(horizontal = 18.dp, vertical = 9.dp),
                color = Color.White,
                fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}
