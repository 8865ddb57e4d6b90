/*
 * Asks a remote activation endpoint whether a device is activated, and turns the reply into a
 * DeviceActivationResult that carries IPTV account credentials and license fields. checkActivation
 * builds a DeviceActivationRequest from normalized identifiers plus platform fields from
 * DevicePlatformPolicy, posts it as JSON over OkHttp and decodes a DeviceActivationResponse. A
 * server refusal comes back as a result with activated = false. A blank, unparsable or incomplete
 * reply throws DeviceActivationException, and I/O errors from execute reach the caller unchanged.
 */
package com.example.cyravio.data

import com.example.cyravio.util.DevicePlatformPolicy
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class DeviceActivationClient(
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    /**
     * Unknown response keys are ignored, absent nullable fields decode as null, and null request
     * fields are left out of the JSON.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
    }

    suspend fun checkActivation(
        macAddress: String,
        deviceKey: String,
        deviceId: String,
        isAndroidTv: Boolean = false
    ): DeviceActivationResult = withContext(Dispatchers.IO) {
        // The raw deviceId is passed along as the legacy id, and the platform fields come from the
        // returned identity; any of them that are null are left out of the JSON.
        val policyIdentity = DevicePlatformPolicy.identity(
            isAndroidTv = isAndroidTv,
            legacyDeviceId = deviceId
        )

        val requestBody = json.encodeToString(
            DeviceActivationRequest(
                mac = macAddress.trim().uppercase(Locale.ROOT),
                deviceKey = deviceKey.trim(),
                deviceId = deviceId.trim(),
                platform = policyIdentity.platform,
                platformDeviceId = policyIdentity.platformDeviceId
            )
        ).toRequestBody("application/json; charset=utf-8".toMediaType())

        val request = Request.Builder()
            .url(API_URL)
            .post(requestBody)
            .header("Accept", "application/json")
            .header("User-Agent", "OnlineTV-Android/1.0")
            .build()

        // use closes the response on every path, including the early returns and the thrown
        // exceptions below.
        httpClient.newCall(request).execute().use { response ->
            val body = response.body?.string()?.trim().orEmpty()
            // A blank body throws whatever the HTTP status is.
            if (body.isBlank()) {
                throw DeviceActivationException("Server je vratio prazan odgovor.")
            }

            // Decoding happens before the status check, so an error status with a JSON body
            // becomes a non-activated result carrying the server's message, while an error status
            // with non-JSON text throws instead.
            val payload = try {
                json.decodeFromString<DeviceActivationResponse>(body)
            } catch (_: Exception) {
                throw DeviceActivationException("Server je vratio neispravan odgovor.")
            }

            if (!response.isSuccessful) {
                return@withContext DeviceActivationResult(
                    activated = false,
                    message = payload.message ?: "Uređaj nije aktiviran."
                )
            }

            // A successful HTTP status still yields a non-activated result when either flag is
            // false, for example success = true with activated = false.
            if (!payload.success || !payload.activated) {
                return@withContext DeviceActivationResult(
                    activated = false,
                    message = payload.message ?: "Uređaj nije aktiviran."
                )
            }

            // An activated reply without an account object is treated as malformed, not as a
            // refusal.
            val account = payload.account ?: throw DeviceActivationException(
                "IPTV nalog nije pronađen u odgovoru servera."
            )
            // An activated response with blank credentials throws rather than returning activated
            // = false.
            if (account.url.isBlank() || account.username.isBlank() || account.password.isBlank()) {
                throw DeviceActivationException("IPTV podaci sa servera nisu kompletni.")
            }

            // Required credentials are trimmed before use, and the optional license fields stay
            // null when the server omitted them.
            DeviceActivationResult(
                activated = true,
                message = "Uređaj je aktiviran.",
                activationToken = payload.activationToken?.trim(),
                url = account.url.trim(),
                username = account.username.trim(),
                password = account.password.trim(),
                licenseStatus = payload.licenseStatus?.trim(),
                licenseType = payload.licenseType?.trim(),
                licenseExpiresAt = payload.licenseExpiresAt?.trim(),
                trialEndsAt = payload.trialEndsAt?.trim()
            )
        }
    }

    companion object {
        private const val API_URL = "https://api.activation-service.example/api/device/account"
    }
}
