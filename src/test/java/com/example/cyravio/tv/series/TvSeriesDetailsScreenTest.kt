package com.example.cyravio.tv.series

import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.cyravio.core.domain.model.Series
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.data.preferences.FavoriteContentStore
import com.example.cyravio.tv.movies.pressDpad
import com.example.cyravio.tv.movies.settle
import com.example.cyravio.tv.movies.settleUntilText
import com.example.cyravio.tv.tvComposeRule
import com.example.cyravio.tv.tvRules
import com.example.cyravio.ui.series.SeriesDetailsViewModel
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
class TvSeriesDetailsScreenTest {
    private val rule = tvComposeRule().apply { mainClock.autoAdvance = false }
    @get:Rule val rules = tvRules(rule)
    private val panel = XtreamPanelStub().apply { start() }
    private val played = mutableListOf<String>()

    @After fun stop() = panel.stop()

    private fun open(): FavoriteContentStore {
        val store = FavoriteContentStore(rule.activity)
        val viewModel = SeriesDetailsViewModel()
        rule.setContent {
            var isFavorite by remember { mutableStateOf(store.isSeries(701)) }
            TvSeriesDetailsScreen(
                series = Series(701, "Selo na brdu"),
                isFavorite = isFavorite,
                onFavoriteClick = { isFavorite = store.toggleSeries(701) },
                viewModel = viewModel,
                source = panel.source(),
                initialSeasonNumber = null,
                onEpisodeClick = { episode, season -> played += "S${season}E${episode.episodeNumber}" },
                onBack = {},
            )
        }
        rule.settleUntilText("E1  Dolazak")
        rule.settle()
        return store
    }

    @Test
    fun seasonsEpisodesAndFavouriteWithTheRemote() {
        val store = open()
        // Right picks season 2, down enters its episodes, right and OK plays the second one.
        rule.pressDpad(KEYCODE_DPAD_RIGHT)
        rule.settleUntilText("E1  Povratak")
        rule.pressDpad(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        assertEquals(listOf("S2E2"), played)
        // Up to the seasons, up again to the favourite button, which takes OK.
        rule.pressDpad(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER)
        rule.settleUntilText("★ UKLONI IZ OMILJENIH")
        assertTrue(store.isSeries(701))
        // Down returns to the strips: OK on the seasons enters the episodes, whose cursor was kept.
        rule.pressDpad(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER)
        assertEquals(listOf("S2E2", "S2E2"), played)
    }

    @Test
    fun seasonAndEpisodeCursorsStopAtTheEnds() {
        open()
        // Past the last episode the cursor stays on it.
        rule.pressDpad(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        // Left past the first season stays there and puts the episode cursor back to the first.
        rule.pressDpad(KEYCODE_DPAD_UP, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        // Right past the last season stays on it.
        rule.pressDpad(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertEquals(listOf("S1E3", "S1E1", "S2E1"), played)
    }
}
