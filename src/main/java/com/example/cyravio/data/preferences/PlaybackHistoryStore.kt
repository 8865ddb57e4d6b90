/*
 * Remembers resume positions for played URLs in a private SharedPreferences file, keyed by each
 * URL's string hash. save writes a group of prefixed keys per hash and adds the hash to an "ids"
 * set, clear removes that group and id, and entries walks the set to rebuild Entry objects for one
 * source. Entries saved without a ContentRef keep a position but never appear in entries.
 */
package com.example.cyravio.data.preferences

import android.content.Context
import android.content.SharedPreferences

class PlaybackHistoryStore(context: Context) {
    private val prefs = context.getSharedPreferences("playback_history", Context.MODE_PRIVATE)

    enum class Kind { MOVIE, SERIES }
    data class ContentRef(
        val sourceId: String,
        val kind: Kind,
        val contentId: Int,
        val season: Int? = null,
        val episode: Int? = null
    )
    data class Entry(
        val title: String,
        val positionMs: Long,
        val durationMs: Long,
        val updatedAt: Long,
        val ref: ContentRef
    )

    /**
     * Runs on every construction, so url_ keys are gone before any other method reads the store.
     */
    init {
        // Remove any leftover url_ keys from the store.
        val legacyKeys = prefs.all.keys.filter { it.startsWith("url_") }
        if (legacyKeys.isNotEmpty()) {
            prefs.edit().apply { legacyKeys.forEach { remove(it) } }.apply()
        }
    }

    /**
     * Every prefixed key for a URL ends in this hash, so save, position and clear find the same
     * group.
     */
    private fun key(url: String) = url.hashCode().toString()

    /**
     * Returns 0 when nothing was saved or the URL was cleared.
     */
    fun position(url: String): Long {
        return prefs.getLong("pos_${key(url)}", 0L)
    }

    fun save(
        url: String,
        title: String,
        positionMs: Long,
        durationMs: Long,
        ref: ContentRef? = null
    ) {
        // Positions under 15 seconds are ignored and leave any earlier saved position in place.
        if (url.isNotBlank() && positionMs >= 15_000L) {
            // Don't remember finished content
            if (durationMs > 0 && positionMs >= durationMs - 60_000L) {
                // With a 3_600_000 ms duration, any position from 3_540_000 ms on clears the
                // entry; a duration of 0 skips this check.
                clear(url); return
            }
            val k = key(url)
            val ids = prefs.getStringSet("ids", emptySet())?.toMutableSet() ?: mutableSetOf()
            ids.add(k)
            prefs.edit()
                .putLong("pos_$k", positionMs)
                .putLong("dur_$k", durationMs)
                .putLong("time_$k", System.currentTimeMillis())
                .putString("title_$k", title)
                .putStringSet("ids", ids)
                .apply {
                    // A null season or episode is stored as -1, which entries reads back as null.
                    if (ref != null) {
                        putString("source_$k", ref.sourceId)
                        putString("kind_$k", ref.kind.name)
                        putInt("content_$k", ref.contentId)
                        putInt("season_$k", ref.season ?: -1)
                        putInt("episode_$k", ref.episode ?: -1)
                    }
                }
                .apply()
        }
    }

    /**
     * Results are newest first, and when several URLs share one ContentRef only the most recently
     * updated entry is kept.
     */
    fun entries(sourceId: String): List<Entry> {
        return prefs.getStringSet("ids", emptySet()).orEmpty().mapNotNull { k ->
            if (prefs.getString("source_$k", null) != sourceId) return@mapNotNull null
            // A kind that matches no enum name, or a negative content id, skips that key instead
            // of failing the whole list.
            val kind = runCatching { Kind.valueOf(prefs.getString("kind_$k", "").orEmpty()) }.getOrNull()
                ?: return@mapNotNull null
            val contentId = prefs.getInt("content_$k", -1).takeIf { it >= 0 } ?: return@mapNotNull null
            Entry(
                title = prefs.getString("title_$k", "").orEmpty(),
                positionMs = prefs.getLong("pos_$k", 0L),
                durationMs = prefs.getLong("dur_$k", 0L),
                updatedAt = prefs.getLong("time_$k", 0L),
                ref = ContentRef(
                    sourceId = sourceId,
                    kind = kind,
                    contentId = contentId,
                    season = prefs.getInt("season_$k", -1).takeIf { it >= 0 },
                    episode = prefs.getInt("episode_$k", -1).takeIf { it >= 0 }
                )
            )
        }.sortedByDescending { it.updatedAt }
            .distinctBy { it.ref }
    }

    /**
     * Drops every key, the ids set included.
     */
    fun clearAll() {
        prefs.edit().clear().apply()
    }

    fun clear(url: String) {
        val k = key(url)
        val ids = prefs.getStringSet("ids", emptySet())?.toMutableSet() ?: mutableSetOf()
        ids.remove(k)
        prefs.edit()
            .remove("pos_$k")
            .remove("dur_$k")
            .remove("time_$k")
            .remove("title_$k")
            .remove("url_$k")
            .remove("source_$k")
            .remove("kind_$k")
            .remove("content_$k")
            .remove("season_$k")
            .remove("episode_$k")
            .putStringSet("ids", ids)
            .apply()
    }
}
