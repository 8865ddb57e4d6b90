/*
 * Adapts a grid span function that takes scope, index and item into the scope-and-index form. It
 * does this by fetching the item from the list.
 */
package com.example.cyravio.tv.movies

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class IndexedItemSpanLookup(
    private val span: (LazyGridItemSpanScope, Int, Any?) -> GridItemSpan,
    private val items: List<Any?>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(
        scope: LazyGridItemSpanScope,
        index: Int,
    ): GridItemSpan {
        // The item is read at call time, so an index past the end of the list throws.
        return span(
            scope,
            index,
            items[index],
        )
    }
}
