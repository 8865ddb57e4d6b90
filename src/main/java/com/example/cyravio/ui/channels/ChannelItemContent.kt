/*
 * Draws the channel at a list index with its favorite flag and its click and catch-up actions.
 * Favorites are a shared set of channel ids. Toggling a favorite first updates that state so the
 * row recomposes, then saves the new set to the store.
 */
package com.example.cyravio.ui.channels

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.example.cyravio.data.preferences.FavoriteChannelsStore
import com.cyravio.core.domain.model.Channel

internal class ChannelItemContent(
    private val items: List<Channel>,
    private val favoriteStore: FavoriteChannelsStore,
    private val onChannelClick: (Channel) -> Unit,
    private val onCatchUp: (Channel) -> Unit,
    private val favorites: MutableState<Set<String>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val ch = items[index]
        val isFav = ch.id in favorites.value
        ChannelItem(ch, isFav, {
            // Toggle the channel's favorite state and persist it
            val newFavs = if (ch.id in favorites.value) favorites.value - ch.id else favorites.value + ch.id
            favorites.value = newFavs
            favoriteStore.save(newFavs)
        }, { onChannelClick(ch) }) { onCatchUp(ch) }
    }
}
