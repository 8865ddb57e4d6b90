/*
 * A series as listed in a catalogue, with artwork, category and descriptive text; its seasons and
 * episodes are held in SeriesInfo.
 */
package com.cyravio.core.domain.model

data class Series(
    val id: Int,
    val name: String,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val categoryId: String? = null,
    val categoryName: String? = null,
    val plot: String? = null,
    val genre: String? = null,
    val releaseDate: String? = null,
    val rating: String? = null
)
