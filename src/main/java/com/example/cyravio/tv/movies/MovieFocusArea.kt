package com.example.cyravio.tv.movies

/**
 * Internal, so the screen, its key handler and its item pieces can all name these areas.
 */
internal enum class MovieFocusArea {
    BACK,
    SEARCH,
    CATEGORY,
    MOVIE,
    REFRESH
}
