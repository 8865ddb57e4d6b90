/*
 * Shows channels in a lazy vertical list and, when a selected channel id is given, scrolls to that
 * channel once and moves focus to its row. Rows are given the caller's click and favorite
 * callbacks. Favorite status comes from the id set passed in.
 */
package com.example.cyravio.tv.channels

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester
import com.cyravio.core.domain.model.Channel
import kotlinx.coroutines.delay

@Composable
fun TvChannelList(
    channels: List<Channel>,
    initialSelectedChannelId: String? = null,
    dimensions: TvChannelDimensions,
    onChannelClick: (Channel) -> Unit,
    favorites: Set<String> = emptySet(),
    onFavorite: (Channel) -> Unit = {}
) {
    val listState = rememberLazyListState()
    val restoreFocusRequester = remember { FocusRequester() }
    // Focus is restored only once per selected channel id
    var restorePending by remember(initialSelectedChannelId) { mutableStateOf(true) }

    LaunchedEffect(channels, initialSelectedChannelId) {
        val savedIndex = channels.indexOfFirst { it.id == initialSelectedChannelId }
        // indexOfFirst returns -1 when no channel matches, including when the id is null, so no
        // restore happens then.
        if (!restorePending || savedIndex < 0) return@LaunchedEffect
        listState.scrollToItem(savedIndex)
        // Focus is requested 250 ms after the scroll finishes, on the row that holds
        // restoreFocusRequester.
        delay(250)
        restoreFocusRequester.requestFocus()
        // Later changes to channels will not restore focus again; only a new selected id resets
        // this flag.
        restorePending = false
    }

    LazyColumn(state = listState) {
        // Keys come from channel ids, so Compose needs each id in the list to be unique.
        itemsIndexed(
            items = channels,
            key = { _, channel -> channel.id }
        ) { index, channel ->
            TvChannelRow(
                channel = channel,
                index = index,
                dimensions = dimensions,
                requester = if (channel.id == initialSelectedChannelId) restoreFocusRequester else null,
                onFocused = {
                    val firstVisible = listState.firstVisibleItemIndex
                    if (index < firstVisible || index > firstVisible + 5) {
                        // With firstVisible at 10, rows 10 to 15 stay put, while focusing row 9 or
                        // 16 asks the list to scroll.
                        listState.requestScrollToItem(index)
                    }
                },
            onClick = { onChannelClick(channel) },
            isFavorite = favorites.contains(channel.id),
            onFavoriteClick = { onFavorite(channel) }
            )
        }
    }
}
