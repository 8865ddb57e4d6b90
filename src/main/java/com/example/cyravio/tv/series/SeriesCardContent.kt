/*
 * Renders one series card of a lazy grid by index; it is highlighted only while focus area 1 is
 * active and selectedSeries equals that index, with no offset, unlike the category chips.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import com.cyravio.core.domain.model.Series

internal class SeriesCardContent(
    private val items: List<Series>,
    private val focusArea: MutableIntState,
    private val selectedSeries: MutableIntState,
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val series = items[index]

        TvSeriesCard(
            series,
            focusArea.intValue == 1 && selectedSeries.intValue == index,
        )
    }
}
