package com.example.cyravio.tv.movies

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import com.cyravio.core.domain.model.Movie
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.tv.componentActivityKnown
import com.example.cyravio.tv.press
import com.example.cyravio.tv.tvComposeRule
import com.example.cyravio.tv.settle
import com.example.cyravio.tv.source
import com.example.cyravio.tv.waitForText
import com.example.cyravio.ui.movies.MoviesViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvMoviesScreenTest {
    @get:Rule(order = 0) val known = componentActivityKnown()
    @get:Rule(order = 1) val rule = tvComposeRule()
    private val panel = XtreamPanelStub().apply { start() }

    @After fun stop() = panel.stop()

    @Test
    fun chipsSearchAndGridWithTheRemote() {
        val viewModel = MoviesViewModel().apply { load(panel.source()) }
        val opened = mutableListOf<Movie>()
        var back = 0
        rule.setContent { TvMoviesScreen(viewModel, onMovieClick = { opened += it }, onBack = { back++ }) }
        rule.waitForText("Filmova: 3")
        rule.settle()
        rule.onNodeWithText("SVI").assertIsFocused()
        // Right to "Drama", OK loads that category only.
        rule.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        rule.waitForText("Filmova: 1")
        rule.onNodeWithText("Tiha rijeka").assertExists()
        // Down from the chips to the grid, OK opens the movie.
        rule.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertEquals(listOf(601), opened.map { it.id })

        // Up from the first row reaches the search field, right the chips: back to all movies.
        rule.press(KEYCODE_DPAD_UP)
        rule.onNodeWithText("Traži film...").assertIsFocused()
        rule.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        rule.waitForText("Filmova: 3")
        rule.press(KEYCODE_DPAD_LEFT)
        rule.onNodeWithText("Traži film...").performTextInput("cesta")
        rule.waitForText("Filmova: 1")
        rule.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertEquals(listOf(601, 502), opened.map { it.id })

        // Up, up reaches Back; OK leaves the screen.
        rule.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER)
        assertEquals(1, back)
    }
}
