/*
 * Loads a channel's catch-up program list through the repository into a single state flow, then
 * builds playback URLs for programs from that list. load must run first, because playUrl returns
 * null unless the state is Loaded and contains that program, and playUrl's failures replace the
 * state with an error.
 */
package com.example.cyravio.ui.catchup

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.CatchUpProgram
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

class CatchUpViewModel : ViewModel() {
    private val repository = ChannelRepository()
    private val _state = MutableStateFlow<CatchUpUiState>(CatchUpUiState.Loading)
    val state: StateFlow<CatchUpUiState> = _state.asStateFlow()

    private var loadJob: Job? = null

    fun load(source: PlaylistSource.XtreamCodes, channel: Channel) {
        // Cancelling the previous job keeps an older, slower request from overwriting the state
        // after a new channel is chosen.
        loadJob?.cancel()
        _state.value = CatchUpUiState.Loading

        loadJob = viewModelScope.launch {
            try {
                val programs = repository.loadCatchUpEpg(source, channel)
                _state.value = CatchUpUiState.Loaded(programs)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                _state.value = CatchUpUiState.Error(
                    exception.message ?: "Arhiva trenutno nije dostupna."
                )
            }
        }
    }

    fun playUrl(
        source: PlaylistSource.XtreamCodes,
        channel: Channel,
        program: CatchUpProgram
    ): String? {
        val loaded = _state.value as? CatchUpUiState.Loaded ?: return null
        // Membership is checked with equals against the loaded list, so a program that is not in
        // that list yields null.
        if (!loaded.programs.contains(program)) return null

        return try {
            repository.buildCatchUpUrl(source, channel, program)
        } catch (exception: Exception) {
            _state.value = CatchUpUiState.Error(
                exception.message ?: "Snimak više nije dostupan."
            )
            null
        }
    }

    fun localTimeUrl(
        source: PlaylistSource.XtreamCodes,
        channel: Channel,
        program: CatchUpProgram
    ): String? {
        // Unlike playUrl, this needs no loaded list, and any failure simply yields null while the
        // state stays unchanged.
        return runCatching {
            repository.buildCatchUpLocalTimeUrl(source, channel, program)
        }.getOrNull()
    }
}
