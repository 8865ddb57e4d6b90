/*
 * Fetches the app's version descriptor over HTTP on the IO dispatcher, decodes it into
 * AppVersionResponse and maps it to an AppUpdateResult. Each failure (non-2xx status, blank body,
 * undecodable JSON, success false, a rejected download link, or a bad checksum, size or package
 * name) ends in an AppUpdateException. Callers therefore get either a fully checked result or an
 * exception.
 */
package com.example.cyravio.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

class AppUpdateClient(
    private val httpClient: OkHttpClient = OkHttpClient()
) {
    /**
     * Unknown server fields are ignored, and with explicitNulls off, absent nullable fields decode
     * as null instead of failing.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
    }

    /**
     * The blocking execute() runs on Dispatchers.IO, so callers may invoke this suspend function
     * from any thread.
     */
    suspend fun checkUpdate(currentVersionCode: Long): AppUpdateResult = withContext(Dispatchers.IO) {
        val request = Request.Builder()
            .url(VERSION_URL)
            .get()
            .header("Accept", "application/json")
            .header("User-Agent", "OnlineTV-Android/1.0")
            .build()

        // use closes the response on every path, including each throw below; the body is read
        // before the status check.
        httpClient.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty().trim()
            if (!response.isSuccessful) {
                throw AppUpdateException("Update server HTTP ${response.code}")
            }
            if (body.isBlank()) {
                throw AppUpdateException("Update server je vratio prazan odgovor.")
            }

            // Any decoding exception is replaced by a fixed message, without the original cause.
            val parsed = try {
                json.decodeFromString<AppVersionResponse>(body)
            } catch (e: Exception) {
                throw AppUpdateException("Neispravan odgovor update servera.")
            }
            if (!parsed.success) {
                throw AppUpdateException("Update provera nije uspela.")
            }
            if (!UpdateSecurityPolicy.isAllowedDownloadUrl(parsed.downloadUrl)) {
                throw AppUpdateException("Update server je vratio nedozvoljen link.")
            }
            if (!UpdateSecurityPolicy.isValidSha256(parsed.apkSha256) || parsed.apkSize <= 0L || parsed.packageName.isBlank()) {
                throw AppUpdateException("Update server nije vratio ispravne kontrolne podatke.")
            }

            // The check is strictly greater-than: server 43 against installed 42 gives true, and
            // 42 against 42 gives false. The hash is stored lowercased.
            AppUpdateResult(
                updateAvailable = parsed.versionCode > currentVersionCode,
                versionCode = parsed.versionCode,
                versionName = parsed.versionName,
                required = parsed.required,
                downloadUrl = parsed.downloadUrl,
                apkSha256 = parsed.apkSha256.lowercase(),
                apkSize = parsed.apkSize,
                packageName = parsed.packageName,
                // First non-blank text among the possible release-note fields
                message = listOf(parsed.releaseNotes, parsed.whatsNew, parsed.changelog, parsed.message)
                    .firstOrNull { !it.isNullOrBlank() }
                    ?.trim()
            )
        }
    }

    companion object {
        private const val VERSION_URL = "https://api.app-updates.example/api/app/version"
    }
}
