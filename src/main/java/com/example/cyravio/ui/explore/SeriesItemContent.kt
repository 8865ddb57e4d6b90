/*
 * Draws the series at an index as an ExploreRow with a fixed subtitle; clicks go to onSeries
 * through ExploreSeriesClick.
 */
package com.example.cyravio.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyravio.core.domain.model.Series

// Lazy list row for one series.
class SeriesItemContent(
    private val items: List<Series>,
    private val isTv: Boolean,
    private val onSeries: (Series) -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {

        // The index must lie within items or this throws; scope goes unused.
        val item = items[index]

        ExploreRow(
            title = item.name,
            subtitle = "Serija",
            isTv = isTv,
            onClick = ExploreSeriesClick(onSeries, item),
        )
    }
}
