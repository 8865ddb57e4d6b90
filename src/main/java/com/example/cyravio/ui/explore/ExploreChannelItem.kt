/*
 * Draws the list row for the channel at index i, labelled as a TV channel, and passes isTv through
 * to the row.
 */
package com.example.cyravio.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyravio.core.domain.model.Channel

internal class ExploreChannelItem(
    private val items: List<Channel>,
    private val isTv: Boolean,
    private val onChannel: (Channel) -> Unit,
) {
    @Composable operator fun invoke(s: LazyItemScope, i: Int) {
        val ch = items[i]
        // The click lambda captures ch, so a tap reports exactly this channel.
        ExploreRow(ch.name, "TV kanal", isTv, onClick = ExploreChannelClick(onChannel, ch))
    }
}
