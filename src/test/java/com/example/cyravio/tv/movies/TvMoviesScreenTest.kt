/*
 * Walks the TV movie list screen with remote keys through the category chips, the search field and
 * the grid, in one continuous session. MoviesViewModel loads from the XtreamPanelStub panel. The
 * screen reports opened movies into a list and Back presses into a counter. Each step waits for
 * the movie count text before pressing on. Focus carries over from one step to the next, so each
 * key sequence depends on where the previous one left it.
 */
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
import com.example.cyravio.tv.tvComposeRule
import com.example.cyravio.tv.tvRules
import com.example.cyravio.ui.movies.MoviesViewModel
import com.example.cyravio.ui.source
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
    /**
     * The clock advances only through settle and pressDpad, so the screen's delays run inside
     * those calls.
     */
    private val rule = tvComposeRule().apply { mainClock.autoAdvance = false }
    @get:Rule val rules = tvRules(rule)
    private val panel = XtreamPanelStub().apply { start() }

    @After fun stop() = panel.stop()

    @Test
    fun chipsSearchAndGridWithTheRemote() {
        val viewModel = MoviesViewModel().apply { load(panel.source()) }
        val opened = mutableListOf<Movie>()
        var back = 0
        // Opened movies pile up in order, so the later list assertion checks both the Drama pick
        // and the search pick.
        rule.setContent { TvMoviesScreen(viewModel, onMovieClick = { opened += it }, onBack = { back++ }) }
        // The count of 3 shows the full list has loaded, and the extra settle lets the screen's
        // focus delay land on the SVI chip.
        rule.settleUntilText("Filmova: 3")
        rule.settle()
        rule.onNodeWithText("SVI").assertIsFocused()
        // Right to "Drama", OK loads that category only.
        rule.pressDpad(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        // The count drops from 3 to 1 once the category load replaces the list.
        rule.settleUntilText("Filmova: 1")
        rule.onNodeWithText("Tiha rijeka").assertExists()
        // Down from the chips to the grid, OK opens the movie.
        rule.pressDpad(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        // Only 601 so far: down entered the grid on its first card, and OK opened it.
        assertEquals(listOf(601), opened.map { it.id })

        // Up from the first row reaches the search field, right the chips: back to all movies.
        rule.pressDpad(KEYCODE_DPAD_UP)
        // Focus left the grid for the field itself, because pressDpad sends keys from a D-pad
        // device.
        rule.onNodeWithText("Traži film...").assertIsFocused()
        rule.pressDpad(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        rule.settleUntilText("Filmova: 3")
        rule.pressDpad(KEYCODE_DPAD_LEFT)
        // Typing goes straight into the field, and the filter narrows the three movies to one.
        rule.onNodeWithText("Traži film...").performTextInput("cesta")
        rule.settleUntilText("Filmova: 1")
        rule.pressDpad(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        // 502 follows 601, so down from the field entered the filtered grid.
        assertEquals(listOf(601, 502), opened.map { it.id })

        // Up, up reaches Back; OK leaves the screen.
        rule.pressDpad(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER)
        // Two ups from the grid's first row pass the search field and reach Back, and OK raised
        // the counter once.
        assertEquals(1, back)
    }
}
