/*
 * Fetches programme guide data from an Xtream Codes panel and maps it into domain models, running
 * each network call on the IO dispatcher. Each method builds a URL through XtreamHttpClient,
 * executes it, and decodes the body into private serializable DTOs with the shared XtreamJsonUtils
 * configuration. Entries are then filtered and converted: timestamps arrive as seconds in loosely
 * typed JSON and are scaled to milliseconds, and titles and descriptions go through a decoder that
 * accepts either Base64 or plain text. Archive entries also need a start token from CatchUpPolicy,
 * and the server clock fields are handed to CatchUpPolicy to interpret.
 */
package com.cyravio.core.data.remote

import android.util.Base64
import com.cyravio.core.domain.model.CatchUpProgram
import com.cyravio.core.domain.model.EpgProgram
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Holds no state of its own beyond the HTTP client, which defaults to a fresh XtreamHttpClient
 * when none is injected.
 */
class XtreamEpgClient(
    private val http: XtreamHttpClient = XtreamHttpClient()
) {
    /**
     * Uzima trenutni i nadolazeće programe iz shortEPG panel API-ja.
     * Neki serveri vraćaju Base64 title/description, pa ovdje osiguravamo čitljiv prikaz.
     */
    suspend fun getShortEpg(
        config: PlaylistSource.XtreamCodes,
        streamId: Int,
        limit: Int = 8
    ): List<EpgProgram> = withContext(Dispatchers.IO) {
        val body = http.execute(
            http.buildApiUrl(
                config = config,
                action = "get_short_epg",
                extraParams = mapOf(
                    "stream_id" to streamId.toString(),
                    "limit" to limit.toString()
                )
            )
        )

        // Any decoding failure becomes an XtreamCodesException carrying only a user-facing
        // message, so the original cause is not passed on.
        val response = try {
            XtreamJsonUtils.json.decodeFromString<XtreamEpgResponse>(body)
        } catch (e: Exception) {
            throw XtreamCodesException("Nije moguće učitati EPG sa Xtream servera.")
        }

        // An entry is dropped when either timestamp is absent or its text is not a whole number; a
        // value of 1200 seconds becomes 1,200,000 ms.
        response.epgListings.mapNotNull { program ->
            val startSec = program.startTimestamp?.jsonPrimitive?.contentOrNull?.toLongOrNull() ?: return@mapNotNull null
            val stopSec = program.stopTimestamp?.jsonPrimitive?.contentOrNull?.toLongOrNull() ?: return@mapNotNull null

            // Xtream API koristi sekunde; domen koristi ms.
            EpgProgram(
                channelId = program.channelId.orEmpty(),
                title = decodeMaybeBase64(program.title).ifBlank { "Bez naziva" },
                description = decodeMaybeBase64(program.description).ifBlank { null },
                startTimeMillis = startSec * 1000L,
                endTimeMillis = stopSec * 1000L
            )
        }
    }

    /**
     * Uzima informacije o Catch-up/TV Archive programima preko simple data table endpoint-a.
     */
    suspend fun getArchiveEpg(
        config: PlaylistSource.XtreamCodes,
        streamId: Int
    ): List<CatchUpProgram> = withContext(Dispatchers.IO) {
        val body = http.execute(
            http.buildApiUrl(
                config = config,
                action = "get_simple_data_table",
                extraParams = mapOf("stream_id" to streamId.toString())
            )
        )
        // These exact bodies mean no data; "[]" in particular could not decode into the
        // object-shaped response. A body padded with whitespace does not match here.
        if (body == "[]" || body == "{}") return@withContext emptyList()

        val response = try {
            XtreamJsonUtils.json.decodeFromString<XtreamEpgResponse>(body)
        } catch (e: Exception) {
            throw XtreamCodesException("Arhivski EPG nije dostupan na ovom serveru.")
        }

        response.epgListings.mapNotNull { program ->
            val startSec = (program.startTimestamp as? JsonPrimitive)?.contentOrNull?.toLongOrNull()
                ?: return@mapNotNull null
            val stopSec = (program.stopTimestamp as? JsonPrimitive)?.contentOrNull?.toLongOrNull()
                ?: return@mapNotNull null
            // The has_archive text is lowercased, so "TRUE" and "1" both confirm the archive, and
            // the lowercased raw value is kept as the status.
            val hasArchiveValue = (program.hasArchive as? JsonPrimitive)?.contentOrNull?.lowercase()
            // Programmes whose start string yields no token from CatchUpPolicy are skipped, since
            // they cannot be requested later.
            val token = CatchUpPolicy.startToken(program.start) ?: return@mapNotNull null
            // Odbacuje neispravne intervale i vrijednosti koje bi prekoračile Long pri pretvaranju u ms.
            if (startSec <= 0L || stopSec <= startSec || stopSec > Long.MAX_VALUE / 1000L) {
                return@mapNotNull null
            }
            CatchUpProgram(
                title = decodeMaybeBase64(program.title).ifBlank { "Bez naziva" },
                description = decodeMaybeBase64(program.description).ifBlank { null },
                startTimeMillis = startSec * 1000L,
                endTimeMillis = stopSec * 1000L,
                startToken = token,
                serverArchiveConfirmed = hasArchiveValue == "1" || hasArchiveValue == "true",
                serverArchiveStatus = hasArchiveValue
            )
        }
    }

    /** Reads the server clock from the panel's server_info block. */
    internal suspend fun getServerClock(
        config: PlaylistSource.XtreamCodes
    ): CatchUpPolicy.ArchiveClock? = withContext(Dispatchers.IO) {
        // No action or extra parameters are added, so the panel's base response is requested, and
        // only its server_info block is read.
        val body = http.execute(http.buildApiUrl(config))
        // Unlike the EPG methods, a decode failure or a missing server_info returns null instead
        // of throwing.
        val serverInfo = try {
            XtreamJsonUtils.json.decodeFromString<XtreamClockResponse>(body).serverInfo
        } catch (e: Exception) {
            null
        } ?: return@withContext null
        CatchUpPolicy.serverClock(
            timestampNow = (serverInfo.timestampNow as? JsonPrimitive)?.contentOrNull,
            timeNow = serverInfo.timeNow,
            timezone = serverInfo.timezone
        )
    }

    /**
     * Tries Base64 first and keeps the result only when it is non-blank and contains no U+FFFD
     * replacement character, so "SGVsbG8=" becomes "Hello". Input that is not valid Base64 makes
     * decode throw, and the trimmed raw text is returned unchanged.
     */
    private fun decodeMaybeBase64(value: String?): String {
        val raw = value?.trim().orEmpty()
        if (raw.isBlank()) return ""
        return try {
            val decodedBytes = Base64.decode(raw, Base64.DEFAULT)
            val decoded = decodedBytes.toString(Charsets.UTF_8).trim()
            val printable = decoded.isNotBlank() && decoded.none { it == '\uFFFD' }
            if (printable) decoded else raw
        } catch (_: Exception) {
            raw
        }
    }

    /**
     * The default empty list lets a body without epg_listings decode to no programmes.
     */
    @Serializable
    private data class XtreamEpgResponse(
        @SerialName("epg_listings") val epgListings: List<XtreamEpgDto> = emptyList()
    )

    /**
     * The timestamp and has_archive fields are JsonElement so that either a JSON string or a
     * number is accepted.
     */
    @Serializable
    private data class XtreamEpgDto(
        val title: String? = null,
        val description: String? = null,
        @SerialName("channel_id") val channelId: String? = null,
        @SerialName("has_archive") val hasArchive: JsonElement? = null,
        val start: String? = null,
        @SerialName("start_timestamp") val startTimestamp: JsonElement? = null,
        @SerialName("stop_timestamp") val stopTimestamp: JsonElement? = null
    )

    @Serializable
    private data class XtreamClockResponse(
        @SerialName("server_info") val serverInfo: XtreamServerClock? = null
    )

    /**
     * timestamp_now is kept as a JsonElement for the same reason, and only its primitive content
     * is passed on.
     */
    @Serializable
    private data class XtreamServerClock(
        val timezone: String? = null,
        @SerialName("time_now") val timeNow: String? = null,
        @SerialName("timestamp_now") val timestampNow: JsonElement? = null
    )
}
