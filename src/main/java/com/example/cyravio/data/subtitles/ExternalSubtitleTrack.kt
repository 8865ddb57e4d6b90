/*
 * Models one external subtitle track decoded with kotlinx.serialization.
 */
package com.example.cyravio.data.subtitles

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class ExternalSubtitleTrack(
    val id: String,
    val language: String,
    val label: String,
    val url: String,
    val trusted: Boolean = false,
    @SerialName("machine_translated") val machineTranslated: Boolean = false,
    @SerialName("ai_translated") val aiTranslated: Boolean = false,
    val rating: Double = 0.0,
    val downloads: Int = 0
)
