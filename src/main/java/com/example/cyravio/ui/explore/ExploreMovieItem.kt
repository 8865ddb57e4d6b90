/*
 * Draws the list row for the movie at index i, labelled as a film, and passes isTv through.
 */
package com.example.cyravio.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyravio.core.domain.model.Movie

internal class ExploreMovieItem(
    private val items: List<Movie>,
    private val isTv: Boolean,
    private val onMovie: (Movie) -> Unit,
) {
    @Composable operator fun invoke(s: LazyItemScope, i: Int) {
        // i must lie within items, and the movie found here is what a click reports.
        val mv = items[i]
        ExploreRow(mv.name, "Film", isTv, onClick = ExploreMovieClick(onMovie, mv))
    }
}
