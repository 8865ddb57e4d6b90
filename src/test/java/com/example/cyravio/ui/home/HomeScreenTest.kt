/*
 * Renders the home screen with fixed account values and checks its labels. It also checks that
 * each button calls its own callback. No panel is needed, since HomeScreen takes only plain
 * strings and lambdas.
 */
package com.example.cyravio.ui.home

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.example.cyravio.ui.ComponentActivityDeclared
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeScreenTest {
    private val rule = createComposeRule()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(ComponentActivityDeclared).around(rule)

    @Test fun accountLabelsAndEveryButton() {
        val pressed = mutableListOf<String>()
        rule.setContent {
            HomeScreen(
                username = "demo", activeUntil = "31.12.2026", licenseLabel = "Licenca: Trial",
                onLiveTv = { pressed += "live" }, onMovies = { pressed += "movies" }, onSeries = { pressed += "series" },
                onSearch = { pressed += "search" }, onContinue = { pressed += "list" }, onSettings = { pressed += "settings" },
                onLogout = { pressed += "logout" },
            )
        }
        rule.onNodeWithText("Aktivan do: 31.12.2026").assertExists()
        rule.onNodeWithText("Licenca: Trial").assertExists()
        // The buttons are clicked in a fixed order and each callback appends its own tag.
        // Comparing the whole list therefore shows that every button fires and that none is wired
        // to another button's callback.
        listOf("LIVE TV", "FILMOVI", "SERIJE", "🔎", "♥", "⚙", "Odjavi se").forEach { rule.onNodeWithText(it).performClick() }
        assertEquals(listOf("live", "movies", "series", "search", "list", "settings", "logout"), pressed)
    }
}
