/*
 * Models the three states the guide screen can show: still loading, failed with a message, or
 * loaded programs.
 */
package com.example.cyravio.ui.guide

import com.cyravio.core.domain.model.EpgProgram

sealed interface GuideState {
    data object Loading : GuideState
    data class Error(val message: String) : GuideState
    data class Loaded(val programs: List<EpgProgram>) : GuideState
}
