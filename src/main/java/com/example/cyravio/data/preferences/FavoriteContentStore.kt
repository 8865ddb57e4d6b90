/*
 * Tracks favorite movie and series IDs in two separate string sets, converting between Int and
 * String on each call.
 */
package com.example.cyravio.data.preferences

import android.content.Context

class FavoriteContentStore(context: Context) {
    private val preferences = context.getSharedPreferences("favorite_content", Context.MODE_PRIVATE)

    /**
     * Stored values that do not parse as an Int are skipped.
     */
    fun movieIds(): Set<Int> = load(KEY_MOVIES).mapNotNull { it.toIntOrNull() }.toSet()
    fun seriesIds(): Set<Int> = load(KEY_SERIES).mapNotNull { it.toIntOrNull() }.toSet()

    fun isMovie(id: Int): Boolean = load(KEY_MOVIES).contains(id.toString())
    fun isSeries(id: Int): Boolean = load(KEY_SERIES).contains(id.toString())

    fun toggleMovie(id: Int): Boolean = toggle(KEY_MOVIES, id)
    fun toggleSeries(id: Int): Boolean = toggle(KEY_SERIES, id)

    private fun load(key: String): Set<String> = preferences.getStringSet(key, emptySet()).orEmpty()

    /**
     * Returns true when the ID was added and false when it was removed; for example, toggling 7
     * twice adds it and then removes it. Editing a copy leaves the preference's own set
     * unmodified.
     */
    private fun toggle(key: String, id: Int): Boolean {
        val values = load(key).toMutableSet()
        val saved = !values.contains(id.toString())
        if (saved) values.add(id.toString()) else values.remove(id.toString())
        preferences.edit().putStringSet(key, values).apply()
        return saved
    }

    private companion object {
        const val KEY_MOVIES = "movies"
        const val KEY_SERIES = "series"
    }
}
