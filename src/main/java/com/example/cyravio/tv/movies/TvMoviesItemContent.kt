/*
 * Shows one movie card in a lazy grid cell and writes its focus back to state owned by the caller.
 * Gaining focus on a card marks the movie area as active and stores the card's index.
 */
package com.example.cyravio.tv.movies

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged

import com.cyravio.core.domain.model.Movie

@Composable
internal fun LazyGridItemScope.TvMoviesItemContent(
    items: List<Movie>,
    index: Int,
    firstMovieFocus: FocusRequester,
    onMovieClick: (Movie) -> Unit,
    focusArea: MutableState<MovieFocusArea>,
    focusedMovieIndex: MutableState<Int>,
    ) {
    // The index must lie within items, since an index outside the list throws here rather than
    // skipping the cell.
    val movie = items[index]

    // Only the first card receives the initial focus requester
    val baseModifier = if (index == 0) Modifier.focusRequester(firstMovieFocus) else Modifier

    TvMovieCard(
        movie,
        { onMovieClick(movie) },
        baseModifier.onFocusChanged { state ->
            if (state.isFocused) {
                // Both shared values are set only when focus arrives, so losing focus leaves the
                // last focused index in place.
                focusArea.value = MovieFocusArea.MOVIE
                focusedMovieIndex.value = index
            }
        },
    )
}
