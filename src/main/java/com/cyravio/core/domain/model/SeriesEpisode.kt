/*
 * One playable episode, identified by season and episode number, with its container extension,
 * stream URL and audio and subtitle tracks.
 */
package com.cyravio.core.domain.model

data class SeriesEpisode(
    val id: Int,
    val seasonNumber: Int,
    val episodeNumber: Int,
    val title: String,
    val plot: String? = null,
    val imageUrl: String? = null,
    val duration: String? = null,
    val releaseDate: String? = null,
    val rating: String? = null,
    val containerExtension: String,
    val streamUrl: String,
    val audioTracks: List<VodTrack> = emptyList(),
    val subtitleTracks: List<VodTrack> = emptyList()
)
