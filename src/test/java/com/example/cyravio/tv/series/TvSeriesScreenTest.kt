/*
 * Drives the TV series grid with remote keys: the grid first, then the category pills, the search
 * field and the Back button above it, plus the remote's own Back key. open() starts the
 * XtreamPanelStub panel and loads SeriesViewModel from it. It records each opened series id in a
 * list, with -1 for Back, so one list assertion checks a whole key sequence. The second test
 * rebuilds the panel from its default JSON with seven series, to check the five-column edge and
 * the short last row.
 */
package com.example.cyravio.tv.series

import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.compose.ui.test.assertIsFocused
import androidx.compose.ui.test.onNodeWithText
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.tv.movies.pressDpad
import com.example.cyravio.tv.movies.settle
import com.example.cyravio.tv.movies.settleUntilText
import com.example.cyravio.tv.tvComposeRule
import com.example.cyravio.tv.tvRules
import com.example.cyravio.ui.series.SeriesViewModel
import com.example.cyravio.ui.source
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-television")
class TvSeriesScreenTest {
    private val rule = tvComposeRule().apply { mainClock.autoAdvance = false }
    @get:Rule val rules = tvRules(rule)
    /**
     * A var that is not started here: the second test swaps in a panel with other data before
     * open() starts it, and stop() ends whichever panel is current.
     */
    private var panel = XtreamPanelStub()

    @After fun stop() = panel.stop()

    /**
     * Must run after any panel swap, since it starts the panel and builds the view model's source
     * from it.
     */
    private fun open(): MutableList<Int> {
        panel.start()
        val viewModel = SeriesViewModel().apply { load(panel.source()) }
        val opened = mutableListOf<Int>()
        rule.setContent { TvSeriesScreen(viewModel, onSeriesClick = { opened += it.id }, onBack = { opened += -1 }) }
        // Matches any count label containing " serija", so open() works for both data sets.
        rule.settleUntilText(" serija", substring = true)
        rule.settle()
        return opened
    }

    @Test
    fun gridCategoriesSearchAndBackWithTheRemote() {
        val opened = open()
        rule.onNodeWithText("2 serija").assertExists()
        // The grid has the keys first: right to the second series, OK opens it.
        rule.pressDpad(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        // Up from the top row drives the pills: right to the first category, OK applies it.
        rule.pressDpad(KEYCODE_DPAD_UP, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        // The count falls from 2 to 1 once the category is applied.
        rule.settleUntilText("1 serija")
        rule.pressDpad(KEYCODE_DPAD_CENTER)
        // 801 came from the grid's second card, and 701 from the OK pressed after the category
        // applied, with no key in between.
        assertEquals(listOf(801, 701), opened)
        // Up twice reaches the search field, once more the Back button; down returns.
        rule.pressDpad(KEYCODE_DPAD_UP, KEYCODE_DPAD_UP)
        rule.onNodeWithText("Traži seriju...").assertIsFocused()
        rule.pressDpad(KEYCODE_DPAD_UP)
        rule.onNodeWithText("←  NAZAD").assertIsFocused()
        // Three downs go back past the field and the pills into the grid, where OK opens 701
        // again.
        rule.pressDpad(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertEquals(listOf(801, 701, 701), opened)
        // The remote's Back leaves the grid.
        rule.pressDpad(KEYCODE_BACK)
        // The remote's Back ran onBack, which appends -1.
        assertEquals(-1, opened.last())
    }

    @Test
    fun rightStopsAtTheFifthColumnAndDownNeedsACardBelow() {
        // Seven series in one category: two rows, the second with two cards.
        val data = Json.parseToJsonElement(XtreamPanelStub.defaultData()).jsonObject
        // The copies keep all of the first series' other fields and change only series_id (702 to
        // 707) and name, so all seven share its category.
        val first = data.getValue("series").jsonArray[0].jsonObject
        val more = (2..7).map { JsonObject(first + mapOf("series_id" to JsonPrimitive(700 + it), "name" to JsonPrimitive("Serija $it"))) }
        // The new panel is built but not started, because open() starts it.
        panel = XtreamPanelStub(JsonObject(data + ("series" to JsonArray(listOf(first) + more))).toString())
        val opened = open()
        // Four rights go from 701 to 705 in column 5, and the fifth has no column 6 to reach, so
        // OK opens 705.
        rule.pressDpad(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER)
        // The second row holds only 706 and 707, so down from 705 finds no card below, focus
        // stays, and OK opens 705 again.
        rule.pressDpad(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        // Three lefts go from column 5 to column 2 (702), and down reaches 707 below it.
        rule.pressDpad(KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_LEFT, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        // Nothing lies below the last row, so OK opens 707 again.
        rule.pressDpad(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER)
        assertEquals(listOf(705, 705, 707, 707), opened)
    }
}
