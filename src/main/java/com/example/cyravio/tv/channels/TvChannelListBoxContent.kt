/*
 * Draws the live TV channel browser: a header with back and refresh buttons, a search field, and,
 * once channel data is loaded, three side-by-side columns for categories, filtered channels and a
 * live preview player. The class holds the data and callbacks passed in from outside. Its invoke
 * composable keeps the screen's own state: the chosen category, the search text, the favourite ids
 * and the previewed channel. The category and search choices feed a channel filter. A first tap on
 * a channel previews it and a second tap opens it fullscreen, while favourite toggles update state
 * before they are written to the store. In the Loading and Error states a spinner or the error
 * message takes the place of the columns.
 */
package com.example.cyravio.tv.channels

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.R
import com.example.cyravio.data.preferences.FavoriteChannelsStore
import com.example.cyravio.ui.channels.ChannelListUiState
import com.example.cyravio.ui.channels.EpgUiState
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.ChannelCategory

// ───────── Tv Channel List Box Content ─────────

internal class TvChannelListBoxContent(
    private val initialSelectedCategoryId: String?,
    private val initialSelectedChannelId: String?,
    private val uiState: ChannelListUiState,
    private val serverCategories: List<ChannelCategory>,
    private val onPreviewChannel: (Channel) -> Unit,
    private val onBack: () -> Unit,
    private val onRefresh: () -> Unit,
    private val epgState: EpgUiState,
    private val onChannelFullscreen: (Channel) -> Unit,
    private val onCatchUp: (Channel) -> Unit,
) {
    /**
     * Takes the enclosing BoxWithConstraints scope so that sizes come from the space actually
     * available. All screen state lives in remember blocks here, so it survives recomposition but
     * is created again when this content leaves the composition and returns.
     */
    @Composable
    operator fun invoke(scope: BoxWithConstraintsScope) {
        // Every padding, header height, category width and column gap below comes from this one
        // call, so a different screen size changes the whole layout from here.
        val dimensions = tvChannelDimensions(scope.maxWidth, scope.maxHeight)
        // A single requester goes both to the category list and to the initial-focus effect, so
        // both must receive this same instance.
        val focusRequester = remember { FocusRequester() }
        // Keyed on the initial id. When the caller passes a different initial category, the user's
        // pick is dropped and reset to it. Otherwise the user's choice survives recomposition.
        var selectedCategoryId by remember(initialSelectedCategoryId) {
            mutableStateOf(initialSelectedCategoryId)
        }
        // The search text is not keyed, so it survives changes to the initial ids. A blank value
        // applies no search filter.
        var searchQuery by remember { mutableStateOf("") }
        val context = LocalContext.current
        // Keyed on the context, so a new store is built only when the context changes.
        val favoritesStore = remember(context) { FavoriteChannelsStore(context) }
        // The store is read only on first composition. After that this state is what the screen
        // uses, and the store is only written to, in onFavorite below.
        var favoriteChannelIds by remember { mutableStateOf(favoritesStore.load()) }
        // Starts as null when the state is not Loaded or no channel has the initial id; it is
        // recomputed only when the initial id changes, and set once the list has the initial id.
        var selectedChannel by remember(initialSelectedChannelId) {
            mutableStateOf(
                (uiState as? ChannelListUiState.Loaded)?.channels
                    ?.firstOrNull { it.id == initialSelectedChannelId }
            )
        }

        // Layers are drawn in order: a solid background, the cropped image, a black scrim at 64
        // percent alpha, then the content, so the text stays readable over the picture.
        Box(modifier = Modifier.fillMaxSize().background(tvChannelBackground)) {
            Image(
                painter = painterResource(R.drawable.premiumbackground),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.64f)),
            )

            // This padding applies to the header, the search field and the body alike.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = dimensions.horizontalPadding, vertical = dimensions.verticalPadding),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(dimensions.headerHeight),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Nazad", tint = tvChannelWhite)
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    Column {
                        Text(
                            text = "LIVE TV",
                            color = tvChannelWhite,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.ExtraBold,
                        )
                        Text("Izaberi kategoriju i kanal", color = tvChannelGray, fontSize = 11.sp)
                    }
                    // Weight 1 takes all the leftover width and pushes the refresh button to the
                    // far end of the header.
                    Spacer(modifier = Modifier.weight(1f))
                    IconButton(onClick = onRefresh) {
                        Icon(Icons.Default.Refresh, contentDescription = "Osvezi", tint = Color.White)
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // Each keystroke updates searchQuery, which is one of the keys of the
                // filteredChannels remember below, so the list is filtered again on every change.
                OutlinedTextField(
                    value = searchQuery,
                    onValueChange = { searchQuery = it },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = { Text("Pretrazi kanal", color = tvChannelGray) },
                    leadingIcon = {
                        Icon(Icons.Default.Search, contentDescription = null, tint = tvChannelGray)
                    },
                    singleLine = true,
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color.Black.copy(alpha = 0.4f),
                        unfocusedContainerColor = Color.Black.copy(alpha = 0.4f),
                        cursorColor = tvChannelOrangeBright,
                        focusedBorderColor = tvChannelOrange,
                        unfocusedBorderColor = tvChannelBorder,
                    ),
                )

                Spacer(modifier = Modifier.height(10.dp))

                // Binding uiState to a local value lets the smart casts give access to message and
                // channels in their branches.
                when (val state = uiState) {
                    ChannelListUiState.Loading -> {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator(color = tvChannelOrange)
                        }
                    }
                    is ChannelListUiState.Error -> {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            Text(state.message, color = tvChannelWhite, fontSize = 15.sp)
                        }
                    }
                    is ChannelListUiState.Loaded -> {
                        val channels = state.channels
                        // Server categories win; otherwise they are derived from the channels themselves.
                        // The list always starts with "all" (null id) and the favourites pseudo-category.
                        val categories = remember(serverCategories, channels) {
                            // Example: with no server categories and channels in categories A, A
                            // and B, the derived list is A, B. A channel without a category name
                            // is listed as Ostalo. For duplicate ids, distinctBy keeps the first
                            // name it meets.
                            val fromServer = if (serverCategories.isNotEmpty()) {
                                serverCategories.map { TvChannelCategory(id = it.id, name = it.name) }
                            } else {
                                channels.map {
                                    TvChannelCategory(id = it.categoryId, name = it.categoryName ?: "Ostalo")
                                }.distinctBy { it.id }
                            }
                            // The favourites id is a reserved string. A server category with the
                            // same id would go through the favourites branch of the filter instead
                            // of the categoryId comparison.
                            listOf(
                                TvChannelCategory(id = null, name = "SVE KATEGORIJE"),
                                TvChannelCategory(id = "__favorites__", name = "\u2605 OMILJENI"),
                            ) + fromServer
                        }
                        // Keyed on every input it reads, so the list is recomputed when the
                        // channels, category, search text or favourites change, and reused
                        // otherwise.
                        val filteredChannels = remember(channels, selectedCategoryId, searchQuery, favoriteChannelIds) {
                            // A null category lets every channel through. The favourites id
                            // matches channels whose id is among the favourite ids. Any other id
                            // is compared with the channel's categoryId.
                            channels.filter { channel ->
                                val matchesCategory = selectedCategoryId == null || when (selectedCategoryId) {
                                    "__favorites__" -> channel.id in favoriteChannelIds
                                    else -> channel.categoryId == selectedCategoryId
                                }
                                // Search is a case-insensitive substring match on the name, so
                                // "sport" matches "Sport 1". Blank text, including spaces only,
                                // matches every channel. Both conditions must hold.
                                val matchesSearch = searchQuery.isBlank() ||
                                    channel.name.contains(searchQuery, ignoreCase = true)
                                matchesCategory && matchesSearch
                            }
                        }

                        // Keyed only on channels, so it runs once for each new channel list and
                        // not on category or search changes. It receives the categories and the
                        // filtered list as they are when it launches.
                        LaunchedEffect(channels) {
                            requestInitialFocus(categories, initialSelectedChannelId, filteredChannels, focusRequester)
                        }

                        // Runs again when either the initial id or the channel list changes, and
                        // it receives the selection current at that moment. The channel it
                        // previews becomes the selection, also when the list loads after the
                        // screen opened.
                        LaunchedEffect(initialSelectedChannelId, channels) {
                            // The lambda sets the local selection first and only then calls the
                            // outside preview callback.
                            syncChannelSelection(channels, { selectedChannel = it; onPreviewChannel(it) }, initialSelectedChannelId, selectedChannel)
                        }

                        // The category column has a fixed width from dimensions. The channel list
                        // and the preview split the remaining width 0.4 to 0.36, which is about 53
                        // and 47 percent of what is left after the two gaps.
                        Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                            Box(
                                modifier = Modifier.width(dimensions.categoryWidth).fillMaxHeight(),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // Picking a category only changes local state, and
                                // filteredChannels then recomputes. The selected channel is not
                                // cleared, so the preview can keep showing a channel that the new
                                // filter hides.
                                TvChannelCategoryList(
                                    categories = categories,
                                    selectedCategoryId = selectedCategoryId,
                                    dimensions = dimensions,
                                    focusRequester = focusRequester,
                                    onCategorySelected = { selectedCategoryId = it },
                                )
                            }

                            Spacer(modifier = Modifier.width(dimensions.columnGap))

                            Box(
                                modifier = Modifier.weight(0.4f).fillMaxHeight(),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                // An empty result replaces the list with a message. The message is
                                // chosen in priority order: search first, then favourites, then
                                // the generic category text.
                                if (filteredChannels.isEmpty()) {
                                    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                        val msg = when {
                                            // Example: a search with no hits inside the favourites
                                            // category shows the search message, not the
                                            // favourites one.
                                            searchQuery.isNotBlank() -> "Nema rezultata pretrage."
                                            selectedCategoryId == "__favorites__" -> "Nema omiljenih kanala."
                                            else -> "Nema kanala u ovoj kategoriji."
                                        }
                                        Text(msg, color = tvChannelGray, fontSize = 14.sp)
                                    }
                                } else {
                                    // The list receives the initial channel id, not the current
                                    // selection, along with the filtered channels and the
                                    // favourite ids.
                                    TvChannelList(
                                        channels = filteredChannels,
                                        initialSelectedChannelId = initialSelectedChannelId,
                                        dimensions = dimensions,
                                        onChannelClick = { channel ->
                                            // A second press on the previewed channel opens it fullscreen.
                                            if (selectedChannel?.id == channel.id) {
                                                onChannelFullscreen(channel)
                                            } else {
                                                // The state is set before the callback, so the next
                                                // tap on this same channel matches the check above
                                                // and goes fullscreen.
                                                selectedChannel = channel
                                                onPreviewChannel(channel)
                                            }
                                        },
                                        favorites = favoriteChannelIds,
                                        onFavorite = { channel ->
                                            val updated = if (channel.id in favoriteChannelIds) {
                                                // Toggle: the id is removed if present and added
                                                // otherwise. The new value replaces the state, which
                                                // also filters the favourites category again, and
                                                // then the same value is passed to the store.
                                                favoriteChannelIds - channel.id
                                            } else {
                                                favoriteChannelIds + channel.id
                                            }
                                            favoriteChannelIds = updated
                                            favoritesStore.save(updated)
                                        },
                                    )
                                }
                            }

                            Spacer(modifier = Modifier.width(dimensions.columnGap))

                            // Both callbacks read selectedChannel when clicked and do nothing
                            // while it is null. The player receives null until a channel is chosen
                            // or matched from the initial id.
                            TvLivePreviewPlayer(
                                channel = selectedChannel,
                                epgState = epgState,
                                onPlayFullscreen = {
                                    selectedChannel?.let(onChannelFullscreen)
                                },
                                onCatchUp = { selectedChannel?.let(onCatchUp) },
                                modifier = Modifier.weight(0.36f).fillMaxHeight(),
                            )
                        }
                    }
                }
            }
        }
    }
}
