/*
 * Computes catch-up archive timing for an Xtream server. serverClock turns the server's epoch
 * timestamp, wall-clock string and timezone into an ArchiveClock. hourlySlots and serverStartToken
 * use that clock to build server-local start tokens of the form yyyy-MM-dd:HH-mm. isAvailable is
 * the shared window check behind hourlySlots and isSelectable, while startToken normalizes server
 * start strings and durationMinutes rounds a span up to whole minutes. Nothing is mutable: the
 * only shared state is constants, the regex and the UTC zone.
 */
package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.CatchUpProgram

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal object CatchUpPolicy {
    private const val HOUR_MILLIS = 60L * 60L * 1000L
    // Xtream timestamp vrijedi od 2000. do 2100. Ove granice prihvaćaju
    // i sekunde i milisekunde.
    private const val MIN_EPOCH_SECONDS = 946_684_800L
    private const val MAX_EPOCH_SECONDS = 4_102_444_800L
    /**
     * Same bounds in milliseconds; the seconds and millisecond ranges do not overlap, so the range
     * a raw timestamp falls in decides its unit.
     */
    private const val MIN_EPOCH_MILLIS = 946_684_800_000L
    private const val MAX_EPOCH_MILLIS = 4_102_444_800_000L
    private val utc: TimeZone = TimeZone.getTimeZone("UTC")
    /**
     * Matches yyyy-MM-dd HH:mm with optional seconds, where the date-hour separator may be a
     * space, T or colon and the hour-minute separator a colon or dash, so an already built token
     * also matches.
     */
    private val serverTime = Regex("""(\d{4})-(\d{2})-(\d{2})[ T:](\d{2})[:-](\d{2})(?::\d{2})?""")

    /**
     * nowMillis is the real UTC instant, timezoneId is set only for an ID the JVM knows, and
     * localNowMillis is the server's wall clock read as if it were UTC, so its difference from
     * nowMillis is the server's offset.
     */
    data class ArchiveClock(
        val nowMillis: Long,
        val timezoneId: String?,
        val localNowMillis: Long?,
    )

    fun serverClock(
        timestampNow: String?,
        timeNow: String?,
        timezone: String?,
    ): ArchiveClock? {
        // Unknown IDs are dropped because TimeZone.getTimeZone would otherwise fall back to GMT
        // without any error.
        val safeTimezone = timezone?.takeIf { it in TimeZone.getAvailableIDs() }
        val providerLocalNow = timeNow?.let { parseTime(it, utc) }
        // Example: 1_700_000_000 lies in the seconds range and becomes 1_700_000_000_000 ms, a
        // value already in milliseconds is kept, and anything outside both ranges is ignored.
        val providerUtcNow = timestampNow?.toLongOrNull()?.let { raw ->
            when (raw) {
                in MIN_EPOCH_SECONDS..MAX_EPOCH_SECONDS -> raw * 1000L
                in MIN_EPOCH_MILLIS..MAX_EPOCH_MILLIS -> raw
                else -> null
            }
        }
        // Prefers the epoch timestamp. Without it, the wall clock is read in the server zone, or
        // the device zone when none is valid; with neither, no clock is returned.
        val nowMillis = providerUtcNow ?: timeNow?.let {
            parseTime(it, TimeZone.getTimeZone(safeTimezone ?: TimeZone.getDefault().id))
        } ?: return null
        return ArchiveClock(nowMillis, safeTimezone, providerLocalNow)
    }

    fun hourlySlots(
        clock: ArchiveClock,
        providerDays: Int,
    ): List<CatchUpProgram> {
        // Without a zone or a server wall clock no server-local token can be made, and this guard
        // also ensures localNowMillis is non-null in the else branch below.
        if (providerDays <= 0 || clock.timezoneId == null && clock.localNowMillis == null) return emptyList()
        val timeZone = TimeZone.getTimeZone(clock.timezoneId ?: "UTC")
        // Time past the current hour in server local time: a wall clock of 14:37:12.500 gives 37
        // min 12.5 s, so latestStart is 14:00 and index 0 is the finished 13:00–14:00 slot.
        val beyondCurrentHour = clock.localNowMillis?.let { Math.floorMod(it, HOUR_MILLIS) }
            ?: Calendar.getInstance(timeZone).apply {
                timeInMillis = clock.nowMillis
            }.let { it[Calendar.MINUTE] * 60_000L + it[Calendar.SECOND] * 1_000L + it[Calendar.MILLISECOND] }
        val latestStart = clock.nowMillis - beyondCurrentHour
        val serverFormatter = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
            .apply { this.timeZone = timeZone }
        val utcFormatter = SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
            .apply { this.timeZone = utc }
        // Makes at most 30 days of hourly candidates. With providerDays 2 there are 48, but the
        // oldest one starts before now minus 48 h unless now is exactly on the hour, so
        // isAvailable usually keeps 47.
        return (0 until providerDays.coerceAtMost(30) * 24).mapNotNull { index ->
            val end = latestStart - index * HOUR_MILLIS
            val start = end - HOUR_MILLIS
            if (!isAvailable(start, end, providerDays, clock.nowMillis)) return@mapNotNull null
            // Xtream token nosi lokalno vrijeme servera, a program čuva
            // UTC trenutke.
            val serverToken = if (clock.timezoneId != null) {
                serverFormatter.format(Date(start))
            } else {
                // Without a zone, the offset is applied by stepping back from localNowMillis by
                // the slot's age and formatting the result in UTC.
                utcFormatter.format(Date(clock.localNowMillis!! - (clock.nowMillis - start)))
            }
            CatchUpProgram(
                id = "",
                title = "Server nije poslao nazive prošlih emisija. Pusti ovaj termin iz arhive.",
                startTimeMillis = start,
                endTimeMillis = end,
                startToken = serverToken,
                isTimeSlot = true,
            )
        }
    }

    /**
     * Strict parse of a yyyy-MM-dd HH:mm:ss wall clock in the given zone; any parse failure or
     * exception yields null.
     */
    private fun parseTime(value: String, zone: TimeZone): Long? = runCatching {
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
            isLenient = false
            timeZone = zone
        }.parse(value.trim())?.time
    }.getOrNull()

    /**
     * Applies the hourlySlots token rule to one start: format in the server zone when known, else
     * shift by the wall-clock offset and format in UTC, else return null.
     */
    fun serverStartToken(startMillis: Long, clock: ArchiveClock): String? {
        if (startMillis <= 0L) return null
        val serverZone = clock.timezoneId?.let { TimeZone.getTimeZone(it) }
        val serverTimeMillis = when {
            serverZone != null -> startMillis
            clock.localNowMillis != null -> startMillis +
                (clock.localNowMillis - clock.nowMillis)
            else -> return null
        }
        return SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US)
            .apply { timeZone = serverZone ?: utc }
            .format(Date(serverTimeMillis))
    }

    fun startToken(start: String?): String? {
        // Null or blank input fails the match and returns null.
        val match = serverTime.matchEntire(start?.trim().orEmpty()) ?: return null
        val month = match.groupValues[2].toInt()
        val day = match.groupValues[3].toInt()
        val hour = match.groupValues[4].toInt()
        val minute = match.groupValues[5].toInt()
        // Only field ranges are checked, not real calendar dates, so day 31 passes for any month;
        // seconds are dropped, so yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd:HH-mm.
        if (month !in 1..12 || day !in 1..31 || hour !in 0..23 || minute !in 0..59) return null
        return "${match.groupValues[1]}-${match.groupValues[2]}-${match.groupValues[3]}:" +
            "${match.groupValues[4]}-${match.groupValues[5]}"
    }

    /**
     * A slot qualifies only if it has fully ended by now and starts within the last days days,
     * capped at 30; a program still running is rejected because its end is after now.
     */
    fun isAvailable(startMillis: Long, endMillis: Long, days: Int, nowMillis: Long): Boolean =
        days > 0 &&
            startMillis > 0L &&
            endMillis > startMillis &&
            endMillis <= nowMillis &&
            startMillis >= nowMillis - days.coerceAtMost(30) * 24L * HOUR_MILLIS

    /**
     * A positive providerDays wins; otherwise a confirmed archive gets the 30-day maximum and an
     * unconfirmed one gets 0, which isAvailable always rejects.
     */
    fun isSelectable(
        startMillis: Long,
        endMillis: Long,
        providerDays: Int,
        serverArchiveConfirmed: Boolean,
        nowMillis: Long,
    ): Boolean = isAvailable(
        startMillis,
        endMillis,
        providerDays.takeIf { it > 0 } ?: if (serverArchiveConfirmed) 30 else 0,
        nowMillis,
    )

    fun durationMinutes(startMillis: Long, endMillis: Long): Int? {
        val duration = endMillis - startMillis
        // Minutno. Zaokruživanje naprijed čuva i kratke meke termine
        // bez dodavanja bezrazložne minute uz svaku arhivu.
        return duration.takeIf { it in 1..43_200_000L }
            ?.plus(59_999L)?.div(60_000L)?.toInt()
    }
}
