/*
 * Shows the fixed skip text, callable only inside a Row's content.
 */
package com.example.cyravio.guide

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.FirstRunGuideSkipLabel() {
    Text("Preskoči")
}
