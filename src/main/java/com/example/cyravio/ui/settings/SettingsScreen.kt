/*
 * Builds the settings screen: it loads current preferences from AppSettingsStore into Compose
 * state, shows account and device details, and lays out playback, EPG, app and history sections
 * plus playlist and back buttons. On Android TV it drives D-pad focus itself with a shared list of
 * eight FocusRequesters and one focused-index state, both handed to the section composables with
 * the settings state. Up and Down step that index and request focus, while Left and Right only
 * move between the two bottom buttons. Back first closes the clear-history dialog, whose buttons
 * act on PlaybackHistoryStore and the shared dialog and cleared flags.
 */
package com.example.cyravio.ui.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.data.DeviceKeyManager
import com.example.cyravio.data.preferences.AppSettingsStore
import com.example.cyravio.data.preferences.PlaybackHistoryStore
import com.example.cyravio.util.DeviceType

/**
 * Internal, so other files in the module can use the same palette; the orange is also injected as
 * the theme's primary color below.
 */
internal val SettingsOrange = Color(0xFFFF7A00)
internal val SettingsMuted = Color(0xFF9AA0A8)
internal val SettingsCard = Color(0xFF171A20)

@Composable
fun SettingsScreen(
    username: String,
    licenseLabel: String,
    onPlaylists: () -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // Keyed on context, so the TV check and both stores are created once and kept across
    // recompositions.
    val isTv = remember(context) { DeviceType.isAndroidTv(context) }
    val store = remember(context) { AppSettingsStore(context) }
    val playbackHistory = remember(context) { PlaybackHistoryStore(context) }
    // Each switch state is seeded once from the store at first composition; later store changes
    // made elsewhere are not picked up while this screen stays composed.
    val autoplay = remember { mutableStateOf(store.autoplayNext) }
    val showEpg = remember { mutableStateOf(store.showEpgProgress) }
    val rememberPlayback = remember { mutableStateOf(store.rememberPlayback) }
    val friendlyErrors = remember { mutableStateOf(store.friendlyErrors) }
    val confirmClearHistoryState = remember { mutableStateOf(false) }
    var confirmClearHistory by confirmClearHistoryState
    val historyCleared = remember { mutableStateOf(false) }

    // While the confirmation dialog is open, Back only closes it; otherwise it leaves the screen.
    BackHandler { if (confirmClearHistory) confirmClearHistory = false else onBack() }

    val mac = remember(context) { DeviceKeyManager.getMacAddress(context) }
    // A blank key is shown as "-" in the account section.
    val deviceCode = remember(context) { DeviceKeyManager.getDeviceKey(context) }
    // Eight focus stops: index 0 is the account card, 6 the playlist button and 7 the back button;
    // the list and index state are passed on to the other sections.
    val focusRequesters = remember { List(8) { FocusRequester() } }
    val focusedIndexState = remember { mutableStateOf(0) }
    var focusedIndex by focusedIndexState

    // Only on TV is the first stop focused on entry, so D-pad input starts at the top.
    LaunchedEffect(isTv) {
        if (isTv) focusRequesters[0].requestFocus()
    }

    // Local twin of the top-level tvFocus, closing over this screen's list and index instead of
    // taking them as arguments.
    fun Modifier.tvFocus(index: Int): Modifier = this
        .focusRequester(focusRequesters[index])
        .onFocusChanged { focus -> if (focus.isFocused) focusedIndex = index }

    // Overriding primary, secondary and surface makes Material defaults such as Switch and Button
    // use the orange and dark-card palette without per-widget colors.
    MaterialTheme(colorScheme = MaterialTheme.colorScheme.copy(primary = SettingsOrange, onPrimary = Color.White, secondary = SettingsOrange, surface = SettingsCard, onSurface = Color.White)) {
        Column(
            Modifier
                .fillMaxSize()
                .background(Color(0xFF090D12))
                // D-pad navigation between the focus targets on TV
                .onPreviewKeyEvent { event ->
                    if (!isTv || confirmClearHistory || event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // Returning true consumes the key so default focus search does not also move.
                    // The handler returns false on non-TV devices, while the dialog is open, or
                    // for key-up events, so those reach the normal handlers.
                    when (event.key) {
                        Key.DirectionDown -> {
                            // Clamped at the last stop: from index 7, Down gives 8, which is
                            // coerced back to 7.
                            focusedIndex = (focusedIndex + 1).coerceAtMost(focusRequesters.lastIndex)
                            focusRequesters[focusedIndex].requestFocus()
                            true
                        }
                        Key.DirectionUp -> {
                            // Clamped at 0, so Up on the account card stays there.
                            focusedIndex = (focusedIndex - 1).coerceAtLeast(0)
                            focusRequesters[focusedIndex].requestFocus()
                            true
                        }
                        Key.DirectionLeft -> {
                            // Left and Right are only handled between the side-by-side bottom
                            // buttons, 6 and 7; at any other index they fall through unconsumed.
                            if (focusedIndex == 7) {
                                focusedIndex = 6
                                focusRequesters[6].requestFocus()
                                true
                            } else false
                        }
                        Key.DirectionRight -> {
                            if (focusedIndex == 6) {
                                focusedIndex = 7
                                focusRequesters[7].requestFocus()
                                true
                            } else false
                        }
                        else -> false
                    }
                }
                .verticalScroll(rememberScrollState())
                .padding(24.dp)
        ) {
            Text("PODEŠAVANJA", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
            Text("ONLINE TV", color = SettingsOrange)
            Spacer(Modifier.height(18.dp))
            // Only on TV is the account card made focusable and registered as stop 0; on touch
            // devices it is a plain card.
            Section(
                title = "NALOG I UREĐAJ",
                modifier = if (isTv) Modifier.tvFocus(0) else Modifier,
                focusable = isTv
            ) {
                AccountInfoSection(username, licenseLabel, mac, deviceCode.ifBlank { "-" })
            }
            Section("REPRODUKCIJA") {
                PlaybackSettingsSection(isTv, store, rememberPlayback, focusRequesters, focusedIndexState, autoplay)
            }
            // The EPG section exists only on TV.
            if (isTv) {
                Section("LIVE TV / EPG") {
                    EpgSettingsRow(store, showEpg, focusRequesters, focusedIndexState)
                }
            }
            Section("APLIKACIJA") {
                ErrorsSettingsSection(isTv, store, friendlyErrors, focusRequesters, focusedIndexState)
            }
            Section("ISTORIJA") {
                HistorySettingsSection(isTv, confirmClearHistoryState, focusRequesters, focusedIndexState, historyCleared)
            }
            // Stop 6 has no custom focus border; only the back button draws one.
            Button(onClick = onPlaylists, modifier = if (isTv) Modifier.tvFocus(6) else Modifier, colors = ButtonDefaults.buttonColors(containerColor = SettingsCard)) { Text("Promijeni playlistu / Prijava") }
            Button(
                onClick = onBack,
                modifier = (if (isTv) Modifier.tvFocus(7) else Modifier)
                    .border(if (isTv && focusedIndex == 7) 2.dp else 0.dp, if (isTv && focusedIndex == 7) Color.White else Color.Transparent, MaterialTheme.shapes.medium),
                colors = ButtonDefaults.buttonColors(containerColor = SettingsOrange)
            ) { Text("Nazad") }
        }

        // historyCleared is set only after clearAll() returns and stays true for the rest of this
        // screen's lifetime.
        if (confirmClearHistory) {
            // Dismissing by tapping outside or pressing Back clears the same flag the back handler
            // checks.
            AlertDialog(
                onDismissRequest = { confirmClearHistory = false },
                title = { Text("Obrisati istoriju?") },
                text = { Text("Ova akcija će obrisati istoriju nastavka svih profila za isti ACCOUNT_ID.") },
                confirmButton = { ClearHistoryConfirmButton(playbackHistory, historyCleared, confirmClearHistoryState).invoke() },
                dismissButton = { ClearHistoryDismissButton(confirmClearHistoryState).invoke() },
                containerColor = SettingsCard,
                titleContentColor = Color.White,
                textContentColor = SettingsMuted
            )
        }
    }
}

/**
 * Draws a titled card followed by spacing. The focus border appears only when focusable is true,
 * since otherwise the focused flag never changes.
 */
@Composable
private fun Section(
    title: String,
    modifier: Modifier = Modifier,
    focusable: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    var focused by remember { mutableStateOf(false) }
    val shape = MaterialTheme.shapes.medium
    Text(title, color = SettingsOrange, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(7.dp))
    // onFocusChanged sits before focusable() so it sees the focus state of the node focusable()
    // adds.
    val focusModifier = if (focusable) Modifier.onFocusChanged { focused = it.isFocused }.focusable() else Modifier
    Column(
        modifier
            .fillMaxWidth()
            .background(SettingsCard, shape)
            .border(if (focused) 2.dp else 0.dp, if (focused) SettingsOrange else Color.Transparent, shape)
            .then(focusModifier)
            .padding(14.dp),
        content = content
    )
    Spacer(Modifier.height(14.dp))
}

/** One TV focus stop: attaches the requester at index and records the index when it gains focus. */
internal fun tvFocus(focusTargets: List<FocusRequester>, focusedIndexState: MutableState<Int>, index: Int): Modifier = Modifier
    .focusRequester(focusTargets[index])
    .onFocusChanged { focus -> if (focus.isFocused) focusedIndexState.value = index }

/**
 * Label on the left in muted color and value on the right, pushed apart by SpaceBetween and
 * top-aligned when the value wraps.
 */
@Composable internal fun Info(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 5.dp), Arrangement.SpaceBetween, Alignment.Top) {
        Text(label, color = SettingsMuted)
        Text(value, color = Color.White, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * A controlled switch row: it keeps no state of its own and only reports toggles through
 * onCheckedChange, so the caller must update checked.
 */
@Composable internal fun Sw(
    title: String,
    subtitle: String,
    checked: Boolean,
    modifier: Modifier = Modifier,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(Modifier.fillMaxWidth().padding(vertical = 7.dp), Arrangement.Start, Alignment.CenterVertically) {
        // weight(1f) lets the text take the remaining width so the switch sits at the row's end.
        Column(Modifier.weight(1f)) {
            Text(title, color = Color.White, fontWeight = FontWeight.SemiBold)
            Text(subtitle, color = SettingsMuted, fontSize = 12.sp)
        }
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            modifier = modifier,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = SettingsOrange,
                checkedBorderColor = SettingsOrange,
                uncheckedThumbColor = Color(0xFFADB5BD),
                uncheckedTrackColor = Color(0xFF343C46),
                uncheckedBorderColor = Color(0xFF6A727C)
            )
        )
    }
}
