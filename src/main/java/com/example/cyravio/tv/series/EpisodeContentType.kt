/*
 * Returns null as the content type for every episode index.
 */
package com.example.cyravio.tv.series

import com.cyravio.core.domain.model.SeriesEpisode

class EpisodeContentType(private val items: List<SeriesEpisode>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
