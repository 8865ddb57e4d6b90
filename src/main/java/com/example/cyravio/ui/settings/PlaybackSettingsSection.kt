/*
 * Renders the two playback switches, one for resuming position and one for autoplaying the next
 * episode. Each switch takes its checked value from its own MutableState and writes every toggle
 * both to that state and to the matching store property. On Android TV they occupy focus slots 1
 * and 2, just before the EPG row at slot 3.
 */
package com.example.cyravio.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.example.cyravio.data.preferences.AppSettingsStore

@Composable
internal fun ColumnScope.PlaybackSettingsSection(
    isAndroidTv: Boolean,
    store: AppSettingsStore,
    resumeState: MutableState<Boolean>,
    focusTargets: List<FocusRequester>,
    focusedIndexState: MutableState<Int>,
    autoplayState: MutableState<Boolean>,
) {
    // Reading resumeState.value here subscribes this composable, so a change to it recomposes the
    // switch with the new value.
    val rememberPlayback = resumeState.value
    Sw(
        title = "Nastavi gde sam stao",
        subtitle = "Pamti poziciju filmova i epizoda",
        checked = rememberPlayback,
        modifier = if (isAndroidTv) tvFocus(focusTargets, focusedIndexState, 1) else Modifier,
        onCheckedChange = { value ->
            resumeState.value = value
            store.rememberPlayback = value
        },
    )
    // Works the same way as the resume switch, but is backed by autoplayState and
    // store.autoplayNext.
    val autoplay = autoplayState.value
    Sw(
        title = "Automatski sledeća epizoda",
        subtitle = "Nastavlja seriju kada je dostupna",
        checked = autoplay,
        modifier = if (isAndroidTv) tvFocus(focusTargets, focusedIndexState, 2) else Modifier,
        onCheckedChange = { value ->
            autoplayState.value = value
            store.autoplayNext = value
        },
    )
}
