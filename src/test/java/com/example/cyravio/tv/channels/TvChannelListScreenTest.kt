/*
 * Drives TvChannelListScreen with remote key presses through the tvRules helpers, whose compose
 * clock moves only through press, settle and waitFor. ChannelListViewModel loads channels from a
 * locally started XtreamPanelStub. The screen's callbacks append channel ids to requested,
 * fullscreen and catchUp, so each test asserts which actions the keys triggered. Tests cover
 * category filtering and a first OK that previews a channel with its EPG before a second OK goes
 * fullscreen. They also cover catch-up, favourites, search, and reopening the list on an initial
 * category and channel, with the channels loaded either before or after the screen appears.
 */
package com.example.cyravio.tv.channels

import android.app.Application
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.stubs.SoftwareAndroidKeyStore
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.data.preferences.FavoriteChannelsStore
import com.example.cyravio.tv.press
import com.example.cyravio.tv.settle
import com.example.cyravio.tv.tvComposeRule
import com.example.cyravio.tv.tvRules
import com.example.cyravio.tv.waitFor
import com.example.cyravio.ui.channels.ChannelListUiState
import com.example.cyravio.ui.channels.ChannelListViewModel
import com.example.cyravio.ui.channels.EpgUiState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television")
class TvChannelListScreenTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val panel = XtreamPanelStub()
    private val compose = tvComposeRule()
    /**
     * tvRules puts the compose rule inside the TV setup and turns off the compose clock's
     * auto-advance, so time moves only when a helper moves it.
     */
    @get:Rule val rules = tvRules(compose)
    private val viewModel = ChannelListViewModel()
    /**
     * Channel ids passed to onRequestEpg, in order. JUnit builds a new test instance per test, so
     * these lists start empty.
     */
    private val requested = mutableListOf<String>()
    private val fullscreen = mutableListOf<String>()
    private val catchUp = mutableListOf<String>()

    @Before fun setUp() {
        // The keystore goes in before the panel starts and before any test loads channels or saves
        // favourites.
        SoftwareAndroidKeyStore.install()
        panel.start()
    }

    /**
     * Stopping after each test leaves the next test's start free to serve again.
     */
    @After fun tearDown() = panel.stop()

    private fun load() {
        viewModel.loadXtreamChannels(PlaylistSource.XtreamCodes(panel.url, XtreamPanelStub.USERNAME, XtreamPanelStub.PASSWORD))
        // waitFor lets compose time pass while the panel answers in real time, until the state is
        // Loaded.
        compose.waitFor { viewModel.uiState.value is ChannelListUiState.Loaded }
    }

    /**
     * Reads the unmerged tree, so the focused node can be a row or container whose text sits in a
     * descendant. Either form passes.
     */
    private fun assertFocusOn(text: String) =
        compose.onNode(isFocused(), useUnmergedTree = true).assert(hasText(text) or hasAnyDescendant(hasText(text)))

    /**
     * Content is set before loading unless loaded is true, so one helper covers channels that
     * arrive after the screen opens as well as channels that were already there.
     */
    private fun showList(initialCategoryId: String? = null, initialChannelId: String? = null, loaded: Boolean = false) {
        compose.setContent {
            val state by viewModel.uiState.collectAsState()
            val categories by viewModel.categories.collectAsState()
            val epg by viewModel.epgState.collectAsState()
            TvChannelListScreen(
                state = state,
                categories = categories,
                epgState = epg,
                onRequestEpg = { requested += it.id; viewModel.loadEpgForChannel(it) },
                onChannelClick = { fullscreen += it.id },
                onCatchUpClick = { catchUp += it.id },
                initialCategoryId = initialCategoryId,
                initialChannelId = initialChannelId,
                onRefresh = { viewModel.refreshXtreamLiveTv() },
                onBack = {}
            )
        }
        if (!loaded) load()
        // The list and the category column take focus after a short pause.
        compose.settle(500)
    }

    /**
     * Waits for the EPG, then returns the title of the first programme whose end lies after the
     * current wall-clock time. That is the one on now, which the preview should show.
     */
    private fun epgNow(): String {
        compose.waitFor { viewModel.epgState.value is EpgUiState.Loaded }
        compose.settle()
        val now = System.currentTimeMillis()
        return (viewModel.epgState.value as EpgUiState.Loaded).programs.first { it.endTimeMillis > now }.title
    }

    @Test
    fun categoriesPreviewWithEpgSecondOkFullscreenCatchUpFavouriteAndSearch() {
        showList()
        // Category names also stand under each channel name.
        listOf("SVE KATEGORIJE", "\u2605 OMILJENI", "Informativni", "Sport", "Dokumentarni")
            .forEach { compose.onAllNodesWithText(it).onFirst().assertExists() }
        // Focus starts in the category column on the first entry.
        assertFocusOn("SVE KATEGORIJE")

        // Down to "Sport", OK: only its channels stay.
        compose.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        compose.onNodeWithText("Vijesti 24").assertDoesNotExist()
        compose.onNodeWithText("Sport Klub 2").assertExists()

        // Into the list, up to Sport Klub 1, OK: a preview with the channel's EPG and its archive action.
        compose.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER)
        // A single OK requested the EPG once, for channel 201, and did not go fullscreen.
        assertEquals(listOf("201"), requested)
        val now = epgNow()
        // Two nodes: the row in the list and the preview.
        compose.onAllNodesWithText("Sport Klub 1").assertCountEquals(2)
        compose.onAllNodesWithText(now).onFirst().assertExists()
        compose.onNodeWithText("SADA").assertExists()
        assertEquals(emptyList<String>(), fullscreen)

        // The second OK goes fullscreen; right to the panel's ARHIVA opens catch-up.
        compose.press(KEYCODE_DPAD_CENTER)
        assertEquals(listOf("201"), fullscreen)
        // Two RIGHT presses from the list reach the archive action in the preview panel.
        compose.press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        assertEquals(listOf("201"), catchUp)

        // The star inside a row takes no D-pad focus; it is tapped. The favourite is saved and listed.
        compose.onNode(hasContentDescription("Dodaj u omiljene") and hasAnyAncestor(hasText("Sport Klub 2"))).performClick()
        // A new FavoriteChannelsStore reads back the saved ids.
        assertEquals(setOf("202"), FavoriteChannelsStore(app).load())
        compose.press(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER)
        // Sport Klub 1 now appears once rather than twice, while Sport Klub 2 is shown.
        compose.onAllNodesWithText("Sport Klub 1").assertCountEquals(1)
        compose.onNodeWithText("Sport Klub 2").assertExists()

        // Search within the category, ignoring case; nothing found says so.
        compose.onNode(hasSetTextAction()).performTextInput("VIJESTI")
        // Lets the filtered list recompose before the check.
        compose.settle()
        compose.onNodeWithText("Nema rezultata pretrage.").assertExists()
    }

    @Test
    fun reopenedListFocusesTheLastChannelLoadsItsEpgAndOneOkGoesFullscreen() {
        // Back from the player the channels are already there.
        load()
        // The channels are already Loaded when the screen opens on category "2" and channel "202".
        showList(initialCategoryId = "2", initialChannelId = "202", loaded = true)
        compose.onNodeWithText("Vijesti 24").assertDoesNotExist()
        assertFocusOn("Sport Klub 2")
        // Focusing the initial channel requests its EPG without any key press.
        assertEquals(listOf("202"), requested)
        compose.onAllNodesWithText(epgNow()).onFirst().assertExists()
        // No ARHIVA for a channel without archive days.
        compose.onNodeWithText("ARHIVA").assertDoesNotExist()
        // The preview is already up, so a single OK goes fullscreen.
        compose.press(KEYCODE_DPAD_CENTER)
        assertEquals(listOf("202"), fullscreen)
    }

    @Test
    fun listThatLoadsAfterReopeningStillTakesTheLastChannelWithOneOk() {
        // Live TV from Home reloads the list, so it arrives after the screen opened.
        showList(initialCategoryId = "2", initialChannelId = "202")
        assertFocusOn("Sport Klub 2")
        // Two nodes again: the focused row and its preview.
        compose.onAllNodesWithText("Sport Klub 2").assertCountEquals(2)
        compose.press(KEYCODE_DPAD_CENTER)
        // One EPG request and one OK that went straight to fullscreen.
        assertEquals(listOf("202"), requested)
        assertEquals(listOf("202"), fullscreen)
    }
}
