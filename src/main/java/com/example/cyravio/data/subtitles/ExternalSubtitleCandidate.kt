package com.example.cyravio.data.subtitles

/**
 * One subtitle offered by the external subtitle service, as ranked by SubtitleCandidateRanker.
 */
data class ExternalSubtitleCandidate(
    val id: String,
    val language: String,
    val label: String,
    val url: String,
    val trusted: Boolean = false,
    val machineTranslated: Boolean = false,
    val aiTranslated: Boolean = false,
    val rating: Double = 0.0,
    val downloads: Int = 0
) {
    val isUsable: Boolean get() = id.isNotBlank() && language.isNotBlank() && url.isNotBlank()
}
