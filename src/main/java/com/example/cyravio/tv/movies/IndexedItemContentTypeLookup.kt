/*
 * Content-type lookup by index that yields null for every in-range index.
 */
package com.example.cyravio.tv.movies

class IndexedItemContentTypeLookup(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
