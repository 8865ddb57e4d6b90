/*
 * One season's heading data: its number, name, episode count and optional cover and overview.
 */
package com.cyravio.core.domain.model

data class SeriesSeason(
    val seasonNumber: Int,
    val name: String,
    val episodeCount: Int,
    val coverUrl: String? = null,
    val overview: String? = null,
    val airDate: String? = null
)
