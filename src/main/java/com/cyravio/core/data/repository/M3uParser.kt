package com.cyravio.core.data.repository

import com.cyravio.core.domain.model.Channel
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

private val m3uAttribute = Regex("""([A-Za-z0-9_-]+)="([^"]*)"""")

/**
 * Downloads and reads an extended M3U playlist (blocking; callers run it on Dispatchers.IO).
 * group-title becomes the category, tvg-logo the logo and tvg-id the EPG channel id; the stream
 * URL identifies the channel.
 */
fun parseM3u(sourceUrl: String, httpClient: OkHttpClient): List<Channel> {
    val request = Request.Builder().url(sourceUrl).header("User-Agent", "CyraVio/1.0").build()
    val text = httpClient.newCall(request).execute().use { response ->
        if (!response.isSuccessful) throw IOException("M3U lista nije dostupna: HTTP ${response.code}")
        response.body?.string().orEmpty()
    }
    val channels = mutableListOf<Channel>()
    var info: String? = null
    text.lineSequence().map { it.trim() }.filter { it.isNotEmpty() }.forEach { line ->
        when {
            line.startsWith("#EXTINF", ignoreCase = true) -> info = line
            line.startsWith("#") -> Unit
            else -> {
                val extinf = info.orEmpty()
                val attributes = m3uAttribute.findAll(extinf).associate { it.groupValues[1].lowercase() to it.groupValues[2].trim() }
                // The title follows the first comma outside quoted attribute values.
                var quoted = false
                val comma = extinf.indices.firstOrNull { i ->
                    if (extinf[i] == '"') quoted = !quoted
                    !quoted && extinf[i] == ','
                }
                val title = comma?.let { extinf.substring(it + 1).trim() }.orEmpty()
                channels += Channel(
                    id = line,
                    name = title.ifEmpty { attributes["tvg-name"].orEmpty() }.ifEmpty { "Kanal ${channels.size + 1}" },
                    streamUrl = line,
                    logoUrl = attributes["tvg-logo"]?.takeIf { it.isNotEmpty() },
                    categoryId = attributes["group-title"]?.takeIf { it.isNotEmpty() },
                    epgChannelId = attributes["tvg-id"]?.takeIf { it.isNotEmpty() },
                )
                info = null
            }
        }
    }
    return channels
}
