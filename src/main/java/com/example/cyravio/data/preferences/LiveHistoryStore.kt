/*
 * Keeps a most-recent-first list of watched channel IDs for each source, stored as a JSON array
 * keyed by the source ID.
 */
package com.example.cyravio.data.preferences

import android.content.Context
import org.json.JSONArray

class LiveHistoryStore(context: Context) {
    private val prefs = context.getSharedPreferences("live_history", Context.MODE_PRIVATE)
    fun entries(sourceId: String): List<String> = runCatching { JSONArray(prefs.getString(sourceId, "[]")).let { array -> List(array.length()) { i -> array.optString(i) }.filter { it.isNotBlank() } } }.getOrDefault(emptyList())
    fun record(sourceId: String, channelId: String) {
        if (channelId.isBlank()) return
        // Moves the channel to the front, removes its older copy, and keeps 29 others, so the list
        // holds at most 30.
        val updated = listOf(channelId) + entries(sourceId).filterNot { it == channelId }.take(29)
        prefs.edit().putString(sourceId, JSONArray()
            .apply { updated.forEach(::put) }
            .toString()).apply()
    }
}
