/*
 * The two supported playlist kinds: Xtream panel credentials or a plain M3U address.
 */
package com.cyravio.core.domain.model

sealed class PlaylistSource {
    data class XtreamCodes(
        val host: String,
        val username: String,
        val password: String
    ) : PlaylistSource()

    data class M3uUrl(val url: String) : PlaylistSource()
}
