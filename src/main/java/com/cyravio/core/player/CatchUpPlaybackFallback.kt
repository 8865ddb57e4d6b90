package com.cyravio.core.player

/**
 * The URLs a catch-up programme is tried with, in order: the primary URL, the caller's alternatives
 * (e.g. the local-time start), then each of them in the other Xtream timeshift form (with or without
 * the ".ts" extension on the stream id).
 */
object CatchUpPlaybackFallback {

    fun candidates(primaryUrl: String, alternatives: List<String>): List<String> {
        val urls = (listOf(primaryUrl) + alternatives).map { it.trim() }.filter { it.isNotEmpty() }
        return (urls + urls.mapNotNull { alternative(it) }).distinct()
    }

    /**
     * The same timeshift URL in the other form: "/timeshift/u/p/duration/start/id" and ".../id.ts".
     * Null for a URL that is not a timeshift URL.
     */
    fun alternative(url: String): String? {
        val trimmed = url.trim()
        val path = trimmed.substringBefore('?')
        if (!path.contains("/timeshift/", ignoreCase = true)) return null
        val query = trimmed.removePrefix(path)
        val last = path.substringAfterLast('/')
        if (last.isEmpty()) return null
        val newLast = if (last.contains('.')) last.substringBeforeLast('.') else "$last.ts"
        return path.substringBeforeLast('/') + "/" + newLast + query
    }
}
