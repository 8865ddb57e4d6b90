/*
 * Filters, normalizes and orders external subtitle candidates for seven supported languages. rank
 * keeps usable candidates, maps language codes to two-letter form, drops unsupported languages and
 * sorts by quality. bestPerLanguage and forDisplay both build on rank. displayName turns a code
 * into a readable label.
 */
package com.example.cyravio.data.subtitles

object SubtitleCandidateRanker {
    /**
     * This order sets the output order of bestPerLanguage and forDisplay.
     */
    private val supported = listOf("sr", "hr", "bs", "en", "fr", "sl", "de")

    fun rank(candidates: List<ExternalSubtitleCandidate>): List<ExternalSubtitleCandidate> =
        candidates.filter { it.isUsable }
            .map { it.copy(language = normalizeLanguage(it.language)) }
            .filter { it.language in supported }
            .sortedWith(
                compareByDescending<ExternalSubtitleCandidate> { it.trusted }
                    .thenBy { it.machineTranslated }
                    .thenBy { it.aiTranslated }
                    .thenByDescending { it.rating }
                    .thenByDescending { it.downloads }
                    .thenBy { it.id }
            )

    /**
     * distinctBy keeps the first, top-ranked candidate for each language.
     */
    fun bestPerLanguage(candidates: List<ExternalSubtitleCandidate>): List<ExternalSubtitleCandidate> =
        rank(candidates)
            .distinctBy { it.language }
            .sortedBy { supportedOrder(it.language) }

    fun forDisplay(
        candidates: List<ExternalSubtitleCandidate>,
        maxPerLanguage: Int = 3
    ): List<ExternalSubtitleCandidate> {
        val ranked = rank(candidates)
        // A zero or negative maxPerLanguage still allows one per language. Languages with no
        // candidates add nothing.
        return supported.flatMap { language ->
            ranked.filter { it.language == language }.take(maxPerLanguage.coerceAtLeast(1))
        }
    }

    /**
     * Underscores become hyphens, so "HBS_SRP" maps to "sr". Unknown codes come back trimmed and
     * lowercased.
     */
    fun normalizeLanguage(language: String): String = when (language.trim().lowercase().replace('_', '-')) {
        "hr", "scr", "hrv", "hbs-hrv" -> "hr"
        "sr", "scc", "srp", "hbs-srp" -> "sr"
        "bs", "bos", "hbs-bos" -> "bs"
        "en", "eng" -> "en"
        "fr", "fre", "fra" -> "fr"
        "sl", "slv", "slo" -> "sl"
        "de", "ger", "deu" -> "de"
        else -> language.trim().lowercase()
    }

    /**
     * Unknown codes return the raw input without trimming. Null or blank input gives the fallback
     * label.
     */
    fun displayName(language: String?): String = when (normalizeLanguage(language.orEmpty())) {
        "hr" -> "Hrvatski"
        "sr" -> "Srpski"
        "bs" -> "Bosanski"
        "en" -> "Engleski"
        "fr" -> "Francuski"
        "sl" -> "Slovenački"
        "de" -> "Nemački"
        else -> language.orEmpty().ifBlank { "Nepoznat jezik" }
    }

    private fun supportedOrder(language: String): Int = supported.indexOf(language)
}
