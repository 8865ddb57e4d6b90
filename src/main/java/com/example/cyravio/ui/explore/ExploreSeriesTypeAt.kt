/*
 * Maps index i to contentType(items[i]), and an out-of-range i throws.
 */
package com.example.cyravio.ui.explore

internal class ExploreSeriesTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
