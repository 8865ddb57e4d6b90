package com.example.cyravio.tv.movies

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import com.cyravio.core.domain.model.Movie
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TvMoviesKeyHandlerTest {
    private val area = mutableStateOf(MovieFocusArea.CATEGORY)
    private val index = mutableStateOf(7)
    private fun handler(movies: List<Movie>) =
        TvMoviesKeyHandler(movies, FocusRequester(), FocusRequester(), FocusRequester(), area, index)
    private fun key(action: Int, code: Int) = KeyEvent(android.view.KeyEvent(action, code))

    @Test
    fun keysWithNoAreaToReachArePassedOn() {
        val movies = (1..10).map { Movie(it, "Film $it", streamUrl = "") }
        // No movies: down from the chips has no grid to enter.
        assertFalse(handler(emptyList())(key(ACTION_DOWN, KEYCODE_DPAD_DOWN)))
        // Below the first row of five, up is left to the grid's own focus search.
        area.value = MovieFocusArea.MOVIE
        assertFalse(handler(movies)(key(ACTION_DOWN, KEYCODE_DPAD_UP)))
        // Key-up never moves focus, whatever the area.
        area.value = MovieFocusArea.BACK
        assertFalse(handler(movies)(key(ACTION_UP, KEYCODE_DPAD_DOWN)))
    }
}
