/*
 * Sends one JSON POST per event to a fixed log endpoint, running on Dispatchers.IO.
 */
package com.example.cyravio.data

import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Reports device events (e.g. a manual logout) to the device log server. A non-2xx answer throws
 * IOException, as network errors do; callers ignore both.
 */
class DeviceLogClient(
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    suspend fun sendLog(mac: String, deviceKey: String, event: String, message: String) = withContext(Dispatchers.IO) {
        val body = buildJsonObject {
            // The MAC is trimmed and upper-cased with Locale.ROOT, so "aa:bb:cc:dd:ee:ff" is sent
            // as "AA:BB:CC:DD:EE:FF". The event and message are sent unchanged.
            put("mac", mac.trim().uppercase(Locale.ROOT))
            put("device_key", deviceKey.trim())
            put("event", event)
            put("message", message)
        }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())

        val request = Request.Builder()
            .url(LOG_URL)
            .post(body)
            .header("Accept", "application/json")
            .header("User-Agent", "OnlineTV-Android/1.0")
            .build()

        // use closes the response even when the status check throws; the response body is never
        // read.
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Log server HTTP ${response.code}")
        }
    }

    companion object {
        private const val LOG_URL = "https://api.activation-service.example/api/device/log"
    }
}
