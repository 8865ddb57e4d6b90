/*
 * A VOD movie with its display metadata, its stream URL and any audio or subtitle tracks.
 */
package com.cyravio.core.domain.model

data class Movie(
    val id: Int,
    val name: String,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val categoryId: String? = null,
    val plot: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val rating: String? = null,
    val duration: String? = null,
    val durationSeconds: Int? = null,
    val streamUrl: String,
    val audioTracks: List<VodTrack> = emptyList(),
    val subtitleTracks: List<VodTrack> = emptyList(),
    val tmdbId: Int? = null
) {
    /**
     * The first four characters of releaseDate when they are all digits: "2021-05-03" gives
     * "2021", while "May 2021" gives null.
     */
    val year: String?
        get() = releaseDate?.take(4)?.takeIf { it.length == 4 && it.all(Char::isDigit) }
}
