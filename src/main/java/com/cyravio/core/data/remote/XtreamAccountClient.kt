package com.cyravio.core.data.remote

import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.core.domain.model.XtreamAccountInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class XtreamAccountClient(
    private val http: XtreamHttpClient = XtreamHttpClient()
) {
    /**
     * Reads user_info of the plain player_api.php call. Panels answer wrong credentials with
     * HTTP 200 and auth 0, so that answer is turned into an error here; login relies on it.
     */
    suspend fun getAccountInfo(source: PlaylistSource.XtreamCodes): XtreamAccountInfo = withContext(Dispatchers.IO) {
        val root = XtreamJsonUtils.parseObject(http.execute(http.buildApiUrl(source)), "Neispravan odgovor Xtream servera.")
        val user = root["user_info"] as? JsonObject
            ?: throw XtreamCodesException("Xtream server nije vratio podatke o nalogu.")
        if (XtreamJsonUtils.readInt(user["auth"]) != 1) {
            throw XtreamCodesException("Pogrešno korisničko ime ili lozinka.")
        }
        // exp_date is epoch seconds; null, empty or 0 means the account does not expire.
        val expRaw = XtreamJsonUtils.readString(user["exp_date"])?.trim()?.takeIf { it.isNotEmpty() && it != "0" }
        val expiration = expRaw?.toLongOrNull()?.let { seconds ->
            SimpleDateFormat("dd.MM.yyyy", Locale.US).format(Date(seconds * 1000L))
        } ?: expRaw
        XtreamAccountInfo(
            username = XtreamJsonUtils.readString(user["username"])?.takeIf { it.isNotBlank() } ?: source.username,
            status = XtreamJsonUtils.readString(user["status"]),
            expirationDate = expiration,
            isUnlimited = expRaw == null,
            isTrial = XtreamJsonUtils.readString(user["is_trial"]) == "1",
            activeConnections = XtreamJsonUtils.readInt(user["active_cons"]),
            maxConnections = XtreamJsonUtils.readInt(user["max_connections"]),
            createdAt = XtreamJsonUtils.readString(user["created_at"]),
        )
    }
}
