/*
 * Unit tests for CatchUpPolicy: start-token parsing, deriving the server clock, hourly archive
 * slots, selectability and duration. One test also checks XtreamHttpClient.buildCatchUpStreamUrl
 * against the token format. Expected times are built in UTC with utc(), so the results do not
 * depend on the test machine's time zone.
 */
package com.cyravio.core.data

import com.cyravio.core.data.remote.CatchUpPolicy
import com.cyravio.core.data.remote.XtreamHttpClient
import com.cyravio.core.domain.model.PlaylistSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class CatchUpPolicyTest {
    private val hour = 3_600_000L
    private fun utc(text: String) = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)!!.time

    @Test fun startTokenAcceptsPanelTimeAndItsOwnFormatOnly() {
        // Panel time "2024-05-01 14:30:00" becomes "2024-05-01:14-30", and an existing token
        // passes unchanged. Month 13, epoch seconds and null all give null.
        assertEquals("2024-05-01:14-30", CatchUpPolicy.startToken("2024-05-01 14:30:00"))
        assertEquals("2024-05-01:14-30", CatchUpPolicy.startToken("2024-05-01:14-30"))
        assertNull(CatchUpPolicy.startToken("2024-13-01 14:30:00"))
        assertNull(CatchUpPolicy.startToken("1714573800"))
        assertNull(CatchUpPolicy.startToken(null))
        val http = XtreamHttpClient()
        val source = PlaylistSource.XtreamCodes("panel.example:8080/", "u", "p")
        assertEquals("http://panel.example:8080/timeshift/u/p/45/2024-05-01:14-30/7",
            http.buildCatchUpStreamUrl(source, 7, 45, "2024-05-01:14-30"))
        // Raw panel time is rejected. 721 is one past 12 hours in minutes, the same bound
        // durationMinutes applies below.
        assertTrue(runCatching { http.buildCatchUpStreamUrl(source, 7, 45, "2024-05-01 14:30:00") }.isFailure)
        assertTrue(runCatching { http.buildCatchUpStreamUrl(source, 7, 721, "2024-05-01:14-30") }.isFailure)
    }

    @Test fun serverClockPrefersTimestampInSecondsOrMillisThenLocalTime() {
        val now = utc("2024-05-01 12:00")
        // Seconds and milliseconds give the same instant, and the timestamp is used ahead of
        // time_now.
        assertEquals(now, CatchUpPolicy.serverClock("${now / 1000}", null, "Europe/Belgrade")!!.nowMillis)
        assertEquals(now, CatchUpPolicy.serverClock("$now", null, null)!!.nowMillis)
        // time_now is server-local: 14:00 in Belgrade (summer time) is 12:00 UTC.
        val local = CatchUpPolicy.serverClock("garbage", "2024-05-01 14:00:00", "Europe/Belgrade")!!
        assertEquals(now, local.nowMillis)
        assertEquals("Europe/Belgrade", local.timezoneId)
        // An unknown zone still yields a clock, only without a zone id; with neither timestamp nor
        // local time there is no clock.
        assertNull(CatchUpPolicy.serverClock("1", "2024-05-01 14:00:00", "Mars/Olympus")!!.timezoneId)
        assertNull(CatchUpPolicy.serverClock(null, null, "Europe/Belgrade"))
    }

    @Test fun hourlySlotsCoverTheArchiveWindowInServerTime() {
        val clock = CatchUpPolicy.serverClock("${utc("2024-05-01 12:20") / 1000}", null, "Europe/Belgrade")!!
        // At 12:20 UTC with one day, there are 23 whole past hours. The newest runs 11:00 to 12:00
        // UTC, and its token 13-00 is Belgrade summer time (UTC+2).
        val slots = CatchUpPolicy.hourlySlots(clock, providerDays = 1)
        assertEquals(23, slots.size)
        assertEquals(utc("2024-05-01 11:00"), slots.first().startTimeMillis)
        assertEquals(utc("2024-05-01 12:00"), slots.first().endTimeMillis)
        assertEquals("2024-05-01:13-00", slots.first().startToken)
        assertTrue(slots.all { it.isTimeSlot })
        assertTrue(CatchUpPolicy.hourlySlots(clock, providerDays = 0).isEmpty())
        // Without a time zone the server's own local clock gives the token.
        val noZone = CatchUpPolicy.ArchiveClock(utc("2024-05-01 12:20"), null, utc("2024-05-01 15:20"))
        assertEquals("2024-05-01:14-00", CatchUpPolicy.hourlySlots(noZone, 1).first().startToken)
        // With no zone and no local time, no slots are built.
        assertTrue(CatchUpPolicy.hourlySlots(CatchUpPolicy.ArchiveClock(utc("2024-05-01 12:20"), null, null), 1).isEmpty())
        assertEquals("2024-05-01:14-00", CatchUpPolicy.serverStartToken(utc("2024-05-01 11:00"), noZone))
    }

    @Test fun selectableNeedsAFinishedProgrammeInsideTheWindow() {
        val now = utc("2024-05-10 12:00")
        // Each case is a one-hour programme starting at start.
        fun selectable(start: Long, days: Int, confirmed: Boolean = false) =
            CatchUpPolicy.isSelectable(start, start + hour, days, confirmed, now)
        // A programme that ended an hour ago counts; one from 30 h ago is outside one day; one
        // started 30 minutes ago is still running.
        assertTrue(selectable(now - 2 * hour, days = 1))
        assertFalse(selectable(now - 30 * hour, days = 1))
        assertFalse(selectable(now - hour / 2, days = 1))
        // No provider days: only a server-confirmed archive counts, for up to 30 days.
        assertFalse(selectable(now - 2 * hour, days = 0))
        assertTrue(selectable(now - 29 * 24 * hour, days = 0, confirmed = true))
        assertFalse(selectable(now - 31 * 24 * hour, days = 0, confirmed = true))
        // 60,001 ms rounds up to 2 minutes. Zero length and anything over 12 h give null.
        assertEquals(2, CatchUpPolicy.durationMinutes(0, 60_001))
        assertNull(CatchUpPolicy.durationMinutes(0, 0))
        assertNull(CatchUpPolicy.durationMinutes(0, 12 * hour + 1))
    }
}
