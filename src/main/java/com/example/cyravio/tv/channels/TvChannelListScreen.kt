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
    uiState: ChannelListUiState,
    categories: List<ChannelCategory> = emptyList(),
    epgState: EpgUiState = EpgUiState.Idle,
    onCategoryClick: (Channel) -> Unit = {},
    onChannelClick: (Channel) -> Unit,
    onChannelLongClick: (Channel) -> Unit = onChannelClick,
    onFavoriteClick: (Channel) -> Unit = {},
    initialSelectedChannelId: String? = null,
    selectedCategoryId: String? = null,
    onRefresh: () -> Unit,
    onBack: () -> Unit
) {
    // Registered while this screen is composed, so the system Back press calls onBack instead of
    // the default back handling.
    BackHandler(onBack = onBack)

    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Long press uses onChannelClick unless onChannelLongClick is supplied, because that
        // parameter defaults to it.
        TvChannelListContent(
            initialSelectedChannelId = initialSelectedChannelId,
            selectedCategoryId = selectedCategoryId,
            uiState = uiState,
            categories = categories,
            onCategoryClick = onCategoryClick,
            onBack = onBack,
            onRefresh = onRefresh,
            epgState = epgState,
            onChannelLongClick = onChannelLongClick,
            onFavoriteClick = onFavoriteClick
        )
    }
}
