/*
 * Fetches series data from an Xtream Codes server and maps its loosely typed JSON into domain
 * models. Each public method builds an API URL through XtreamHttpClient, runs the request and the
 * parsing on Dispatchers.IO, and reads fields through XtreamJsonUtils, often trying several
 * alternative keys for the same value. Categories are decoded strictly through a serializer DTO.
 * Series lists and series info are walked as raw JsonElement trees, so a malformed entry is
 * dropped instead of failing the whole call. Every image reference passes through resolveImageUrl,
 * which turns relative or scheme-less paths into absolute URLs against the configured host.
 */
package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.Series
import com.cyravio.core.domain.model.SeriesEpisode
import com.cyravio.core.domain.model.SeriesInfo
import com.cyravio.core.domain.model.SeriesSeason
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject

/**
 * Holds only the HTTP client and keeps no state between calls, so the methods can be called in any
 * order and independently of each other.
 */
class XtreamSeriesClient(
    private val http: XtreamHttpClient = XtreamHttpClient(),
) {
    suspend fun getSeriesCategories(config: PlaylistSource.XtreamCodes): List<ChannelCategory> =
        withContext(Dispatchers.IO) {
            val url = http.buildApiUrl(config, "get_series_categories")
            val body = http.execute(url)
            // Only decoding is wrapped here; a failure inside http.execute above propagates
            // unchanged rather than becoming an XtreamCodesException.
            runCatching {
                val dtos = XtreamJsonUtils.json.decodeFromString(
                    ListSerializer(XtreamCategoryDto.serializer()),
                    body,
                )
                // A missing or blank name becomes a fixed fallback label. category_id has no
                // default in the DTO, so one entry without it fails the whole decode and ends in
                // the exception below.
                dtos.map { dto ->
                    ChannelCategory(
                        id = dto.categoryId,
                        name = dto.categoryName?.trim()?.takeIf(String::isNotEmpty) ?: "Ostalo",
                    )
                }
            }.getOrElse {
                // The original decoding error is discarded; callers see only this message.
                throw XtreamCodesException("Nije moguće učitati serijske kategorije.")
            }
        }

    suspend fun getSeries(
        config: PlaylistSource.XtreamCodes,
        categoryId: String? = null,
    ): List<Series> = withContext(Dispatchers.IO) {
        val url = http.buildApiUrl(
            config,
            "get_series",
            extraParams = buildMap {
                // A null or blank categoryId adds no parameter, so the request carries no category
                // filter.
                if (!categoryId.isNullOrBlank()) put("category_id", categoryId)
            },
        )
        val body = http.execute(url)
        // Only a body that is not JSON at all raises an error. Valid JSON of an unexpected shape
        // falls through to an empty list below.
        val root = runCatching { XtreamJsonUtils.json.parseToJsonElement(body) }
            .getOrElse {
                throw XtreamCodesException("Xtream server je vratio neispravan odgovor za serije.")
            }
        // Accepts either a bare array or an object wrapping the array under "data"; any other
        // shape yields an empty result.
        val array = when (root) {
            is JsonArray -> root
            is JsonObject -> root["data"] as? JsonArray ?: JsonArray(emptyList())
            else -> JsonArray(emptyList())
        }
        // Entries that are not objects, or that lack a readable id or a non-blank name, are
        // skipped silently.
        array.mapNotNull { node ->
            val obj = node as? JsonObject ?: return@mapNotNull null
            val id = XtreamJsonUtils.readInt(obj["series_id"])
                ?: XtreamJsonUtils.readInt(obj[""])
                ?: return@mapNotNull null
            val name = XtreamJsonUtils.readString(obj["name"])?.trim()?.takeIf { it.isNotEmpty() }
                ?: return@mapNotNull null
            // The poster tries "cover" before "cover_big", while the backdrop fallback tries
            // "cover_big" first. When both are present, the two URLs can therefore differ.
            val coverRaw = XtreamJsonUtils.firstString(
                obj,
                listOf("cover", "cover_big", "stream_icon", "poster", "movie_image", "image"),
            )
            val backdropRaw = XtreamJsonUtils.readBackdrop(obj["backdrop_path"])
                ?: XtreamJsonUtils.readString(obj["backdrop"])
                ?: XtreamJsonUtils.firstString(
                    obj,
                    listOf("cover_big", "cover", "stream_icon", "poster", "movie_image", "image"),
                )
            // categoryName stays null because this response only carries the category id.
            Series(
                id = id,
                name = name,
                posterUrl = resolveImageUrl(config, coverRaw),
                backdropUrl = resolveImageUrl(config, backdropRaw),
                categoryId = XtreamJsonUtils.readString(obj["category_id"]),
                categoryName = null,
                plot = XtreamJsonUtils.readString(obj["plot"]),
                genre = XtreamJsonUtils.readString(obj["genre"]),
                releaseDate = XtreamJsonUtils.readString(obj["releaseDate"])
                    ?: XtreamJsonUtils.readString(obj["releasedate"]),
                rating = XtreamJsonUtils.readString(obj["rating"])
                    ?: XtreamJsonUtils.readString(obj[""]),
            )
        }
    }

    /**
     * Most fields are looked up in the nested "info" object first, then in the root object.
     */
    suspend fun getSeriesInfo(
        config: PlaylistSource.XtreamCodes,
        seriesId: Int,
    ): SeriesInfo = withContext(Dispatchers.IO) {
        val url = http.buildApiUrl(
            config,
            "get_series_info",
            extraParams = mapOf("series_id" to seriesId.toString()),
        )
        val body = http.execute(url)
        val root = XtreamJsonUtils.parseObject(body, "Neispravan odgovor za seriju.")
        val infoObj = root["info"] as? JsonObject

        val id = XtreamJsonUtils.readInt(infoObj?.get(""))
            ?: XtreamJsonUtils.readInt(root[""])

        val coverRaw = XtreamJsonUtils.firstString(
            infoObj,
            listOf("cover_big", "cover", "stream_icon", "poster", "movie_image", "image"),
        ) ?: XtreamJsonUtils.firstString(
            root,
            listOf("cover_big", "cover", "stream_icon", "poster", "movie_image", "image"),
        )
        val coverUrl = resolveImageUrl(config, coverRaw)
        // The chain ends at the already resolved cover URL, so a series without any backdrop field
        // reuses its poster as the backdrop.
        val backdropRaw = XtreamJsonUtils.readBackdrop(infoObj?.get("backdrop_path"))
            ?: XtreamJsonUtils.readString(infoObj?.get("backdrop"))
            ?: XtreamJsonUtils.readBackdrop(root["backdrop_path"])
            ?: XtreamJsonUtils.readString(root["backdrop"])
            ?: coverUrl

        val backdropUrl = resolveImageUrl(config, backdropRaw)

        val seasons = mutableListOf<SeriesSeason>()
        (root["seasons"] as? JsonArray)?.forEach { node ->
            val seasonObj = node as? JsonObject ?: return@forEach
            val seasonNumber = XtreamJsonUtils.readInt(seasonObj["season_number"])
                ?: XtreamJsonUtils.readInt(seasonObj["season"])
                ?: return@forEach
            val seasonName = XtreamJsonUtils.readString(seasonObj["name"])
                ?.trim()
                ?.takeIf(String::isNotEmpty)
                ?: "Sezona $seasonNumber"
            seasons += SeriesSeason(
                seasonNumber = seasonNumber,
                name = seasonName,
                episodeCount = XtreamJsonUtils.readInt(seasonObj["episode_count"]) ?: 0,
                coverUrl = resolveImageUrl(
                    config,
                    XtreamJsonUtils.firstString(
                        seasonObj,
                        listOf("cover", "cover_big", "stream_icon", "poster", "image"),
                    ),
                ),
                overview = XtreamJsonUtils.readString(seasonObj["overview"]),
                airDate = XtreamJsonUtils.readString(seasonObj[""]),
            )
        }

        val episodesBySeason = mutableMapOf<Int, List<SeriesEpisode>>()
        // "episodes" is an object keyed by the season number as a string, e.g. "2": [...]. Keys
        // that do not parse as Int and values that are not arrays are skipped.
        val episodesRoot = root["episodes"] as? JsonObject
        if (episodesRoot != null) {
            for ((seasonKey, episodeArray) in episodesRoot) {
                val seasonNumber = seasonKey.toIntOrNull() ?: continue
                val array = episodeArray as? JsonArray ?: continue
                // Episodes without a readable id are dropped. The rest are sorted by episode
                // number, so episodes with no number, which get 0, come first.
                episodesBySeason[seasonNumber] = array.mapNotNull { node ->
                    val epObj = node as? JsonObject ?: return@mapNotNull null
                    val episodeId = XtreamJsonUtils.readInt(epObj["id"])
                        ?: return@mapNotNull null
                    val episodeNumber = XtreamJsonUtils.readInt(epObj["episode_num"])
                        ?: XtreamJsonUtils.readInt(epObj["episode"])
                        ?: 0
                    // An episode's own "season" value overrides the map key. An episode listed
                    // under "2" but carrying season 3 reports 3, yet it is still stored under key
                    // 2.
                    val resolvedSeasonNumber = XtreamJsonUtils.readInt(epObj["season"])
                        ?: seasonNumber
                    val episodeName = XtreamJsonUtils.readString(epObj["title"])
                        ?.trim()
                        ?.takeIf(String::isNotEmpty)
                        ?: "Epizoda $episodeNumber"
                    val infoEpisode = epObj["info"] as? JsonObject
                    val artworkRaw = XtreamJsonUtils.firstString(
                        infoEpisode,
                        listOf("movie_image", "cover_big", "cover", "stream_icon", "poster", "image"),
                    ) ?: XtreamJsonUtils.firstString(
                        epObj,
                        listOf("cover", "cover_big", "stream_icon", "poster", "movie_image", "image"),
                    )
                    // Normalizes the extension: " .mkv " becomes "mkv", and a missing or blank
                    // value becomes an empty string. That string is passed unchanged to
                    // buildSeriesEpisodeUrl.
                    val ext = XtreamJsonUtils.readString(epObj["container_extension"])
                        ?.trim()
                        ?.trimStart('.')
                        ?.takeIf(String::isNotEmpty)
                        .orEmpty()
                    SeriesEpisode(
                        id = episodeId,
                        seasonNumber = resolvedSeasonNumber,
                        episodeNumber = episodeNumber,
                        title = episodeName,
                        plot = XtreamJsonUtils.readString(epObj["plot"])
                            ?: XtreamJsonUtils.readString(infoEpisode?.get("plot")),
                        imageUrl = resolveImageUrl(config, artworkRaw),
                        duration = XtreamJsonUtils.readString(epObj["duration"])
                            ?: XtreamJsonUtils.readString(infoEpisode?.get("duration")),
                        releaseDate = XtreamJsonUtils.readString(epObj["release_date"])
                            ?: XtreamJsonUtils.readString(epObj["releasedate"])
                            ?: XtreamJsonUtils.readString(infoEpisode?.get("releasedate")),
                        rating = XtreamJsonUtils.readString(epObj["rating"])
                            ?: XtreamJsonUtils.readString(infoEpisode?.get("rating")),
                        containerExtension = ext,
                        streamUrl = http.buildSeriesEpisodeUrl(config, episodeId, ext),
                        audioTracks = XtreamTrackParser.extractTracksFromElement(node, false),
                        subtitleTracks = XtreamTrackParser.extractTracksFromElement(node, true),
                    )
                }.sortedBy { it.episodeNumber }
            }
        }

        // An explicit seasons array takes priority. If it is empty or missing, seasons are built
        // from the episode map keys. For example, keys 1 and 3 holding 8 and 10 episodes give two
        // seasons with counts 8 and 10.
        val resolvedSeasons = if (seasons.isNotEmpty()) {
            seasons.sortedBy { it.seasonNumber }
        } else {
            episodesBySeason.keys.sorted().map { seasonNumber ->
                SeriesSeason(
                    seasonNumber = seasonNumber,
                    name = "Sezona $seasonNumber",
                    episodeCount = episodesBySeason[seasonNumber]?.size ?: 0,
                )
            }
        }

        // The episodes map is not filtered against resolvedSeasons, so it can hold season numbers
        // absent from the season list.
        SeriesInfo(
            seriesId = id,
            posterUrl = coverUrl,
            backdropUrl = backdropUrl,
            seasons = resolvedSeasons,
            episodes = episodesBySeason,
            tmdbId = XtreamJsonUtils.readInt(infoObj?.get("tmdb_id")),
        )
    }

    private fun resolveImageUrl(
        config: PlaylistSource.XtreamCodes,
        value: String?,
    ): String? {
        // Undoes JSON-escaped slashes and HTML-encoded ampersands and percent-encodes spaces. An
        // empty result, or the literal text "null" in any case, is treated as no image.
        val cleaned = value
            ?.trim()
            ?.trim(*charArrayOf())
            ?.replace("\\/", "/")
            ?.replace("&amp;", "&", ignoreCase = true)
            ?.replace(" ", "%20")
            ?.takeIf { it.isNotEmpty() && !it.equals("null", ignoreCase = true) }
            ?: return null
        // Absolute http or https URLs are returned as cleaned, without being tied to the
        // configured host.
        if (cleaned.startsWith("http://", ignoreCase = true) ||
            cleaned.startsWith("https://", ignoreCase = true)
        ) {
            return cleaned
        }
        val host = http.normalizeHost(config.host)
        val scheme = if (host.startsWith("https://", ignoreCase = true)) "https:" else "http:"
        return when {
            cleaned.startsWith("//") -> scheme + cleaned
            cleaned.startsWith("www.", ignoreCase = true) -> "$scheme//$cleaned"
            cleaned.startsWith("/") -> "$host$cleaned"
            else -> "$host/$cleaned"
        }
    }

    /**
     * Wire shape of one category entry. Only these two fields are read from each element.
     */
    @Serializable
    private data class XtreamCategoryDto(
        @SerialName("category_id") val categoryId: String,
        @SerialName("category_name") val categoryName: String? = null,
    )
}
