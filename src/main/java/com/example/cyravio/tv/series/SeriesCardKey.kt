/*
 * Builds a grid item key by passing each index and its series to the supplied function.
 */
package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.Series

internal class SeriesCardKey(
    private val key: (Int, Series) -> Any,
    private val items: List<Series>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
