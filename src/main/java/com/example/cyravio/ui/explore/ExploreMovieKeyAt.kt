/*
 * Maps index i to key(items[i]), and i outside items throws.
 */
package com.example.cyravio.ui.explore

internal class ExploreMovieKeyAt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
