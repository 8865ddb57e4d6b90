/*
 * Maps index i to contentType(items[i]), which may be null, so i must be in range.
 */
package com.example.cyravio.ui.explore

internal class ExploreChannelTypeAt<T>(private val contentType: (T) -> Any?, private val items: List<T>) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
