/*
 * States of a channel list screen: loading, the loaded channels, or an error message.
 */
package com.example.cyravio.ui.channels

import com.cyravio.core.domain.model.Channel

sealed class ChannelListUiState {
    data object Loading : ChannelListUiState()
    data class Loaded(val channels: List<Channel>) : ChannelListUiState()
    data class Error(val message: String) : ChannelListUiState()
}
