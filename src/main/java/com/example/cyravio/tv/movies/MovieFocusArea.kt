package com.example.cyravio.tv.movies

/**
 * Private to this file, so no other file can name these areas.
 */
private enum class MovieFocusArea {
    BACK,
    SEARCH,
    CATEGORY,
    MOVIE,
    REFRESH
}
