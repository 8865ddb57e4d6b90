/*
 * Loads one channel's program guide and exposes the result as a state flow that starts at Loading.
 * Each load call cancels the previous request, resets to Loading, then merges the short EPG with
 * archived catch-up entries into one list sorted by start time. If that fails, it publishes an
 * Error instead.
 */
package com.example.cyravio.ui.guide

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.cyravio.core.data.repository.ChannelRepository
import com.cyravio.core.domain.model.CatchUpProgram
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.EpgProgram
import com.cyravio.core.domain.model.PlaylistSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class GuideViewModel : ViewModel() {
    private val repository = ChannelRepository()
    /**
     * Keeps the running load so the next call can cancel it.
     */
    private var request: Job? = null

    private val _state = MutableStateFlow<GuideState>(GuideState.Loading)
    val state: StateFlow<GuideState> = _state.asStateFlow()

    fun load(source: PlaylistSource.XtreamCodes, channel: Channel) {
        request?.cancel()
        _state.value = GuideState.Loading
        request = viewModelScope.launch {
            runCatching {
                val shortEpg = repository.loadShortEpg(source, channel, 64)
                // Catch-up is fetched only when the channel keeps an archive. A failed fetch
                // becomes an empty list so the short EPG still shows, but cancellation is
                // rethrown.
                val catchUp: List<CatchUpProgram> = if (channel.catchUpDays <= 0) emptyList() else try {
                    repository.loadCatchUpEpg(source, channel)
                } catch (error: CancellationException) {
                    throw error
                } catch (_: Exception) { emptyList() }
                // Drops time-slot entries and converts the rest into programs for this channel.
                val timeShift = catchUp.filter { !it.isTimeSlot }.map {
                    EpgProgram(channel.id, it.title, it.description, it.startTimeMillis, it.endTimeMillis)
                }
                // Catch-up entries come first, so they win over short EPG entries with the same start time
                (timeShift + shortEpg).distinctBy { it.startTimeMillis }.sortedBy { it.startTimeMillis }
            }.onSuccess { programs ->
                _state.value = GuideState.Loaded(programs)
            }.onFailure { error ->
                if (error is CancellationException || error !is Exception) throw error
                // Cancellation and throwables that are not an Exception are rethrown first. Other
                // failures without a message get this fixed text.
                _state.value = GuideState.Error(error.message ?: "EPG trenutno nije dostupan.")
            }
        }
    }
}
