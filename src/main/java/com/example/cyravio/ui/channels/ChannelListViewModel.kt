/*
 * Holds the channel screen's state as StateFlows: the channel list load state, Xtream categories,
 * the chosen category, search text, favorite ids and a short-EPG state. Lists load through
 * loadChannels for any source or loadXtreamChannels for an Xtream account. Each load sets Loading
 * at once, then Loaded or Error from a coroutine in viewModelScope. The remembered Xtream account
 * is shared by refresh and EPG loading, so both need an earlier Xtream load. The filter and
 * favorite getters read current values once and return an empty list unless the state is Loaded.
 */
package com.example.cyravio.ui.channels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Jedan ViewModel za oba toka:
 * - M3U / M3U8 URL
 * - Xtream Codes Live TV
 *
 * Xtream kategorije i kanali se drže u zasebnim _categories i _uiState poljima.
 */
class ChannelListViewModel : ViewModel() {

    private val repository = ChannelRepository()

    /**
     * Starts as Loading, so the screen shows progress before any load call has been made.
     */
    private val _uiState = MutableStateFlow<ChannelListUiState>(ChannelListUiState.Loading)
    val uiState: StateFlow<ChannelListUiState> = _uiState.asStateFlow()

    private val _categories = MutableStateFlow<List<ChannelCategory>>(emptyList())
    val categories: StateFlow<List<ChannelCategory>> = _categories.asStateFlow()

    private val _selectedCategoryId = MutableStateFlow<String?>(null)
    val selectedCategoryId: StateFlow<String?> = _selectedCategoryId.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Favorite channel ids are held only in memory; clearChannelData empties them.
     */
    private val _favorites = MutableStateFlow<Set<String>>(emptySet())
    val favorites: StateFlow<Set<String>> = _favorites.asStateFlow()

    private val _epgState = MutableStateFlow<EpgUiState>(EpgUiState.Idle)
    val epgState: StateFlow<EpgUiState> = _epgState.asStateFlow()

    /**
     * Čuva zadnji Xtream nalog za ponovno osvježavanje Live TV kanala.
     */
    private var currentXtreamSource: PlaylistSource.XtreamCodes? = null

    /**
     * Učitava kanale iz zadatog izvora liste.
     */
    fun loadChannels(source: PlaylistSource) {
        // An M3U list has no Xtream account, so EPG and refresh no longer use an earlier one.
        currentXtreamSource = source as? PlaylistSource.XtreamCodes
        // Set before launching so the UI leaves any earlier Loaded or Error state right away,
        // before the request finishes.
        _uiState.value = ChannelListUiState.Loading

        viewModelScope.launch {
            try {
                val channels = repository.loadChannels(source)

                _uiState.value = ChannelListUiState.Loaded(
                    channels = channels
                )
            } catch (exception: Exception) {
                _uiState.value = ChannelListUiState.Error(
                    message = exception.message ?: "Greška pri učitavanju liste."
                )
            }
        }
    }

    /**
     * Pamti Xtream nalog i učitava Live TV kategorije i kanale.
     */
    fun loadXtreamChannels(source: PlaylistSource.XtreamCodes) {
        currentXtreamSource = source
        loadXtreamLiveTv()
    }

