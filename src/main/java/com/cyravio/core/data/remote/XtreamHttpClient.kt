/*
 * Builds Xtream server URLs from a PlaylistSource.XtreamCodes config and runs blocking GET
 * requests for API calls. Every builder starts from normalizeHost, so the host may be given with
 * or without a scheme or trailing slash. API and timeshift URLs go through OkHttp's HttpUrl
 * builder, while live, movie and series URLs are assembled by string templates.
 */
package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.PlaylistSource

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class XtreamHttpClient(private val httpClient: OkHttpClient = OkHttpClient()) {

  /**
   * Synchronous on the caller's thread. The use block closes the response on every path, and
   * network failures surface from OkHttp as IOException rather than XtreamCodesException.
   */
  fun execute(url: String): String {
    val request = Request.Builder()
        .url(url)
        .header("User-Agent", "CyraVio/1.0")
        .header("Accept", "*/*")
        .build()
    return httpClient.newCall(request).execute().use { response ->
      if (!response.isSuccessful) {
        throw XtreamCodesException("Xtream server greška: HTTP ${response.code}")
      }
      response.body?.string()?.trim()?.takeIf { it.isNotBlank() }
          ?: throw XtreamCodesException("Xtream server je vratio prazan odgovor.")
    }
  }

  fun buildApiUrl(
      config: PlaylistSource.XtreamCodes,
      action: String? = null,
      extraParams: Map<String, String> = emptyMap(),
  ): String {
    val baseUrl = normalizeHost(config.host)
    return "$baseUrl/player_api.php".toHttpUrl()
        .newBuilder()
        .addQueryParameter("username", config.username)
        .addQueryParameter("password", config.password)
        .apply {
          // A blank action is left out, giving the plain player_api.php call; extra params follow
          // in map order, query-encoded by HttpUrl.
          if (!action.isNullOrBlank()) addQueryParameter("action", action)
          extraParams.forEach { (key, value) -> addQueryParameter(key, value) }
        }
        .build()
        .toString()
  }

  fun buildLiveStreamUrl(config: PlaylistSource.XtreamCodes, streamId: Int): String =
      "${normalizeHost(config.host)}/live/${config.username}/${config.password}/$streamId"


  fun buildCatchUpStreamUrl(
      config: PlaylistSource.XtreamCodes,
      streamId: Int,
      durationMinutes: Int,
      startToken: String,
  ): String {
    require(streamId > 0 && durationMinutes in 1..720)
    // The token must already be in exact yyyy-MM-dd:HH-mm form, since startToken returns its input
    // unchanged only in that case.
    require(CatchUpPolicy.startToken(startToken) == startToken)
    // Timeshift je Xtream HTTP ruta; OkHttp enkodira svaki path segment.
    return "${normalizeHost(config.host)}/timeshift/".toHttpUrl().newBuilder()
        .addPathSegment(config.username)
        .addPathSegment(config.password)
        .addPathSegment(durationMinutes.toString())
        .addPathSegment(startToken)
        .addPathSegment("$streamId")
        .build()
        .toString()
  }

  fun buildMovieStreamUrl(config: PlaylistSource.XtreamCodes, streamId: Int, extension: String?): String {
    // Leading dots are stripped and an empty result defaults to mp4, so ".mkv" gives mkv.
    val safe = extension?.trim()?.trimStart('.').orEmpty().ifEmpty { "mp4" }
    return "${normalizeHost(config.host)}/movie/${config.username}/${config.password}/$streamId.$safe"
  }

  fun buildSeriesEpisodeUrl(config: PlaylistSource.XtreamCodes, episodeId: Int, extension: String): String =
      "${normalizeHost(config.host)}/series/${config.username}/${config.password}/$episodeId.$extension"

  fun normalizeHost(host: String): String {
    val value = host.trim().trimEnd('/')
    return when {
      value.startsWith("http://", ignoreCase = true) -> value
      value.startsWith("https://", ignoreCase = true) -> value
      else -> "http://$value"
    }
  }
}
