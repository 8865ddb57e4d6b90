/*
 * Stores favorite channel IDs as one string set and replaces the whole set on each save.
 */
package com.example.cyravio.data.preferences

import android.content.Context

class FavoriteChannelsStore(context: Context) {
    private val preferences = context.applicationContext.getSharedPreferences(
        "favorite_channels",
        Context.MODE_PRIVATE
    )

    /**
     * Copies the set because callers must not modify the instance that getStringSet returns.
     */
    fun load(): Set<String> = preferences
        .getStringSet(KEY_IDS, emptySet())
        .orEmpty()
        .toSet()

    fun save(channelIds: Set<String>) {
        preferences.edit()
            .putStringSet(KEY_IDS, channelIds.toSet())
            .apply()
    }

    private companion object {
        const val KEY_IDS = "channel_ids"
    }
}
