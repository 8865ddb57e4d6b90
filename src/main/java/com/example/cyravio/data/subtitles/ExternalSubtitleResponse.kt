/*
 * Decodes a list of subtitle tracks; a missing tracks key yields an empty list.
 */
package com.example.cyravio.data.subtitles

import kotlinx.serialization.Serializable

@Serializable data class ExternalSubtitleResponse(val tracks: List<ExternalSubtitleTrack> = emptyList())
