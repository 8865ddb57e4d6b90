/*
 * Renders the cancel action of the clear-history dialog, which only lowers the shared confirm flag
 * and leaves the history and cleared flag untouched.
 */
package com.example.cyravio.ui.settings

import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

// Dismiss button of the clear-history dialog: only closes the dialog.
internal class ClearHistoryDismissButton(
    private val confirmClear: MutableState<Boolean>) {
    @Composable
    fun invoke() {
        // Remembered with no key, so the lambda built on first composition is kept and writes to
        // the confirmClear captured then.
        val onClick: () -> Unit = remember {
            {
                confirmClear.value = false
            }
        }
        Button(
            onClick = onClick,
            colors = ButtonDefaults.buttonColors(
                containerColor = SettingsCard
            ),
            content = { Text("Cancel") }
        )
    }
}
