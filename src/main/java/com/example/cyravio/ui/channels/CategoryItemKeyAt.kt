/*
 * Turns a per-item key function into a lookup by list index.
 */
package com.example.cyravio.ui.channels

internal class CategoryItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
