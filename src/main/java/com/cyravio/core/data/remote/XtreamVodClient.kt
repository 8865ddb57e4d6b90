/*
 * Fetches movie categories, movie lists and single-movie details from an Xtream Codes style API
 * and maps the JSON into domain models. Each public suspend method builds a URL with
 * XtreamHttpClient, runs the request on Dispatchers.IO, and then decodes the body. Categories and
 * movie lists decode into serializable DTOs, while movie details are read field by field from the
 * raw JsonObject. Image fields are picked from a fixed priority of candidates and passed through
 * resolveImageUrl, which turns relative or scheme-less paths into absolute URLs based on the
 * configured host.
 */
package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.ChannelCategory
import com.cyravio.core.domain.model.Movie
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.VodTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The HTTP client defaults to a new XtreamHttpClient but can be passed in; it supplies URL
 * building, request execution, host normalization and stream URLs.
 */
class XtreamVodClient(
    private val http: XtreamHttpClient = XtreamHttpClient()
) {
    /**
     * A null or blank category name is replaced with a fixed fallback name. Any decoding or
     * mapping error is rethrown as XtreamCodesException with a user-facing message.
     */
    suspend fun getMovieCategories(config: PlaylistSource.XtreamCodes): List<ChannelCategory> = withContext(Dispatchers.IO) {
        val url = http.buildApiUrl(config, "get_vod_categories")
        val raw = http.execute(url)
        try {
            XtreamJsonUtils.json
                .decodeFromString(ListSerializer(XtreamCategoryDto.serializer()), raw)
                .map { ChannelCategory(id = it.categoryId, name = it.categoryName?.trim().orEmpty().ifEmpty { "Ostalo" }) }
        } catch (e: Exception) {
            throw XtreamCodesException("Nije moguće učitati filmske kategorije.")
        }
    }

    suspend fun getMovies(config: PlaylistSource.XtreamCodes, categoryId: String? = null): List<Movie> = withContext(Dispatchers.IO) {
        // A null or blank categoryId adds no category_id parameter, so the request is sent without
        // a category filter.
        val params = categoryId?.takeIf { it.isNotBlank() }?.let { mapOf("category_id" to it) } ?: emptyMap()
        val url = http.buildApiUrl(config, "get_vod_streams", params)
        val raw = http.execute(url)
        val items = try {
            XtreamJsonUtils.json
                .decodeFromString(ListSerializer(XtreamMovieDto.serializer()), raw)
        } catch (e: Exception) {
            throw XtreamCodesException("Nije moguće učitati filmove.")
        }
        // Poster and backdrop draw on the same fields in different orders. The poster prefers
        // stream_icon and cover, and the backdrop prefers backdrop_path and backdrop. A DTO that
        // carries only stream_icon therefore gets the same URL for both.
        items.map { dto ->
            Movie(
                id = dto.streamId,
                name = dto.name?.trim().orEmpty().ifEmpty { "Nepoznat film" },
                posterUrl = resolveImageUrl(
                    config = config,
                    value = firstNonBlank(
                        dto.streamIcon,
                        dto.cover,
                        dto.movieImage,
                        dto.coverBig,
                        dto.poster,
                        dto.image,
                        dto.backdropPath?.let { XtreamJsonUtils.readBackdrop(it) },
                        dto.backdrop
                    )
                ),
                backdropUrl = resolveImageUrl(
                    config = config,
                    value = firstNonBlank(
                        dto.backdropPath?.let { XtreamJsonUtils.readBackdrop(it) },
                        dto.backdrop,
                        dto.movieImage,
                        dto.streamIcon,
                        dto.coverBig,
                        dto.cover,
                        dto.poster,
                        dto.image
                    )
                ),
                categoryId = dto.categoryId,
                plot = dto.plot,
                genre = dto.genre,
                releaseDate = dto.releaseDate,
                rating = dto.rating ?: dto.rating5Based,
                duration = dto.episodeRunTime,
                streamUrl = http.buildMovieStreamUrl(
                    config = config,
                    streamId = dto.streamId,
                    extension = dto.containerExtension
                )
            )
        }
    }

    /**
     * When movie_data has no readable stream_id, the requested movieId is used for both the Movie
     * id and the stream URL.
     */
    suspend fun getMovieInfo(config: PlaylistSource.XtreamCodes, movieId: Int): Movie = withContext(Dispatchers.IO) {
        val url = http.buildApiUrl(config, "get_vod_info", mapOf("vod_id" to movieId.toString()))
        val raw = http.execute(url)

        val root = XtreamJsonUtils.parseObject(raw, "Neispravan odgovor za film.")

        // The safe casts give null when a section is missing or is not an object. Every later read
        // uses ?., so the affected fields come out null instead of failing the whole call.
        val info = root["info"] as? JsonObject
        val movieData = root["movie_data"] as? JsonObject

        val id = XtreamJsonUtils.readInt(movieData?.get("stream_id")) ?: movieId
        // The name in movie_data wins over the name in info.
        val titleRaw = (XtreamJsonUtils.readString(movieData?.get("name"))
            ?: XtreamJsonUtils.readString(info?.get("name"))
            ?: "Nepoznat film").trim()

        // The info section is searched in full before movie_data, using the same key order for
        // both.
        val posterRaw = XtreamJsonUtils.firstString(
            info,
            listOf("movie_image", "cover_big", "cover", "stream_icon", "poster", "image")
        ) ?: XtreamJsonUtils.firstString(
            movieData,
            listOf("movie_image", "cover_big", "cover", "stream_icon", "poster", "image")
        )
        val posterUrl = resolveImageUrl(config, posterRaw)

        // Falls back to the already resolved poster URL
        val backdropRaw = XtreamJsonUtils.readBackdrop(info?.get("backdrop_path"))
            ?: XtreamJsonUtils.readString(info?.get("backdrop"))
            ?: XtreamJsonUtils.readBackdrop(movieData?.get("backdrop_path"))
            ?: XtreamJsonUtils.readString(movieData?.get("backdrop"))
            ?: posterUrl

        // Audio and subtitle tracks are both taken from the whole response root, and the subtitle
        // flag selects which kind is returned.
        val audioTracks = XtreamTrackParser.extractTracksFromElement(root, subtitle = false)
        val subtitleTracks = XtreamTrackParser.extractTracksFromElement(root, subtitle = true)

        Movie(
            id = id,
            name = titleRaw,
            posterUrl = posterUrl?.ifBlank { null }?.trim(),
            backdropUrl = resolveImageUrl(config, backdropRaw),
            categoryId = XtreamJsonUtils.readString(movieData?.get("category_id")),
            plot = XtreamJsonUtils.readString(info?.get("plot")),
            genre = XtreamJsonUtils.readString(info?.get("genre")),
            releaseDate = XtreamJsonUtils.readString(info?.get("releasedate"))
                ?: XtreamJsonUtils.readString(info?.get("release_date")),
            rating = XtreamJsonUtils.readString(info?.get("rating")),
            duration = XtreamJsonUtils.readString(info?.get("duration")),
            durationSeconds = XtreamJsonUtils.readInt(info?.get(""))
                ?: XtreamJsonUtils.readInt(movieData?.get("")),
            streamUrl = http.buildMovieStreamUrl(
                config = config,
                streamId = id,
                extension = XtreamJsonUtils.readString(movieData?.get("container_extension"))
                    ?.trim()
                    ?.trimStart('.')
                    ?.ifEmpty { "mp4" }
                    ?: "mp4"
            ),
            audioTracks = audioTracks,
            subtitleTracks = subtitleTracks,
            tmdbId = XtreamJsonUtils.readInt(info?.get("tmdb_id"))
        )
    }

    /**
     * Returns the first candidate that is neither null nor blank, trimmed. For example, (null, "
     * ", " a.jpg") gives "a.jpg".
     */
    private fun firstNonBlank(vararg values: String?): String? =
        values.firstOrNull { !it.isNullOrBlank() }?.trim()

    private fun resolveImageUrl(config: PlaylistSource.XtreamCodes, value: String?): String? {
        // Escaped slashes are unescaped, &amp; becomes &, and spaces become %20. A value that ends
        // up empty or is the literal text "null" counts as absent. For example, "\/img\/a b.jpg"
        // becomes "/img/a%20b.jpg".
        val raw = value
            ?.trim()
            ?.trim(*charArrayOf())
            ?.replace("\\/", "/")
            ?.replace("&amp;", "&", ignoreCase = true)
            ?.replace(" ", "%20")
            ?.takeIf { it.isNotEmpty() && !it.equals("null", ignoreCase = true) }
            ?: return null

        if (raw.startsWith("http://", ignoreCase = true) || raw.startsWith("https://", ignoreCase = true)) {
            return raw
        }

        val host = http.normalizeHost(config.host)
        val scheme = if (host.startsWith("https://", ignoreCase = true)) "https:" else "http:"

        return when {
            raw.startsWith("//") -> "$scheme$raw"
            raw.startsWith("www.", ignoreCase = true) -> scheme + "//" + raw
            raw.startsWith("/") -> host + raw
            else -> "$host/$raw"
        }
    }

    /**
     * categoryId has no default, so an entry without category_id makes the whole category list
     * fail to decode.
     */
    @Serializable
    private data class XtreamCategoryDto(
        @SerialName("category_id") val categoryId: String,
        @SerialName("category_name") val categoryName: String? = null
    )

    /**
     * Only streamId is required and typed as Int. backdropPath stays a JsonElement so that
     * readBackdrop can interpret it, and every other field defaults to null.
     */
    @Serializable
    private data class XtreamMovieDto(
        @SerialName("stream_id") val streamId: Int,
        val name: String? = null,
        @SerialName("stream_icon") val streamIcon: String? = null,
        @SerialName("movie_image") val movieImage: String? = null,
        @SerialName("cover_big") val coverBig: String? = null,
        val cover: String? = null,
        val image: String? = null,
        val poster: String? = null,
        @SerialName("backdrop_path") val backdropPath: JsonElement? = null,
        val backdrop: String? = null,
        @SerialName("category_id") val categoryId: String? = null,
        val plot: String? = null,
        val genre: String? = null,
        @SerialName("releasedate") val releaseDate: String? = null,
        val rating: String? = null,
        @SerialName("") val rating5Based: String? = null,
        @SerialName("episode_run_time") val episodeRunTime: String? = null,
        @SerialName("container_extension") val containerExtension: String? = null
    )
}
