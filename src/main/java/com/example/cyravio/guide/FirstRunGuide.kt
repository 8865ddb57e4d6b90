/*
 * Renders the caller's content and, over it, a paged guide dialog for one GuideSection. It reads
 * the saved seen flags for every section from private shared preferences and asks the section,
 * through shouldShow, whether its guide should open. The dialog steps through the section's pages,
 * which depend on isTv. Skipping, dismissing or confirming the last page stores this section's
 * flag and hides the dialog.
 */
package com.example.cyravio.guide

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

@Composable
fun FirstRunGuide(section: GuideSection, isTv: Boolean, content: @Composable () -> Unit) {
    val context = LocalContext.current
    // Keyed on the context, so the preferences handle is looked up once and reused; the lookup
    // goes through the application context.
    val preferences = remember(context) { context.applicationContext.getSharedPreferences("first_run_guides", android.content.Context.MODE_PRIVATE) }
    // Flags are stored under each section's enum name, so the set holds every section whose flag
    // is true, not only this one.
    val shownKeys = remember(section, preferences) {
        GuideSection.entries.filter { preferences.getBoolean(it.name, false) }.toSet()
    }
    // Keyed on section, so switching sections recomputes visibility, while within one section
    // finish() sets it false and it stays false.
    var visible by remember(section, preferences) { mutableStateOf(section.shouldShow(shownKeys)) }
    // Restarts at the first page whenever the section changes.
    var pageIndex by remember(section) { mutableIntStateOf(0) }
    val pages = remember(section, isTv) { section.pages(isTv) }

    // Content is composed whether or not the guide shows, and the dialog sits on top of it.
    content()
    if (visible) {
        // Remembers that this section's guide was seen and closes the dialog.
        fun finish() {
            // apply() writes in the background, so it is the in-memory visible flag that hides the
            // dialog at once.
            preferences.edit().putBoolean(section.name, true).apply()
            visible = false
        }
        // Back press or tapping outside counts as finishing, so the guide is marked seen.
        Dialog(onDismissRequest = { finish() }) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF121B27), RoundedCornerShape(20.dp))
                    .padding(24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                Text("ONLINE TV • VODIČ", color = Color(0xFF29B6F6), fontSize = 14.sp, fontWeight = FontWeight.Bold)
                Text(pages[pageIndex].title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Text(pages[pageIndex].body, color = Color(0xFFD5E0EC), fontSize = 17.sp, lineHeight = 24.sp)
                // Shown one-based, e.g. index 0 of 3 pages reads "1 / 3".
                Text("${pageIndex + 1} / ${pages.size}", color = Color(0xFF9CAFC3), fontSize = 13.sp)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    Button(
                        onClick = { finish() },
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF354456))
                    ) { FirstRunGuideSkipLabel() }
                    // With 3 pages, index 2 equals lastIndex 2, so this button finishes instead of
                    // advancing.
                    Button(onClick = {
                        if (pageIndex == pages.lastIndex) finish() else pageIndex += 1
                    }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF087DB6))) {
                        Text(if (pageIndex == pages.lastIndex) "Razumem" else "Dalje")
                    }
                }
            }
        }
    }
}
