/*
 * Walks from the series grid into a series' details, where seasons switch and an episode click
 * reports its id and season. A single setContent shows the grid while opened is null and the
 * details screen once the grid's click sets it. Favourite state lives only in a local flag here,
 * with no store.
 */
package com.example.cyravio.ui.series

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.cyravio.core.domain.model.Series
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.ui.ComponentActivityDeclared
import com.example.cyravio.ui.source
import com.example.cyravio.ui.waitForGone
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
@Config(qualifiers = "w411dp-h1400dp")
class SeriesScreensTest {
    private val rule = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(ComponentActivityDeclared).around(rule)
    private val panel = XtreamPanelStub()

    @Before fun start() { panel.start() }
    @After fun stop() = panel.stop()

    @Test fun gridOpensDetailsWhereSeasonsSwitchAndEpisodesPlay() {
        val list = SeriesViewModel()
        val details = SeriesDetailsViewModel()
        var opened by mutableStateOf<Series?>(null)
        var favorite by mutableStateOf(false)
        var played: Pair<Int, Int>? = null
        list.load(panel.source())
        rule.setContent {
            val series = opened
            if (series == null) SeriesScreen(list, onSeriesClick = { opened = it }, onBack = {})
            else SeriesDetailsScreen(
                series, favorite, onToggleFavorite = { favorite = !favorite }, viewModel = details,
                source = panel.source(), initialSeason = null,
                onEpisodeClick = { episode, season -> played = episode.id to season }, onBack = {},
            )
        }
        rule.waitForText("Luka")
        rule.onNodeWithText("Domaće serije").performClick()
        // The Domaće serije chip must hide Luka before Selo na brdu is awaited and clicked.
        rule.waitForGone("Luka")
        rule.waitForText("Selo na brdu")
        rule.onNodeWithText("Selo na brdu").performClick()

        // With initialSeason null, the first season's episodes, including "E1  Dolazak", must
        // show.
        rule.waitForText("E1  Dolazak")
        rule.onNodeWithText("☆ DODAJ U OMILJENE").performClick()
        rule.onNodeWithText("★ UKLONI IZ OMILJENIH").assertExists()
        rule.onNodeWithText("Sezona 2").performClick()
        rule.waitForText("E1  Povratak")
        rule.onNodeWithText("E2  Svadba").performClick()
        // Episode 2 of season 2 is expected to have id 7022, and the callback passes the season
        // number second.
        assertEquals(7022 to 2, played)
    }
}
