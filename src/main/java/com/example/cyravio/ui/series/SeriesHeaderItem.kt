/*
 * Wraps the shared SeriesHeader composable as a lazy-list entry: invoke passes the stored series
 * and info straight through, drawing the same header on every call.
 */
package com.example.cyravio.ui.series

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.SeriesInfo

/** Lazy list item that shows the series header. */
internal class SeriesHeaderItem(
    private val series: Series,
    private val info: SeriesInfo,
    ) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        SeriesHeader(series, info)
    }
}
