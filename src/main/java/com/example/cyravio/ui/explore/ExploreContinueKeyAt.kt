/*
 * Maps index i to key(items[i]), so i must lie within items.
 */
package com.example.cyravio.ui.explore

internal class ExploreContinueKeyAt<T>(private val key: (T) -> Any, private val items: List<T>) : (Int) -> Any {
    override fun invoke(i: Int) = key(items[i])
}
