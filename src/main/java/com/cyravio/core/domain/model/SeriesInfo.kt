/*
 * Series details: the list of seasons, plus episodes grouped in a map under Int keys.
 */
package com.cyravio.core.domain.model

data class SeriesInfo(
    val seriesId: Int?,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val seasons: List<SeriesSeason>,
    val episodes: Map<Int, List<SeriesEpisode>>,
    val tmdbId: Int? = null
)
