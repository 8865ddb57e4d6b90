/*
 * Click callback bound to one movie that passes it to the supplied movie-click function.
 */
package com.example.cyravio.tv.movies

import com.cyravio.core.domain.model.Movie

internal class MovieClickHandler(
    private val onMovieClick: (Movie) -> Unit,
    private val movie: Movie,
) : () -> Unit {
    override fun invoke() {
        onMovieClick(movie)
    }
}
