/*
 * Adapts an (index, item) key function into an index-only key lookup.
 */
package com.example.cyravio.tv.vod

internal class TvTrackKeyFunction(
    private val key: (Int, TvTrackItem) -> Any,
    private val items: List<TvTrackItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
