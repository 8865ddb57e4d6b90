/*
 * Tests the explore screen in its search and library modes, fed by three view models that all load
 * from the same local panel. Their state flows are collected inside setContent. mode is snapshot
 * state, so assigning it later recomposes the same screen into the library view. Each click
 * callback writes an identifier into opened, and each step asserts that value right after its
 * click.
 */
package com.example.cyravio.ui.explore

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.Series
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.ExploreMode
import com.example.cyravio.ui.ComponentActivityDeclared
import com.example.cyravio.ui.channels.ChannelListViewModel
import com.example.cyravio.ui.movies.MoviesViewModel
import com.example.cyravio.ui.series.SeriesViewModel
import com.example.cyravio.ui.source
import com.example.cyravio.ui.waitForText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ExploreScreenTest {
    private val rule = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(ComponentActivityDeclared).around(rule)
    private val panel = XtreamPanelStub()

    @Before fun start() { panel.start() }
    @After fun stop() = panel.stop()

    @Test fun searchAcrossCatalogsThenMyList() {
        val live = ChannelListViewModel()
        val movies = MoviesViewModel()
        val series = SeriesViewModel()
        // The three loaders all take a source, so their method references fit in one list and one
        // loop starts every load.
        listOf(live::loadXtreamChannels, movies::load, series::load).forEach { it(panel.source()) }
        var mode by mutableStateOf(ExploreMode.Search)
        var opened = ""
        rule.setContent {
            val liveState by live.uiState.collectAsState()
            val moviesState by movies.state.collectAsState()
            val seriesState by series.state.collectAsState()
            // Only a Loaded live state yields channels; any other state gives an empty list. Until
            // the live catalog arrives, recentLiveChannels is empty.
            val channels = (liveState as? com.example.cyravio.ui.channels.ChannelListUiState.Loaded)?.channels.orEmpty()
            // Channel 101 and movie 601 are favourites, and the recent list holds channel 201
            // only. The continue entry's label Epizoda and value 40 later show as "Epizoda • 40%".
            ExploreScreen(
                mode, liveState, moviesState, seriesState,
                favoriteChannels = setOf("101"), favoriteMovieIds = setOf(601), favoriteSeriesIds = emptySet(),
                continueItems = listOf(ContinueItem("Selo na brdu - E2 Sajam", "Epizoda", 40) { opened = "continue" }),
                recentLiveChannels = channels.filter { it.id == "201" },
                onChannelClick = { c: Channel -> opened = c.id }, onMovieClick = { opened = it.name },
                onSeriesClick = { s: Series -> opened = s.name }, onClose = {},
            )
        }
        rule.onNodeWithText("Upišite naziv kanala, filma ili serije.").assertExists()
        // Three letters, "sel", must find the series Selo na brdu, tagged Serija, across the
        // combined catalogs.
        rule.onNodeWithText("Naziv kanala, filma ili serije").performTextInput("sel")
        rule.waitForText("Selo na brdu")
        rule.onNodeWithText("Serija").assertExists()
        rule.onNodeWithText("Selo na brdu").performClick()
        assertEquals("Selo na brdu", opened)

        // Assigning mode from the test thread recomposes ExploreScreen; waitForText then gives the
        // library content time to appear.
        mode = ExploreMode.Library
        rule.waitForText("NEDAVNO SLUŽANO")
        // The live and movie catalogs may come after the series.
        listOf("Sport Klub 1", "Tiha rijeka").forEach { rule.waitForText(it) }
        rule.onNodeWithText("Epizoda • 40%").assertExists()
        // Sport Klub 1 is channel 201, reached through the recent list, so its click writes "201".
        rule.onNodeWithText("Sport Klub 1").performClick()
        assertEquals("201", opened)
        // Vijesti 24 is channel 101, the one favourite channel.
        rule.onNodeWithText("Vijesti 24").assertExists()
        rule.onNodeWithText("Tiha rijeka").performClick()
        assertEquals("Tiha rijeka", opened)
        rule.onNodeWithText("Selo na brdu - E2 Sajam").performClick()
        assertEquals("continue", opened)
    }
}
