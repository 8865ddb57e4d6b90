/*
 * Handles D-pad presses on the movies screen using the shared focus area and focused movie index,
 * which the focus callbacks keep current. Down and up presses move focus between the back button,
 * the search field, the category row and the grid through the supplied focus requesters. The
 * result is true when the press was acted on and false when it was left to other handlers.
 */
package com.example.cyravio.tv.movies

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.NativeKeyEvent
import com.cyravio.core.domain.model.Movie

/** D-pad navigation between the back button, the search field, the category row and the movie grid. */
internal class TvMoviesKeyHandler(
    private val visibleMovies: List<Movie>,
    private val firstMovieFocus: FocusRequester,
    private val searchFocus: FocusRequester,
    private val backFocus: FocusRequester,
    private val focusArea: MutableState<MovieFocusArea>,
    private val focusedMovieIndex: MutableState<Int>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        val native = event.nativeKeyEvent
        return onKeyEvent(native)
    }

    private fun onKeyEvent(event: NativeKeyEvent): Boolean {
        // Only down events are acted on, and every other action returns false, so each press is
        // handled once.
        if (event.action != NativeKeyEvent.ACTION_DOWN) return false
        var handled = false
        when (event.keyCode) {
            NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
                val area = focusArea.value
                when (area) {
                    MovieFocusArea.CATEGORY, MovieFocusArea.SEARCH -> {
                        // With no movies there is no first tile to focus, so the press goes
                        // unhandled. The list is the one given at construction, so the handler has
                        // to be rebuilt when the visible movies change.
                        if (visibleMovies.isNotEmpty()) {
                            firstMovieFocus.requestFocus()
                            handled = true
                        }
                    }
                    // From the back button, down goes to the search field rather than into the
                    // grid.
                    MovieFocusArea.BACK -> {
                        searchFocus.requestFocus()
                        handled = true
                    }
                    else -> Unit
                }
            }
            NativeKeyEvent.KEYCODE_DPAD_UP -> {
                val area = focusArea.value
                when (area) {
                    MovieFocusArea.SEARCH -> {
                        backFocus.requestFocus()
                        handled = true
                    }
                    MovieFocusArea.MOVIE -> {
                        // Only the first five movies jump up to the search field
                        val index = focusedMovieIndex.value
                        // Example: a focused index of 3 moves focus to search, while index 7
                        // returns false and leaves the move to other handlers.
                        if (index < 5) {
                            searchFocus.requestFocus()
                            handled = true
                        }
                    }
                    else -> Unit
                }
            }
        }
        // Any other key, or an area with no rule for this direction such as up from CATEGORY,
        // returns false.
        return handled
    }
}
