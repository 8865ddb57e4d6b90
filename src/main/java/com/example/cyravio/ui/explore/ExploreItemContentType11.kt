/*
 * Maps index i to contentType(items[i]), which may be null, so i must be in range.
 */
package com.example.cyravio.ui.explore

internal class ExploreItemContentType11<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
