/*
 * Short-EPG load state for one channel: Idle before any request, then Loading, then Loaded
 * programs or an Error message.
 */
package com.example.cyravio.ui.channels

import com.cyravio.core.domain.model.EpgProgram

sealed class EpgUiState {
    data object Idle : EpgUiState()

    data object Loading : EpgUiState()

    data class Loaded(
        val programs: List<EpgProgram>
    ) : EpgUiState()

    data class Error(
        val message: String
    ) : EpgUiState()
}
