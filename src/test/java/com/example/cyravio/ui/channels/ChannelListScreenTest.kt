/*
 * Drives the channel list screen through category chips, search, favourites and its two click
 * callbacks. The first test runs against the panel's live channels loaded by ChannelListViewModel.
 * The second uses a fixed Loaded state. Starred channels go to FavoriteChannelsStore, and the
 * first test reads that store back from the application context to show the star persisted.
 */
package com.example.cyravio.ui.channels

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.domain.model.Channel
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.data.preferences.FavoriteChannelsStore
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
@Config(qualifiers = "w411dp-h891dp")
class ChannelListScreenTest {
    private val rule = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(ComponentActivityDeclared).around(rule)
    private val panel = XtreamPanelStub()

    @Before fun start() { panel.start() }
    @After fun stop() = panel.stop()

    @Test fun categorySearchFavouriteAndOpen() {
        val viewModel = ChannelListViewModel()
        var watched: Channel? = null
        var archive: Channel? = null
        viewModel.loadXtreamChannels(panel.source())
        rule.setContent {
            val state by viewModel.uiState.collectAsState()
            // onRefresh is wired to refreshXtreamLiveTv here; the second test omits it and relies
            // on the parameter's default.
            ChannelListScreen(state, onChannelClick = { watched = it }, onCatchUp = { archive = it }, onBack = {}, onRefresh = viewModel::refreshXtreamLiveTv)
        }
        rule.waitForText("Vijesti 24")
        rule.onAllNodesWithText("Sport").onFirst().performClick()
        // Waiting for the non-sport channel to vanish proves the chip filtered the list before the
        // count label "2 kanala" is checked.
        rule.waitForGone("Vijesti 24")
        rule.onNodeWithText("2 kanala").assertExists()

        rule.onNodeWithContentDescription("Pretraga").performClick()
        rule.onNodeWithText("Pretraži kanale...").performTextInput("Klub 2")
        rule.waitForGone("Sport Klub 1")
        // Search has narrowed the list to one row, so exactly one node carries the Favorit
        // description, as onNodeWithContentDescription requires. The store must then hold only
        // 202.
        rule.onNodeWithContentDescription("Favorit").performClick()
        assertEquals(setOf("202"), FavoriteChannelsStore(ApplicationProvider.getApplicationContext()).load())

        // Closing search clears it; favourites only then keeps the starred channel.
        rule.onNodeWithContentDescription("Pretraga").performClick()
        rule.onNodeWithContentDescription("Favoriti").performClick()
        rule.onNodeWithText("1 kanala").assertExists()
        rule.onNodeWithText("Sport Klub 2").performClick()
        rule.onNodeWithText("ARHIVA").performClick()
        // The row click and its ARHIVA button must both hand channel 202 to their own callbacks.
        assertEquals("202" to "202", watched?.id to archive?.id)
    }

    @Test fun categoryChipMatchesANameWithSpaces() {
        // onAllNodesWithText matches the whole text by default, so the padded " Sport " name must
        // still yield a chip whose text is exactly Sport. Clicking it must keep Arena 1 and hide
        // the Info channel.
        val channels = listOf(Channel("1", "Arena 1", categoryName = " Sport "), Channel("2", "Vijesti 24", categoryName = "Info"))
        rule.setContent { ChannelListScreen(ChannelListUiState.Loaded(channels), onChannelClick = {}, onCatchUp = {}, onBack = {}) }
        rule.onAllNodesWithText("Sport").onFirst().performClick()
        rule.waitForGone("Vijesti 24")
        rule.onNodeWithText("Arena 1").assertExists()
    }
}
