/*
 * Binds one movie to a callback, so a no-argument call forwards that movie.
 */
package com.example.cyravio.ui.explore

import com.cyravio.core.domain.model.Movie

internal class ExploreMovieClick(private val onMovie: (Movie) -> Unit, private val movie: Movie) : () -> Unit {
    override fun invoke() = onMovie(movie)
}
