/*
 * Tests the movie grid and the movie details screen against the local panel's VOD catalog, both
 * through MoviesViewModel. The grid test filters by category chip, by the SVI chip and by search
 * text. The details test loads full info for movie 601 and renders details once the callback fills
 * a snapshot state. It keeps the favourite in FavoriteContentStore.
 */
package com.example.cyravio.ui.movies

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.domain.model.Movie
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.data.preferences.FavoriteContentStore
import com.example.cyravio.ui.ComponentActivityDeclared
import com.example.cyravio.ui.source
import com.example.cyravio.ui.waitForGone
import com.example.cyravio.ui.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MoviesScreensTest {
    private val rule = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(ComponentActivityDeclared).around(rule)
    private val panel = XtreamPanelStub()

    @Before fun start() { panel.start() }
    @After fun stop() = panel.stop()

    @Test fun gridFiltersByCategoryAndSearch() {
        val viewModel = MoviesViewModel()
        var clicked: Movie? = null
        viewModel.load(panel.source())
        rule.setContent { MoviesScreen(viewModel, onMovieClick = { clicked = it }, onBack = {}) }
        rule.waitForText("Tiha rijeka")
        rule.onNodeWithText("Noćna potjera").assertExists()

        rule.onNodeWithText("Drama").performClick()
        // Waiting for Noćna potjera to go and then for Tiha rijeka to stay shows the Drama filter
        // kept the drama title, not just an empty grid.
        rule.waitForGone("Noćna potjera")
        rule.waitForText("Tiha rijeka")
        rule.onNodeWithText("Brza cesta").assertDoesNotExist()
        rule.onNodeWithText("SVI").performClick()
        rule.waitForText("Brza cesta")
        // Search text applies on top of the SVI chip, so only Noćna potjera, id 501, is left to
        // click.
        rule.onNodeWithText("Traži film...").performTextInput("potjera")
        rule.onNodeWithText("Brza cesta").assertDoesNotExist()
        rule.onNodeWithText("Noćna potjera").performClick()
        assertEquals(501, clicked?.id)
    }

    @Test fun detailsFromVodInfoToggleFavouriteAndPlay() {
        val viewModel = MoviesViewModel()
        val store = FavoriteContentStore(ApplicationProvider.getApplicationContext())
        // movie is snapshot state, so setting it from onLoaded recomposes the content. While it is
        // null, nothing is shown.
        var movie by mutableStateOf<Movie?>(null)
        var played = false
        viewModel.load(panel.source())
        // The Movie passed in has only an id and a name, with an empty stream URL. The assertion
        // below expects the loaded copy to carry a URL ending in /601.mkv.
        viewModel.loadMovieInfo(Movie(id = 601, name = "Tiha rijeka", streamUrl = ""), onLoaded = { movie = it }, onFailure = {})
        rule.setContent {
            movie?.let { m ->
                var isFavorite by remember { mutableStateOf(store.isMovie(m.id)) }
                MovieDetailsScreen(m, isFavorite, onToggleFavorite = { isFavorite = store.toggleMovie(m.id) }, onPlay = { played = true }, onBack = {})
            }
        }
        rule.waitForText("PUSTI FILM")
        rule.onNodeWithText("Porodica se vraća u rodno selo.").assertExists()
        assertTrue(movie!!.streamUrl.endsWith("/601.mkv"))

        rule.onNodeWithText("☆ DODAJ U OMILJENE").performClick()
        rule.onNodeWithText("★ UKLONI IZ OMILJENIH").assertExists()
        assertTrue(store.isMovie(601))
        rule.onNodeWithText("PUSTI FILM").performClick()
        assertTrue(played)
    }
}
