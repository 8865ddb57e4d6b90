/*
 * Adapts a span function that takes the series itself to the index-based span callback of a lazy
 * grid, looking the series up in items before delegating.
 */
package com.example.cyravio.tv.series

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.cyravio.core.domain.model.Series

internal class SeriesCardSpan(
    private val span: (LazyGridItemSpanScope, Int, Series) -> GridItemSpan,
    private val items: List<Series>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, index, items[index])
}
