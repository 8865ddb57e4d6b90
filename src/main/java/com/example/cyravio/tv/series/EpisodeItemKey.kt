/*
 * Builds an index-only key by passing the index and its episode to the key function.
 */
package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.SeriesEpisode

class EpisodeItemKey(
    private val key: (Int, SeriesEpisode) -> Any,
    private val items: List<SeriesEpisode>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
