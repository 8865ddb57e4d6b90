package com.example.cyravio.ui

import android.content.ComponentName
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeContentTestRule
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.stubs.XtreamPanelStub
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import android.os.Looper
import java.time.Duration

/**
 * createComposeRule() starts androidx's ComponentActivity, which the app manifest does not declare:
 * this outer rule registers it with Robolectric's package manager first.
 */
object ComponentActivityDeclared : TestRule {
    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            val context = ApplicationProvider.getApplicationContext<Context>()
            shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
            base.evaluate()
        }
    }
}

/** The account of the running panel stand-in, typed as a user would. */
fun XtreamPanelStub.source() = PlaylistSource.XtreamCodes(url, XtreamPanelStub.USERNAME, XtreamPanelStub.PASSWORD)

/** Waits while the view models fetch from the stand-in until a node shows the text. */
fun ComposeContentTestRule.waitForText(text: String, substring: Boolean = false) =
    waitUntil(30_000) { onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

/** Waits until no node shows the text. */
fun ComposeContentTestRule.waitForGone(text: String) =
    waitUntil(30_000) { onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty() }

/** For view models without a screen: runs the main looper until the condition holds. */
fun awaitMain(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in 30 s" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(10)
    }
}
