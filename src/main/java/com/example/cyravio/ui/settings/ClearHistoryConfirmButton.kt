/*
 * Renders the confirm action of the clear-history dialog: one click empties the playback history
 * store, sets the shared cleared flag and lowers the confirm flag that keeps the dialog open.
 */
package com.example.cyravio.ui.settings

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.example.cyravio.data.preferences.PlaybackHistoryStore

// Confirm button of the clear-history dialog: wipes the history and closes the dialog.
internal class ClearHistoryConfirmButton(
    private val playbackHistory: PlaybackHistoryStore,
    private val historyCleared: MutableState<Boolean>,
    private val confirmClear: MutableState<Boolean>) {
    @Composable
    fun invoke() {
        // Cached per store instance, so recompositions pass the same onClick lambda instead of
        // building a new one.
        val onClick: () -> Unit = remember(playbackHistory) {
            {
                playbackHistory.clearAll()
                historyCleared.value = true
                confirmClear.value = false
            }
        }
        // The orange container sets this choice apart from the Cancel button's card colour.
        Button(
            onClick = onClick,
            colors = ButtonDefaults.buttonColors(
                containerColor = SettingsOrange
            ),
            content = { Text("Clear") }
        )
    }
}
