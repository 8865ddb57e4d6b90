/*
 * The three screen states for a catch-up list are loading, a loaded list of programs, or an error
 * message.
 */
package com.example.cyravio.ui.catchup

import com.cyravio.core.domain.model.CatchUpProgram

sealed interface CatchUpUiState {
    data object Loading : CatchUpUiState
    data class Loaded(val programs: List<CatchUpProgram>) : CatchUpUiState
    data class Error(val message: String) : CatchUpUiState
}
