/*
 * Builds an index-only key by passing the index and its season to the key function.
 */
package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.SeriesSeason

class SeasonItemKey(
    private val key: (Int, SeriesSeason) -> Any,
    private val items: List<SeriesSeason>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
