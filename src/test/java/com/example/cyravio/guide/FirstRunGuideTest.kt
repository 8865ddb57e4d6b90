/*
 * Drives two Compose screens under Robolectric at a fixed phone size. FirstRunGuide lays pages for
 * the current GuideSection over its content and records each finished or skipped section in the
 * "first_run_guides" shared preferences. Changing the section state therefore shows or hides the
 * overlay. The EPG test loads a channel from a locally started XtreamPanelStub through
 * ChannelRepository, feeds GuideViewModel's state to GuideScreen, and checks that tapping the live
 * programme reports that channel.
 */
package com.example.cyravio.guide

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.ui.ComponentActivityDeclared
import com.example.cyravio.ui.guide.GuideScreen
import com.example.cyravio.ui.guide.GuideViewModel
import com.example.cyravio.ui.source
import com.example.cyravio.ui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class FirstRunGuideTest {
    private val rule = createComposeRule()
    /**
     * ComponentActivityDeclared is the outer rule, so it applies before the compose rule starts
     * its activity.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(ComponentActivityDeclared).around(rule)

    @Test fun pagesThenFinishAndSkipAreRemembered() {
        // section is snapshot state, so assigning it later recomposes the guide and its content
        // with the new section.
        var section by mutableStateOf(GuideSection.Movies)
        rule.setContent { FirstRunGuide(section, isTv = false) { Text("SADRŽAJ ${section.name}") } }
        rule.onNodeWithText("Kategorije filmova").assertExists()
        // The counter shows that the Movies section has two pages; "Dalje" then moves to the
        // second.
        rule.onNodeWithText("1 / 2").assertExists()
        rule.onNodeWithText("Dalje").performClick()
        rule.onNodeWithText("Dodirnite poster za detalje filma, zatim dugme za puštanje. Nazad vraća na listu.").assertExists()
        rule.onNodeWithText("Razumem").performClick()
        // Finishing on the last page hides the overlay.
        rule.onNodeWithText("Film i plejer").assertDoesNotExist()

        section = GuideSection.Series
        rule.onNodeWithText("Kategorije serija").assertExists()
        // Skipping also closes the overlay and counts the section as seen.
        rule.onNodeWithText("Preskoči").performClick()
        rule.onNodeWithText("Kategorije serija").assertDoesNotExist()
        rule.onNodeWithText("SADRŽAJ Series").assertExists()
        val seen = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("first_run_guides", 0)
        // Both sections are stored under their enum names, one for finishing and one for skipping.
        assertTrue(seen.getBoolean("Movies", false) && seen.getBoolean("Series", false))

        section = GuideSection.Movies
        // Movies was already marked seen, so switching back shows no overlay again.
        rule.onNodeWithText("Kategorije filmova").assertDoesNotExist()
    }

    @Test fun epgGuideLoadsTheChannelAndOpensLive() {
        val panel = XtreamPanelStub().apply { start() }
        try {
            val source = panel.source()
            // first throws if channel "101" is missing from the loaded list.
            val channel = runBlocking { ChannelRepository().loadChannels(source) }.first { it.id == "101" }
            val viewModel = GuideViewModel()
            var live = ""
            rule.setContent {
                val state by viewModel.state.collectAsState()
                // onLive records the id of the channel whose live programme was chosen; the other
                // callbacks do nothing.
                GuideScreen(listOf(channel), source, state, onLoad = viewModel::load, onLive = { live = it.id }, onArchive = {}, onBack = {})
            }
            // Hourly programmes of the archive days come first; the live one is further down.
            rule.waitForText("ARHIVA", substring = true)
            // The scrollable node that holds the archive rows is the programme list.
            // performScrollToNode scrolls it until an item with the live text is composed, because
            // a lazy list may not have composed it yet.
            rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("ARHIVA", substring = true)))
                .performScrollToNode(hasText("UŽIVO", substring = true))
            rule.onNodeWithText("UŽIVO", substring = true).performClick()
            assertEquals("101", live)
        } finally {
            // finally stops the panel even when an assertion above fails.
            panel.stop()
        }
    }
}
