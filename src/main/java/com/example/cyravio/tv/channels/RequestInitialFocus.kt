package com.example.cyravio.tv.channels

import androidx.compose.ui.focus.FocusRequester
import com.cyravio.core.domain.model.Channel
import kotlinx.coroutines.delay

/**
 * After a short delay, focuses the category list unless the initially selected
 * channel is among the filtered channels.
 */
internal suspend fun requestInitialFocus(
    categories: List<TvChannelCategory>,
    initialSelectedChannelId: String?,
    filteredChannels: List<Channel>,
    categoryFocusRequester: FocusRequester
) {
    // If the calling coroutine is cancelled during this 200 ms wait, focus is never requested.
    delay(200)
    if (categories.isNotEmpty()) {
        val hasTarget = initialSelectedChannelId != null &&
            filteredChannels.any { it.id == initialSelectedChannelId }
        // A null id, or an id not found in filteredChannels, sends focus to the category list.
        if (!hasTarget) {
            categoryFocusRequester.requestFocus()
        }
    }
}
