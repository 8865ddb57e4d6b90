/*
 * Focus callback for a movie tile. When the tile gains focus, it sets the focus area to MOVIE and
 * records the tile's index, and the key handler reads both.
 */
package com.example.cyravio.tv.movies

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class MovieFocusChangeHandler(
    private val index: Int,
    private val focusArea: MutableState<MovieFocusArea>,
    private val focusedMovieIndex: MutableState<Int>,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        if (state.isFocused) {
            focusArea.value = MovieFocusArea.MOVIE
            // This index decides whether D-pad up leaves the grid for the search field.
            focusedMovieIndex.value = index
        }
    }
}
