/*
 * Gives series episodes an ascending episode-number order for any sorting call that takes a
 * Comparator.
 */
package com.example.cyravio

import com.cyravio.core.domain.model.SeriesEpisode

import java.util.Comparator

/** Orders episodes by their episode number. */
class SeriesEpisodeComparator : Comparator<SeriesEpisode> {
    override fun compare(a: SeriesEpisode, b: SeriesEpisode): Int =
        compareValues(a.episodeNumber, b.episodeNumber)
}
