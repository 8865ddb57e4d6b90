/*
 * Renders a hardcoded label string; the RowScope receiver restricts calls to row content, such as
 * a button's content.
 */
package com.example.cyravio.ui.xtream

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.LogoutButtonLabel() {
    Text("Odjavi se")
}
