/*
 * Drives the TV movie details screen with remote keys, on a television-sized Robolectric
 * configuration. The test first loads the movie list from the XtreamPanelStub panel through
 * MoviesViewModel, then loads movie 501's info, polling with settle because the rule's clock does
 * not move by itself. Only then does it compose the screen, with a favourite flag held in
 * remembered state and backed by FavoriteContentStore. Each key press is checked through the play
 * counter or the store.
 */
package com.example.cyravio.tv.movies

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.cyravio.core.domain.model.Movie
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.data.preferences.FavoriteContentStore
import com.example.cyravio.tv.tvComposeRule
import com.example.cyravio.tv.tvRules
import com.example.cyravio.ui.movies.MoviesUiState
import com.example.cyravio.ui.movies.MoviesViewModel
import com.example.cyravio.ui.source
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvMovieDetailsScreenTest {
    /**
     * With autoAdvance off, composition time moves only when settle or pressDpad advances
     * mainClock, so every wait in the test goes through them.
     */
    private val rule = tvComposeRule().apply { mainClock.autoAdvance = false }
    @get:Rule val rules = tvRules(rule)
    private val panel = XtreamPanelStub().apply { start() }

    @After fun stop() = panel.stop()

    @Test
    fun infoPlayAndFavouriteWithTheRemote() {
        val viewModel = MoviesViewModel().apply { load(panel.source()) }
        // Polls in 50 ms steps until the list is Loaded, which the cast on the next line relies
        // on.
        while (viewModel.state.value !is MoviesUiState.Loaded) rule.settle(50)
        val listed = (viewModel.state.value as MoviesUiState.Loaded).movies.first { it.id == 501 }
        var movie: Movie? = null
        viewModel.loadMovieInfo(listed, onLoaded = { movie = it }, onFailure = {})
        // onFailure does nothing, so this loop ends only once the info call succeeds and sets
        // movie.
        while (movie == null) rule.settle(50)

        val store = FavoriteContentStore(rule.activity)
        var played = 0
        rule.setContent {
            // The flag is read from the store once, then replaced only by toggleMovie's return
            // value, so the button label follows the store after each press.
            var isFavorite by remember { mutableStateOf(store.isMovie(501)) }
            TvMovieDetailsScreen(
                movie = movie!!,
                isFavorite = isFavorite,
                onFavorite = { isFavorite = store.toggleMovie(501) },
                onPlay = { played++ },
                onBack = {},
            )
        }
        // Waits for the plot text to be drawn, then settles a further 500 ms so delayed focus
        // requests have run before the first key.
        rule.settleUntilText("Policajka juri lopove kroz noćni grad.")
        rule.settle()
        // Play has the first focus; below it the favourite toggle.
        rule.pressDpad(KEYCODE_DPAD_CENTER)
        // OK on the focused Play button ran onPlay exactly once.
        assertEquals(1, played)
        rule.pressDpad(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        // The new label shows the remembered flag took toggleMovie's result, and the next line
        // confirms the store now lists movie 501.
        rule.settleUntilText("★ UKLONI IZ OMILJENIH")
        assertTrue(store.isMovie(501))
    }
}
