package com.example.cyravio.data.subtitles

import android.net.Uri
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Looks up SRT subtitles for a movie (tmdbId) or an episode (tmdbId, season, episode) on the
 * external subtitle service, and downloads a chosen one to a local file, because
 * SrtSubtitleEngine.load reads only file:// URIs.
 */
class ExternalSubtitleClient(
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
    }

    /** The service's tracks as candidates; rank them with SubtitleCandidateRanker. */
    suspend fun search(tmdbId: Int, seasonNumber: Int? = null, episodeNumber: Int? = null): List<ExternalSubtitleCandidate> =
        withContext(Dispatchers.IO) {
            val url = SEARCH_URL.toHttpUrl().newBuilder()
                .addQueryParameter("tmdb_id", tmdbId.toString())
                .apply {
                    if (seasonNumber != null && episodeNumber != null) {
                        addQueryParameter("season", seasonNumber.toString())
                        addQueryParameter("episode", episodeNumber.toString())
                    }
                }
                .build()
            val body = fetch(url.toString()).toString(Charsets.UTF_8)
            json.decodeFromString<ExternalSubtitleResponse>(body).tracks.map {
                ExternalSubtitleCandidate(
                    id = it.id,
                    language = it.language,
                    label = it.label,
                    url = it.url,
                    trusted = it.trusted,
                    machineTranslated = it.machineTranslated,
                    aiTranslated = it.aiTranslated,
                    rating = it.rating,
                    downloads = it.downloads
                )
            }
        }

    /** Saves the SRT at a candidate's [url] under [directory] and returns its file:// URI. */
    suspend fun download(url: String, directory: File): String = withContext(Dispatchers.IO) {
        val file = File(directory, "subtitle_${Integer.toHexString(url.hashCode())}.srt")
        file.writeBytes(fetch(url))
        Uri.fromFile(file).toString()
    }

    private fun fetch(url: String): ByteArray {
        val request = Request.Builder()
            .url(url)
            .get()
            .header("Accept", "application/json, application/x-subrip, */*")
            .header("User-Agent", "OnlineTV-Android/1.0")
            .build()
        return httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Server titlova HTTP ${response.code}")
            response.body?.bytes() ?: ByteArray(0)
        }
    }

    companion object {
        private const val SEARCH_URL = "https://api.subtitles.example/api/subtitles"
    }
}
