/*
 * Collects audio or subtitle tracks from any JSON tree, whatever key names and nesting the panel
 * uses. extractTracksFromElement first reads a fixed list of known keys on the root, then walks
 * the whole tree and matches keys by substring. Both passes feed collectTrackElement, which turns
 * arrays, objects and primitives into VodTrack entries. The passes often reach the same nodes, so
 * distinctTracks removes exact duplicates and empty entries at the end.
 */
package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.VodTrack
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Audio and subtitle tracks anywhere in a get_vod_info answer or a get_series_info episode. */
internal object XtreamTrackParser {
    fun extractTracksFromElement(root: JsonElement, subtitle: Boolean): List<VodTrack> {
        val collected = mutableListOf<VodTrack>()
        val keys = if (subtitle) {
            listOf("subtitle", "subtitles", "subtitle_tracks", "subtitleTracks", "sub_track", "sub_tracks", "subtitle_languages", "sub_languages", "subtitles_data")
        } else {
            listOf("audio", "audios", "audio_tracks", "audioTracks", "audio_languages", "audioLanguages", "audio_data")
        }
        keys.forEach { key ->
            (root as? JsonObject)?.get(key)?.let { collectTrackElement(it, subtitle, collected) }
        }
        // The walk visits the root keys read above a second time; distinctTracks collapses the
        // duplicates and keeps the order in which tracks first appeared.
        walkJsonForTracks(root, subtitle, collected)
        return distinctTracks(collected)
    }

    private fun walkJsonForTracks(element: JsonElement, subtitle: Boolean, result: MutableList<VodTrack>) {
        when (element) {
            is JsonObject -> {
                element.forEach { (rawKey, value) ->
                    val key = rawKey.lowercase().replace("_", "").replace("-", "")
                    if (subtitle) {
                        if (key.contains("subtitle") || key == "sub" || key.contains("subtrack")) {
                            collectTrackElement(value, subtitle, result)
                        }
                    } else {
                        // Keys such as "audio_duration" are skipped so that a numeric duration is
                        // not read as a language.
                        if (key.contains("audio") && !key.contains("duration")) {
                            collectTrackElement(value, subtitle, result)
                        }
                    }
                    // Recursion also goes below keys that matched, so nested track objects can be
                    // added twice and depend on deduplication.
                    if (value is JsonObject || value is JsonArray) {
                        walkJsonForTracks(value, subtitle, result)
                    }
                }
            }
            is JsonArray -> element.forEach { walkJsonForTracks(it, subtitle, result) }
            else -> Unit
        }
    }

    private fun collectTrackElement(element: JsonElement, subtitle: Boolean, result: MutableList<VodTrack>) {
        when (element) {
            is JsonArray -> element.forEach { collectTrackElement(it, subtitle, result) }
            is JsonObject -> {
                val url = XtreamJsonUtils.firstString(
                    element,
                    listOf("url", "subtitle_url", "subtitleUrl", "src", "source", "file", "path", "href")
                )
                val langCode = XtreamJsonUtils.firstString(
                    element,
                    listOf("language", "lang", "language_code", "languageCode", "iso", "locale", "lang_code")
                )
                val name = XtreamJsonUtils.firstString(
                    element,
                    listOf("name", "title", "label", "display_name", "displayName")
                )

                // An object with none of the three known fields adds no track of its own, though
                // its URL-valued fields below still can.
                if (url != null || langCode != null || name != null) {
                    result.add(
                        VodTrack(
                            language = langCode,
                            name = name,
                            url = url,
                            isSubtitle = subtitle
                        )
                    )
                }

                // Every other http(s) string in the object becomes an extra track named after its
                // key. For example, an object with lang "en" and a field vtt holding an https
                // address yields one track for "en" and another whose language and name are "vtt".
                element.forEach { (key, value) ->
                    if (value is JsonPrimitive) {
                        val str = XtreamJsonUtils.readString(value)?.trim()
                        if (!str.isNullOrBlank() && looksLikeUrl(str) && str != url?.trim()) {
                            result.add(VodTrack(language = key, name = key, url = str, isSubtitle = subtitle))
                        }
                    }
                }
            }
            is JsonPrimitive -> {
                val value = XtreamJsonUtils.readString(element)?.trim().orEmpty()
                if (value.isNotBlank()) {
                    if (looksLikeUrl(value)) {
                        result.add(VodTrack(language = null, name = null, url = value, isSubtitle = subtitle))
                    } else {
                        result.add(VodTrack(language = value, name = value, url = null, isSubtitle = subtitle))
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * Tracks count as equal only when language, name, url and kind all match, so the same URL with
     * different labels is kept twice.
     */
    private fun distinctTracks(tracks: List<VodTrack>): List<VodTrack> =
        tracks
            .filter { !it.language.isNullOrBlank() || !it.name.isNullOrBlank() || !it.url.isNullOrBlank() }
            .distinctBy { "${it.language}|${it.name}|${it.url}|${it.isSubtitle}" }

    private fun looksLikeUrl(value: String): Boolean =
        value.startsWith("http://", ignoreCase = true) || value.startsWith("https://", ignoreCase = true)
}
