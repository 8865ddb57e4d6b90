/*
 * Holds one track's display label and optional language; by default an item is unselected,
 * embedded, and has no reference or URL.
 */
package com.example.cyravio.tv.vod

internal data class TvTrackItem(
    val label: String,
    val language: String?,
    val selected: Boolean = false,
    val trackRef: TvTrackRef? = null,
    val source: TvTrackSource = TvTrackSource.EMBEDDED,
    val externalUrl: String? = null,
)
