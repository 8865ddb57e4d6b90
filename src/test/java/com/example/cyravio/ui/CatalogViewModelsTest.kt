/*
 * Checks MoviesViewModel, SeriesViewModel and SeriesDetailsViewModel without any screen, running
 * the main looper through awaitMain while they fetch from the XtreamPanelStub panel. The tests
 * cover category calls made before any account is loaded, and a correct load started right after
 * one with a wrong password. They also cover category reloads that reuse the kept account, and how
 * refused or unanswered requests end as Error states or as a failure callback.
 */
package com.example.cyravio.ui

import com.cyravio.core.domain.model.Movie
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.ui.movies.MoviesUiState
import com.example.cyravio.ui.movies.MoviesViewModel
import com.example.cyravio.ui.series.SeriesDetailsUiState
import com.example.cyravio.ui.series.SeriesDetailsViewModel
import com.example.cyravio.ui.series.SeriesUiState
import com.example.cyravio.ui.series.SeriesViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules under the movie and series screens: states, the kept account, stale loads and errors. */
@RunWith(RobolectricTestRunner::class)
class CatalogViewModelsTest {
    /**
     * Started before and stopped after each test, and the last test also stops it partway through
     * so that later requests fail.
     */
    private val panel = XtreamPanelStub()

    @Before fun start() { panel.start() }
    @After fun stop() = panel.stop()

    @Test fun categoryBeforeAnyLoadIsAnError() {
        val movies = MoviesViewModel().apply { loadCategory("10") }
        val series = SeriesViewModel().apply { selectCategory("20") }
        // Neither view model had a load, so both report Error at once, without any looper run.
        assertEquals(MoviesUiState.Error("Xtream nalog nije učitan."), movies.state.value)
        assertEquals(SeriesUiState.Error("Xtream nalog nije učitan."), series.state.value)
    }

    @Test fun categoryReloadsWithTheKeptAccountAndANewerLoadWins() {
        val movies = MoviesViewModel()
        // The wrong-password load starts first, and the assertions below pass only if the later,
        // correct load's result is what the state ends with.
        movies.load(panel.source().copy(password = "pogresna"))
        movies.load(panel.source())
        awaitMain { movies.state.value !is MoviesUiState.Loading }
        assertEquals(listOf("Akcija", "Drama"), movies.categories.value.map { it.name })
        // No source is passed here, so category 11 loads with the account kept from load() and
        // yields only movie 601.
        movies.loadCategory("11")
        awaitMain { movies.state.value !is MoviesUiState.Loading }
        assertEquals(listOf(601), (movies.state.value as MoviesUiState.Loaded).movies.map { it.id })

        val series = SeriesViewModel().apply { load(panel.source()) }
        awaitMain { series.state.value !is SeriesUiState.Loading }
        // The series side likewise reloads category 21 with its kept account.
        series.selectCategory("21")
        awaitMain { series.state.value !is SeriesUiState.Loading }
        assertEquals(listOf("Luka"), (series.state.value as SeriesUiState.Loaded).series.map { it.name })
    }

    @Test fun failuresBecomeErrorsOrTheBasicMovie() {
        val wrong = panel.source().copy(password = "pogresna")
        val movies = MoviesViewModel().apply { load(wrong) }
        val series = SeriesViewModel().apply { load(wrong) }
        // Waits for both to leave Loading, whatever the outcome, before checking that both are
        // Errors.
        awaitMain { movies.state.value !is MoviesUiState.Loading && series.state.value !is SeriesUiState.Loading }
        assertTrue(movies.state.value is MoviesUiState.Error)
        assertTrue(series.state.value is SeriesUiState.Error)

        // Without an account the info call is not tried; with an unreachable panel it fails, and
        // the caller opens the basic movie.
        val basic = Movie(id = 501, name = "Noćna potjera", streamUrl = "")
        var result = ""
        MoviesViewModel().loadMovieInfo(basic, onLoaded = { result = "loaded" }, onFailure = { result = "no account" })
        // The assert follows the call with no looper run, so onFailure ran before loadMovieInfo
        // returned.
        assertEquals("no account", result)
        val source = panel.source()
        // Gives movies an account again, and the panel is stopped right after, so the info request
        // cannot be answered.
        movies.load(source)
        panel.stop()
        movies.loadMovieInfo(basic, onLoaded = { result = "loaded" }, onFailure = { result = "failed" })
        val details = SeriesDetailsViewModel().apply { load(source, 701) }
        // Both failures arrive later on the main looper, so one wait covers the movie callback and
        // the series details Error.
        awaitMain { result == "failed" && details.state.value is SeriesDetailsUiState.Error }
    }
}
