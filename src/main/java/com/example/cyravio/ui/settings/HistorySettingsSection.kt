/*
 * Renders the watch-history block: a short explanation, a clear button and an optional cleared
 * notice. Pressing the button only sets confirmClearState to true. This code never clears anything
 * itself; it only reads historyClearedState to decide whether to show the notice. On Android TV
 * the button holds focus slot 5, the last slot used by these sections.
 */
package com.example.cyravio.ui.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.border
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Setting confirmClearState to true also makes SettingsTvKeyHandler ignore D-pad keys until
 * something resets it.
 */
@Composable
internal fun ColumnScope.HistorySettingsSection(
    isAndroidTv: Boolean,
    confirmClearState: MutableState<Boolean>,
    focusTargets: List<FocusRequester>,
    focusedIndexState: MutableState<Int>,
    historyClearedState: MutableState<Boolean>,
) {
    Text("Briše sačuvane pozicije filmova i epizoda.", color = SettingsMuted, fontSize = 12.sp)
    // Separates the explanation from the button by 8 dp.
    Spacer(Modifier.height(8.dp))
    // A 2 dp white border shows only when index 5 is focused on TV; otherwise it is transparent,
    // since a 0 dp border still draws a hairline.
    Button(
        onClick = { confirmClearState.value = true },
        modifier = (if (isAndroidTv) tvFocus(focusTargets, focusedIndexState, 5) else Modifier)
            .border(
                width = if (isAndroidTv && focusedIndexState.value == 5) 2.dp else 0.dp,
                color = if (isAndroidTv && focusedIndexState.value == 5) Color.White else Color.Transparent,
                shape = MaterialTheme.shapes.medium,
            ),
        colors = ButtonDefaults.buttonColors(containerColor = SettingsOrange),
    ) {
        // The icon has no content description because the text next to it already labels the
        // button.
        Icon(Icons.Rounded.Delete, contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Očisti istoriju gledanja")
    }
    // The notice stays visible for as long as historyClearedState is true, because this section
    // never sets it back.
    if (historyClearedState.value) Text("Istorija je obrisana.", color = SettingsMuted)
}
