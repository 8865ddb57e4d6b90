/*
 * Turns a list index into that item's key, so i must be within items.
 */
package com.example.cyravio.ui.explore

internal class ExploreChannelKeyAt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
