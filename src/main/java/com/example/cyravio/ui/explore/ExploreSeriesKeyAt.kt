/*
 * Gives the key of the item at index i, which must be in range.
 */
package com.example.cyravio.ui.explore

internal class ExploreSeriesKeyAt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
