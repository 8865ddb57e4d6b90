/*
 * Shows the Android TV channel list by filling the available space with a BoxWithConstraints and
 * passing the screen state, server categories, EPG state, initial selection and callbacks to
 * TvChannelListBoxContent. That call returns a function, which is then applied to the box's scope
 * so the content can read its constraints.
 */
package com.example.cyravio.tv.channels

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.example.cyravio.ui.channels.ChannelListUiState
import com.example.cyravio.ui.channels.EpgUiState
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.ChannelCategory

/**
 * Main Android TV Channel List Screen.
 */
@Composable
fun TvChannelListScreen(
    state: ChannelListUiState,
    categories: List<ChannelCategory> = emptyList(),
    epgState: EpgUiState = EpgUiState.Idle,
    onRequestEpg: (Channel) -> Unit = {},
    onChannelClick: (Channel) -> Unit,
    onCatchUpClick: (Channel) -> Unit = {},
    initialCategoryId: String? = null,
    initialChannelId: String? = null,
    onRefresh: () -> Unit,
    onBack: () -> Unit
) {
    // While this screen is composed, system back goes to onBack, and the content also receives
    // that callback.
    BackHandler(onBack = onBack)

    // Because of fillMaxSize, the constraints passed on through this span the whole available
    // area.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // The first OK on a channel previews it and loads its EPG; a second OK goes fullscreen.
        TvChannelListBoxContent(
            initialSelectedCategoryId = initialCategoryId,
            initialSelectedChannelId = initialChannelId,
            uiState = state,
            serverCategories = categories,
            onPreviewChannel = onRequestEpg,
            onBack = onBack,
            onRefresh = onRefresh,
            epgState = epgState,
            onChannelFullscreen = onChannelClick,
            onCatchUp = onCatchUpClick
        )(this)
    }
}
