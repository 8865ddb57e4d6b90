/*
 * Checks the catch-up archive screen against the local panel run by XtreamPanelStub. Channels are
 * loaded from the panel, CatchUpViewModel loads channel 101's archive, and its state flow drives
 * CatchUpScreen. A clicked programme is then turned into a play URL by the same view model. The
 * panel must be started before each test and stopped after it, and load is called before
 * setContent.
 */
package com.example.cyravio.ui.catchup

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.CatchUpProgram
import com.cyravio.stubs.XtreamPanelStub
import com.example.cyravio.ui.ComponentActivityDeclared
import com.example.cyravio.ui.source
import com.example.cyravio.ui.waitForText
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CatchUpScreenTest {
    private val rule = createComposeRule()
    /**
     * RuleChain makes ComponentActivityDeclared the outer rule, so it applies before the compose
     * rule starts and finishes after the compose rule ends.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(ComponentActivityDeclared).around(rule)
    private val panel = XtreamPanelStub()

    @Before fun start() { panel.start() }
    @After fun stop() = panel.stop()

    @Test fun archiveListsPastProgrammesAndOneOpensItsTimeshiftUrl() {
        val source = panel.source()
        // first throws NoSuchElementException if the panel lists no channel whose id is 101, so
        // the test fails here rather than later.
        val channel = runBlocking { ChannelRepository().loadChannels(source) }.first { it.id == "101" }
        val viewModel = CatchUpViewModel()
        var picked: CatchUpProgram? = null
        viewModel.load(source, channel)
        rule.setContent {
            val state by viewModel.state.collectAsState()
            CatchUpScreen(channel, state, isAndroidTv = false, onPlay = { picked = it }, onRefresh = {}, onBack = {})
        }
        rule.waitForText("ARHIVA · Vijesti 24")
        // Which titles are on screen depends on the hour, so the list is scrolled to one.
        rule.waitUntil(30_000) { rule.onAllNodes(hasScrollToIndexAction()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Večernji dnevnik", substring = true))
        rule.onAllNodes(hasText("Večernji dnevnik", substring = true) and hasClickAction()).onFirst().performClick()
        // picked!! fails if the click never reached onPlay. The URL must start with the panel's
        // base URL and contain the channel id.
        val url = viewModel.playUrl(source, channel, picked!!)
        assertTrue(url, url!!.startsWith(panel.url) && "101" in url)
    }
}
