package com.example.cyravio.tv.channels

import com.cyravio.core.domain.model.Channel

/**
 * When the list reopens on a channel (after the player or catch-up), announces that channel again
 * so its EPG is loaded for the preview. Without an initial id nothing is announced.
 */
internal fun syncChannelSelection(
    channels: List<Channel>,
    onPreviewChannel: (Channel) -> Unit,
    initialSelectedChannelId: String?,
    selectedChannel: Channel?
) {
    if (initialSelectedChannelId == null) return
    val channel = selectedChannel?.takeIf { it.id == initialSelectedChannelId }
        ?: channels.firstOrNull { it.id == initialSelectedChannelId }
        ?: return
    onPreviewChannel(channel)
}
