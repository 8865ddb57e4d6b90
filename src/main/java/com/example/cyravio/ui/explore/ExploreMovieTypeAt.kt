/*
 * Gives the content type of items[i], which may be null, and i must lie within items.
 */
package com.example.cyravio.ui.explore

internal class ExploreMovieTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
