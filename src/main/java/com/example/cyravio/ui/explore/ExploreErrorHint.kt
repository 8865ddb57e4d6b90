/*
 * Shows a placeholder row for a load failure, with the stored error text placed after a fixed
 * prefix.
 */
package com.example.cyravio.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal class ExploreErrorHint(private val error: String) {
    @Composable operator fun invoke(s: LazyItemScope) {
        Hint("Učitavanje: $error")
    }
}
