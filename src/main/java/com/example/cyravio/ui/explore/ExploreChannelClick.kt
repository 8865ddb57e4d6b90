/*
 * Binds one channel to a callback, so a call with no arguments forwards that channel.
 */
package com.example.cyravio.ui.explore

import com.cyravio.core.domain.model.Channel

internal class ExploreChannelClick(private val onChannel: (Channel) -> Unit, private val channel: Channel) : () -> Unit {
    override fun invoke() = onChannel(channel)
}
