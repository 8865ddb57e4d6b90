/*
 * Draws the channel at an index as an ExploreRow with a fixed subtitle; clicks go to onChannel
 * through ExploreChannelClick.
 */
package com.example.cyravio.ui.explore

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.cyravio.core.domain.model.Channel

// Lazy list row for one TV channel.
class ChannelItemContent(
    private val items: List<Channel>,
    private val isTv: Boolean,
    private val onChannel: (Channel) -> Unit,
) {

    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {

        // The index must lie within items or this throws; scope goes unused.
        val item = items[index]

        ExploreRow(
            title = item.name,
            subtitle = "TV kanal",
            isTv = isTv,
            onClick = ExploreChannelClick(onChannel, item),
        )
    }
}