    /**
     * Privatna metoda koja se može ponovo koristiti pri Retry-u.
     */
    private fun loadXtreamLiveTv() {
        // Refresh with no account fails at once with Error and makes no request. This happens
        // before any Xtream load, after clearChannelData, or after an M3U load.
        val source = currentXtreamSource ?: run {
            _uiState.value = ChannelListUiState.Error("Xtream nalog nije učitan.")
            return
        }

        _uiState.value = ChannelListUiState.Loading

        viewModelScope.launch {
            try {
                // Categories are published before channels are fetched. If the channel request
                // then fails, the new categories stay while the state becomes Error.
                val loadedCategories = repository.loadCategories(source)
                _categories.value = loadedCategories

                val loadedChannels = repository.loadChannels(source)

                // Builds a map from category id to name; with duplicate ids the last name wins,
                // because associate overwrites earlier keys.
                val categoryMap = loadedCategories.associate { category ->
                    category.id to category.name
                }

                // Each channel gets its category's name. A null categoryId, or an id missing from
                // the map, gives "Ostalo"; for example, categoryId "5" with no category "5" loaded
                // becomes "Ostalo".
                val channelsWithCategoryNames = loadedChannels.map { channel ->
                    channel.copy(
                        categoryName = channel.categoryId
                            ?.let { categoryId -> categoryMap[categoryId] }
                            ?: "Ostalo"
                    )
                }

                _uiState.value = ChannelListUiState.Loaded(
                    channels = channelsWithCategoryNames
                )

                // The selection is reset only after a successful load, so a failed refresh keeps
                // the previous choice.
                _selectedCategoryId.value = null
            } catch (exception: Exception) {
                _uiState.value = ChannelListUiState.Error(
                    message = exception.message ?: "Greška pri učitavanju Live TV kanala."
                )
            }
        }
    }

    fun refreshXtreamLiveTv() {
        loadXtreamLiveTv()
    }

    fun selectCategory(categoryId: String?) {
        _selectedCategoryId.value = categoryId
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun clearSearch() {
        _searchQuery.value = ""
    }

    fun toggleFavorite(channelId: String) {
        // Copies into a new set so the StateFlow receives a different value. Mutating the current
        // set in place and assigning it back would compare equal and emit nothing.
        val currentFavorites = _favorites.value.toMutableSet()

        if (currentFavorites.contains(channelId)) {
            currentFavorites.remove(channelId)
        } else {
            currentFavorites.add(channelId)
        }

        _favorites.value = currentFavorites
    }

    /**
     * Reads a snapshot only; UI that must update when favorites change should collect favorites
     * instead.
     */
    fun isFavorite(channelId: String): Boolean {
        return _favorites.value.contains(channelId)
    }

    /**
     * Filtrira učitane kanale po izabranoj kategoriji i pretrazi.
     */
    fun getFilteredChannels(): List<Channel> {
        val loadedState = _uiState.value

        if (loadedState !is ChannelListUiState.Loaded) {
            return emptyList()
        }

        val selectedCategory = _selectedCategoryId.value
        // The query is trimmed and lowercased once, and each name is lowercased before the test,
        // so matching ignores case. For example, "  HBO " becomes "hbo" and matches "HBO 2".
        val query = _searchQuery.value.trim().lowercase()

        return loadedState.channels.filter { channel ->
            val matchesCategory =
                selectedCategory == null || channel.categoryId == selectedCategory

            val matchesSearch =
                query.isBlank() || channel.name.lowercase().contains(query)

            matchesCategory && matchesSearch
        }
    }

    fun getFavoriteChannels(): List<Channel> {
        val loadedState = _uiState.value

        if (loadedState !is ChannelListUiState.Loaded) {
            return emptyList()
        }

        return loadedState.channels.filter { channel ->
            _favorites.value.contains(channel.id)
        }
    }

    /**
     * Učitava kratki EPG za zadati kanal.
     */
    fun loadEpgForChannel(channel: Channel) {
        // Without a remembered Xtream account, EPG fails with Error and no request is made,
        // including after an M3U list load.
        val source = currentXtreamSource ?: run {
            _epgState.value = EpgUiState.Error("Xtream nalog nije učitan.")
            return
        }

        _epgState.value = EpgUiState.Loading

        viewModelScope.launch {
            try {
                val programs = repository.loadShortEpg(
                    source = source,
                    channel = channel
                )

                _epgState.value = EpgUiState.Loaded(programs)
            } catch (exception: Exception) {
                _epgState.value = EpgUiState.Error(
                    exception.message ?: "EPG nije dostupan."
                )
            }
        }
    }

    /**
     * Resets account, categories, selection, search and favorites, and returns the list to
     * Loading; epgState is not touched.
     */
    fun clearChannelData() {
        currentXtreamSource = null

        _categories.value = emptyList()
        _selectedCategoryId.value = null
        _searchQuery.value = ""
        _favorites.value = emptySet()

        _uiState.value = ChannelListUiState.Loading
    }
}
