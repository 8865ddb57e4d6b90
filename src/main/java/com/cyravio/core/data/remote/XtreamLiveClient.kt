/*
 * Fetches an Xtream panel's live categories and live streams through player_api actions, and maps
 * each JSON object to a domain model. Entries without a usable id are skipped. Both calls go
 * through readArray, which needs a JSON array at the top; anything else becomes
 * XtreamCodesException with the caller's message.
 */
package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.Channel
import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.PlaylistSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

class XtreamLiveClient(
    private val http: XtreamHttpClient = XtreamHttpClient()
) {
    suspend fun getCategories(source: PlaylistSource.XtreamCodes): List<ChannelCategory> = withContext(Dispatchers.IO) {
        readArray(source, "get_live_categories", "Nije moguće učitati kategorije kanala.").mapNotNull { obj ->
            val id = XtreamJsonUtils.readString(obj["category_id"])?.trim()?.takeIf { it.isNotEmpty() }
                ?: return@mapNotNull null
            // Category names are trimmed, and a blank or missing category_name becomes "Ostalo".
            ChannelCategory(
                id = id,
                name = XtreamJsonUtils.readString(obj["category_name"])?.trim().orEmpty().ifEmpty { "Ostalo" },
            )
        }
    }

    suspend fun getChannels(source: PlaylistSource.XtreamCodes): List<Channel> = withContext(Dispatchers.IO) {
        readArray(source, "get_live_streams", "Nije moguće učitati kanale.").mapNotNull { obj ->
            val streamId = XtreamJsonUtils.readInt(obj["stream_id"]) ?: return@mapNotNull null
            // tv_archive_duration counts only when the panel keeps an archive for the channel.
            val archiveDays = if (XtreamJsonUtils.readInt(obj["tv_archive"]) == 1) {
                XtreamJsonUtils.readInt(obj["tv_archive_duration"]) ?: 0
            } else {
                0
            }
            // The stream id also serves as the channel id, and a missing name falls back to "Kanal
            // 42" for stream 42. A negative archive duration is clamped to 0 days.
            Channel(
                id = streamId.toString(),
                name = XtreamJsonUtils.readString(obj["name"])?.trim().orEmpty().ifEmpty { "Kanal $streamId" },
                streamUrl = http.buildLiveStreamUrl(source, streamId),
                logoUrl = XtreamJsonUtils.readString(obj["stream_icon"])?.trim()?.takeIf { it.isNotEmpty() },
                categoryId = XtreamJsonUtils.readString(obj["category_id"])?.trim()?.takeIf { it.isNotEmpty() },
                catchUpDays = archiveDays.coerceAtLeast(0),
                epgChannelId = XtreamJsonUtils.readString(obj["epg_channel_id"])?.trim()?.takeIf { it.isNotEmpty() },
            )
        }
    }

    private fun readArray(source: PlaylistSource.XtreamCodes, action: String, error: String): List<JsonObject> {
        val body = http.execute(http.buildApiUrl(source, action))
        // An object or primitive at the top fails the cast in the same way as unparsable text.
        val root = runCatching { XtreamJsonUtils.json.parseToJsonElement(body) }.getOrNull() as? JsonArray
            ?: throw XtreamCodesException(error)
        // Array items that are not objects are dropped without an error.
        return root.filterIsInstance<JsonObject>()
    }
}
