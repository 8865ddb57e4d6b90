package com.example.cyravio.tv

import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics

// Clickable for both touch and the remote: focusable in any input mode, a tap clicks, and the
// confirm keys (DPAD center, Enter) click on key-up while focused; their key-down is consumed too.
fun Modifier.tvRemoteClickable(enabled: Boolean = true, onClick: () -> Unit): Modifier = this
    .onKeyEvent { event ->
        val confirm = event.key == Key.DirectionCenter || event.key == Key.Enter || event.key == Key.NumPadEnter
        if (enabled && confirm && event.type == KeyEventType.KeyUp) onClick()
        enabled && confirm
    }
    .focusable(enabled)
    .semantics(mergeDescendants = true) {
        role = Role.Button
        if (enabled) onClick { onClick(); true } else disabled()
    }
    .pointerInput(enabled, onClick) { if (enabled) detectTapGestures { onClick() } }
