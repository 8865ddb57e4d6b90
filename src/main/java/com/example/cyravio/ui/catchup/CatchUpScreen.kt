/*
 * Renders the catch-up archive for one channel as a full-screen Compose layout: a header with back
 * and refresh actions, a title and subtitle, then a body chosen by the CatchUpUiState passed in.
 * The caller owns the state and the callbacks, and this composable only draws and forwards taps to
 * onBack, onRefresh and onPlay. On Android TV it moves initial focus to the back action and uses
 * tvRemoteClickable instead of clickable. Each loaded program becomes a card whose border tracks
 * its own focus, and selecting a card hands that program to onPlay.
 */
package com.example.cyravio.ui.catchup

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.cyravio.tv.tvRemoteClickable
import com.cyravio.core.domain.model.CatchUpProgram
import com.cyravio.core.domain.model.Channel

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Shared accent for the refresh action, the focused card border, the loading spinner and the time
 * range on each card.
 */
private val orange = Color(0xFFFF7A00)
/**
 * Secondary text colour for the subtitle, the empty-list message and the per-card detail and
 * description lines.
 */
private val muted = Color(0xFFACAFB2)

@Composable
fun CatchUpScreen(
    channel: Channel,
    state: CatchUpUiState,
    isAndroidTv: Boolean,
    onPlay: (CatchUpProgram) -> Unit,
    onRefresh: () -> Unit,
    onBack: () -> Unit
) {
    // Hardware back goes to the same onBack as the on-screen back row, so both exits behave alike.
    BackHandler(onBack = onBack)
    // Remembered so the same requester survives recomposition and stays attached to the back row.
    val backFocus = remember { FocusRequester() }

    // Keyed on isAndroidTv, so focus is requested once on entry and again only if that flag flips
    // to true; on touch devices nothing is focused.
    LaunchedEffect(isAndroidTv) {
        if (isAndroidTv) backFocus.requestFocus()
    }

    Column(
        Modifier
            .fillMaxSize()
            .background(Color(0xFF080A0D))
            .padding(
                horizontal = if (isAndroidTv) 48.dp else 16.dp,
                vertical = 24.dp
            )
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The focusRequester sits before the click modifier so the request lands on the focus
            // target of the back row.
            Row(
                modifier = Modifier
                    .focusRequester(backFocus)
                    .then(
                        if (isAndroidTv) Modifier.tvRemoteClickable(onClick = onBack)
                        else Modifier.clickable(onClick = onBack)
                    )
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.ArrowBack,
                    contentDescription = "Nazad",
                    tint = Color.White
                )
                Spacer(Modifier.width(8.dp))
                Text("NAZAD", color = Color.White, fontWeight = FontWeight.Bold)
            }

            // The weighted spacer takes the leftover width, pushing the refresh row to the far end
            // of the header.
            Spacer(Modifier.weight(1f))

            Row(
                modifier = Modifier
                    .then(
                        if (isAndroidTv) Modifier.tvRemoteClickable(onClick = onRefresh)
                        else Modifier.clickable(onClick = onRefresh)
                    )
                    .padding(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.Refresh,
                    contentDescription = "Osveži arhivu",
                    tint = orange
                )
                Spacer(Modifier.width(6.dp))
                Text("OSVEŽI", color = orange, fontWeight = FontWeight.Bold)
            }
        }

        Text(
            "ARHIVA · ${channel.name}",
            color = Color.White,
            fontSize = if (isAndroidTv) 27.sp else 22.sp,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(top = 18.dp)
        )

        // all() returns true on an empty list, so a Loaded state with no programs also counts as
        // time-slots-only and gets the time-slot subtitle, while the body shows the empty message.
        val timeSlotsOnly = state is CatchUpUiState.Loaded &&
            state.programs.all { it.isTimeSlot }

        // Checked in order: time-slots-only wins over the archive length. For example, catchUpDays
        // = 7 with real EPG entries shows the subtitle with 7 days, and catchUpDays = 0 falls
        // through to the else text.
        val subtitle = when {
            timeSlotsOnly ->
                "Server ne vraća prošli EPG · Izaberi satnicu za arhivski snimak"

            channel.catchUpDays > 0 ->
                "Dostupno do ${channel.catchUpDays} dana unazad · Izaberi završenu emisiju"

            else ->
                "Provajder nije naveo trajanje arhive · Proveri dostupne emisije"
        }

        Text(
            subtitle,
            color = muted,
            fontSize = 14.sp,
            modifier = Modifier.padding(top = 6.dp, bottom = 18.dp)
        )

        // Exactly one of the three states is drawn under the header; Loading and Error each fill
        // the remaining space with centred content.
        when (state) {
            CatchUpUiState.Loading ->
                Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    CircularProgressIndicator(color = orange)
                }

            is CatchUpUiState.Error ->
                Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Text(state.message, color = Color.White)
                }

            is CatchUpUiState.Loaded -> {
                // An empty loaded list picks its message from catchUpDays, the same field the
                // subtitle checks.
                if (state.programs.isEmpty()) {
                    Box(
                        Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            if (channel.catchUpDays > 0) {
                                "Server ne vraća prošli EPG niti vreme potrebno za prikaz arhive."
                            } else {
                                "Provajder nije prijavio arhivske emisije za ovaj kanal."
                            },
                            color = muted
                        )
                    }
                } else {
                    // Both formatters are remembered so they are built once rather than on every
                    // recomposition, and they use the device's default locale and time zone.
                    val dayFormat = remember { SimpleDateFormat("EEE, dd.MM. · HH:mm", Locale.getDefault()) }
                    val hourFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }

                    LazyColumn(
                        verticalArrangement = Arrangement.spacedBy(9.dp),
                        contentPadding = PaddingValues(bottom = 32.dp)
                    ) {
                        // Cards are keyed by startTimeMillis, so each program in the list needs a
                        // distinct start time, since LazyColumn requires unique keys; the key also
                        // keeps each card's focus flag attached to its program when the list
                        // changes.
                        items(
                            state.programs,
                            key = { it.startTimeMillis }
                        ) { program ->
                            var focused by remember { mutableStateOf(false) }

                            // The border is 2 dp in the accent colour while the card is focused
                            // and 1 dp grey otherwise, driven by the focused flag that
                            // onFocusChanged sets.
                            Column(
                                Modifier
                                    .fillMaxWidth()
                                    .background(
                                        Color(0xFF171A1E),
                                        RoundedCornerShape(12.dp)
                                    )
                                    .border(
                                        if (focused) 2.dp else 1.dp,
                                        if (focused) orange else Color(0xFF393B3E),
                                        RoundedCornerShape(12.dp)
                                    )
                                    .onFocusChanged { focused = it.isFocused }
                                    .then(
                                        if (isAndroidTv) {
                                            Modifier.tvRemoteClickable {
                                                onPlay(program)
                                            }
                                        } else {
                                            Modifier.clickable { onPlay(program) }
                                        }
                                    )
                                    .padding(16.dp)
                            ) {
                                // Start shows day, date and time and end shows only the hour. For
                                // example, a program from 20:00 to 21:30 reads as the start day
                                // and date, then 20:00, a dash, then 21:30.
                                Text(
                                    text = "${dayFormat.format(Date(program.startTimeMillis))} – " +
                                            hourFormat.format(Date(program.endTimeMillis)),
                                    color = orange,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 13.sp
                                )

                                // Entries flagged isTimeSlot get an extra badge line, marking a
                                // generated slot rather than a listed program.
                                if (program.isTimeSlot) {
                                    Text(
                                        "TERMIN BEZ EPG-A",
                                        color = orange,
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 11.sp,
                                        modifier = Modifier.padding(top = 4.dp)
                                    )
                                }

                                Text(
                                    program.title,
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = if (isAndroidTv) 19.sp else 17.sp,
                                    modifier = Modifier.padding(top = 5.dp)
                                )

                                // Detail line with the channel id, the program's startToken and
                                // the server archive flag, showing a fallback text when
                                // serverArchiveStatus is null.
                                Text(
                                    "PROVERA · ID ${channel.id} · start ${program.startToken} · has_archive ${program.serverArchiveStatus ?: "nije poslato"}",
                                    color = muted,
                                    fontSize = 11.sp,
                                    modifier = Modifier.padding(top = 4.dp)
                                )

                                // The description line is drawn only when description is non-null
                                // and is capped at two lines to keep cards a similar height.
                                program.description?.let {
                                    Text(
                                        it,
                                        color = muted,
                                        fontSize = 13.sp,
                                        modifier = Modifier.padding(top = 4.dp),
                                        maxLines = 2
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
