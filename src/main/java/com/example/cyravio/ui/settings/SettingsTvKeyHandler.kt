/*
 * Handles key-down events for D-pad up and down, moving focus one slot at a time through
 * focusTargets starting from focusedIndexState. It returns true only when focus actually moved, so
 * other keys and presses past either end are left unconsumed.
 */
package com.example.cyravio.ui.settings

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Moves focus between the settings rows with D-pad up/down on Android TV.
internal class SettingsTvKeyHandler(
    private val isAndroidTv: Boolean,
    private val focusTargets: List<FocusRequester>,
    private val confirmClearState: MutableState<Boolean>,
    private val focusedIndexState: MutableState<Int>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Ignores everything off TV, while the clear-history confirmation is open, and on key-up,
        // so each press moves focus only once.
        if (!isAndroidTv || confirmClearState.value || event.type != KeyEventType.KeyDown) return false
        val direction = when (event.key) {
            Key.DirectionUp -> -1
            Key.DirectionDown -> 1
            else -> 0
        }
        // focusedIndexState is only read here and never written.
        val next = focusedIndexState.value + direction
        // For example, pressing down at index 5 gives 6. If focusTargets has six entries (0..5), 6
        // is out of range, so focus stays put and false is returned.
        if (direction != 0 && next in focusTargets.indices) {
            focusTargets[next].requestFocus()
            return true
        }
        return false
    }
}
