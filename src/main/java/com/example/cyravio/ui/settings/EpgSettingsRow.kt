/*
 * Renders the EPG progress switch, which is focus slot 3 in the settings list. The switch reads
 * its checked value from epgState, and each toggle is written both to that state and to
 * store.showEpgProgress.
 */
package com.example.cyravio.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.example.cyravio.data.preferences.AppSettingsStore

@Composable
internal fun ColumnScope.EpgSettingsRow(
    store: AppSettingsStore,
    epgState: MutableState<Boolean>,
    focusTargets: List<FocusRequester>,
    focusedIndexState: MutableState<Int>,
) {
    val epg = epgState.value
    // Unlike the sibling rows, this row applies tvFocus whether or not the device is Android TV.
    Sw(
        title = "EPG progress",
        subtitle = "Prikaži napredak trenutne emisije",
        checked = epg,
        modifier = tvFocus(focusTargets, focusedIndexState, 3),
        onCheckedChange = { value ->
            epgState.value = value
            store.showEpgProgress = value
        },
    )
}
