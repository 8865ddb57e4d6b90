/*
 * Shows an Xtream Codes TV guide in which a row of channel chips selects one channel and the
 * selected channel's programs are listed by day. Each change of source or selected channel calls
 * onLoad, and the caller supplies the result back through the state parameter, so the screen
 * itself only holds the selection. Program rows are classed as past, live or upcoming against a
 * single clock reading and route clicks to onArchive or onLive.
 */
package com.example.cyravio.ui.guide

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.cyravio.tv.tvRemoteClickable
import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.EpgProgram
import com.cyravio.core.domain.model.PlaylistSource
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal val accent = Color(0xFFFF7A00)

@Composable fun GuideScreen(
    channels: List<Channel>, source: PlaylistSource.XtreamCodes, state: GuideState,
    onLoad: (PlaylistSource.XtreamCodes, Channel) -> Unit, onLive: (Channel) -> Unit,
    onArchive: (Channel) -> Unit, onBack: () -> Unit
) {
    BackHandler(onBack = onBack)
    // Selection falls back to the first channel whenever a different channels list arrives, and is
    // null for an empty list, so no load is started.
    val selected = remember(channels) { mutableStateOf(channels.firstOrNull()) }
    // Keyed on the channel id, so recomposition or picking the same channel again does not repeat
    // the load.
    LaunchedEffect(source, selected.value?.id) { selected.value?.let { onLoad(source, it) } }
    // Day headers use Serbian weekday names, while times use the device locale.
    val dayFormat = remember { SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.forLanguageTag("sr")) }
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    // Read once per composition, so the live and past classification and the click routing stay
    // fixed until the screen recomposes.
    val now = System.currentTimeMillis()
    Column(Modifier.fillMaxSize().background(Color(0xFF090D12)).padding(16.dp)) {
        Row(Modifier.fillMaxWidth()) {
            Text("← NAZAD", color = accent, modifier = Modifier.tvRemoteClickable(onClick = onBack).padding(10.dp))
            Spacer(Modifier.width(16.dp)); Text("TV VODIČ", color = Color.White, fontSize = 23.sp, fontWeight = FontWeight.Bold)
        }
        if (channels.isEmpty()) Text("Nema učitanih kanala.", color = Color.White)
        else {
            LazyRow(Modifier.padding(vertical = 14.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(channels, key = { it.id }) { channel ->
                    Text(channel.name, color = Color.White, maxLines = 1,
                        modifier = Modifier.background(if (channel.id == selected.value?.id) accent else Color(0xFF242A33), RoundedCornerShape(8.dp)).tvRemoteClickable { selected.value = channel }.padding(horizontal = 13.dp, vertical = 10.dp))
                }
            }
            when (state) {
                GuideState.Loading -> CircularProgressIndicator(color = accent)
                is GuideState.Error -> Text(state.message, color = Color.White)
                is GuideState.Loaded -> {
                    // The list below is still composed, just empty.
                    if (state.programs.isEmpty()) Text("Server nema EPG za ovaj kanal.", color = Color.White)
                    LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Plain local tracking rather than state: headers are recomputed in one
                        // pass each time the list content is built, and a header is added only
                        // when a program's day differs from the previous program's, so programs
                        // must arrive in start order to get one header per day.
                        var currentDay: String? = null
                        for (program in state.programs) {
                            val day = dayFormat.format(Date(program.startTimeMillis))
                            // Insert a day header whenever the date changes
                            if (day != currentDay) {
                                // Keyed by the first program of that day, with a prefix distinct
                                // from program rows.
                                item(key = "day-${program.startTimeMillis}") { Text(day.uppercase(Locale.getDefault()), color = accent, fontWeight = FontWeight.Bold, modifier = Modifier.padding(top = 12.dp, bottom = 5.dp)) }
                                currentDay = day
                            }
                            item(key = "epg-${program.startTimeMillis}") {
                                // Without a selected channel the catch-up days count as 0, which
                                // disables archive clicks.
                                GuideProgramRow(program, timeFormat, now, selected.value?.catchUpDays ?: 0) {
                                    // Uses the same clock reading as the row, so an ended program
                                    // opens the archive, a running one opens live, and a future
                                    // one does nothing.
                                    selected.value?.let { channel ->
                                        if (program.endTimeMillis < now) onArchive(channel)
                                        else if (program.startTimeMillis <= now) onLive(channel)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable private fun GuideProgramRow(program: EpgProgram, format: SimpleDateFormat, now: Long, catchUpDays: Int, onClick: () -> Unit) {
    val past = program.endTimeMillis < now
    // Both bounds are inclusive: with now = 1000, a program 900–1000 counts as live, not past.
    val live = program.startTimeMillis <= now && program.endTimeMillis >= now
    // An ended program on a channel with 0 catch-up days is labelled PROGRAM, like a future one.
    val action = when { live -> "UŽIVO"; past && catchUpDays > 0 -> "ARHIVA"; else -> "PROGRAM" }
    // Clickability follows the same rules as the label, so only UŽIVO and ARHIVA rows respond.
    Row(Modifier.fillMaxWidth().background(Color(0xFF171C24), RoundedCornerShape(9.dp)).tvRemoteClickable(enabled = live || (past && catchUpDays > 0), onClick = onClick).padding(12.dp)) {
        Text("${format.format(Date(program.startTimeMillis))}–${format.format(Date(program.endTimeMillis))}", color = accent, fontSize = 13.sp)
        Column(Modifier.padding(start = 15.dp)) {
            Text(program.title, color = Color.White, fontWeight = FontWeight.SemiBold)
            // A null description leaves just the label, and a present one is appended after a
            // middle dot.
            Text("$action${program.description?.let { " · $it" }.orEmpty()}", color = Color.LightGray, fontSize = 11.sp, maxLines = 2)
        }
    }
}
