/*
 * Draws the continue-watching entry at an index as an ExploreRow whose click handler comes from
 * the entry itself.
 */
package com.example.cyravio.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Lazy list row for one "continue watching" entry.
class ContinueItemContent(
    private val items: List<ContinueItem>,
    private val isTv: Boolean,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Progress above zero appends a percentage: detail "Ep 3" with progress 40 gives "Ep 3 •
        // 40%".
        ExploreRow(
            title = item.title,
            subtitle = item.detail + if (item.progress > 0) " • ${item.progress}%" else "",
            isTv = isTv,
            onClick = item.onClick,
        )
    }
}
