/*
 * Locates a track by group index and index within that group, plus an optional format id.
 */
package com.example.cyravio.tv.vod

internal data class TvTrackRef(
    val groupIndex: Int,
    val trackIndex: Int,
    val formatId: String? = null,
)
