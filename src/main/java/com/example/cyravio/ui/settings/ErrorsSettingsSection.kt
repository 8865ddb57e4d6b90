/*
 * Renders the simple-error-messages switch, followed by a version row. Each toggle of the switch
 * is mirrored into errorsState and store.friendlyErrors.
 */
package com.example.cyravio.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import com.example.cyravio.data.preferences.AppSettingsStore

@Composable
internal fun ColumnScope.ErrorsSettingsSection(
    isAndroidTv: Boolean,
    store: AppSettingsStore,
    errorsState: MutableState<Boolean>,
    focusTargets: List<FocusRequester>,
    focusedIndexState: MutableState<Int>,
) {
    val errors = errorsState.value
    // On Android TV the switch takes focus slot 4, between the EPG row and the clear-history
    // button. Elsewhere it gets a plain Modifier.
    Sw(
        title = "Jednostavne poruke greške",
        subtitle = "Za filmove i serije, bez tehničkih detalja",
        checked = errors,
        modifier = if (isAndroidTv) tvFocus(focusTargets, focusedIndexState, 4) else Modifier,
        onCheckedChange = { value ->
            errorsState.value = value
            store.friendlyErrors = value
        },
    )
    // The version text is a literal, so it changes only when this line is edited.
    Info("Verzija", "1.59 (60)")
}
