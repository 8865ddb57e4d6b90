/*
 * Validates update metadata: download URLs must be HTTPS on a fixed host set, and checksums must
 * be SHA-256 hex strings.
 */
package com.example.cyravio.data

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object UpdateSecurityPolicy {
    private val allowedHosts = setOf("downloads.example", "api.downloads.example")

    fun isAllowedDownloadUrl(value: String): Boolean {
        // Strings that do not parse as an HTTP or HTTPS URL are rejected here.
        val url = value.toHttpUrlOrNull() ?: return false

        // Only HTTPS URLs on the allowed hosts are accepted.
        return url.isHttps && url.host in allowedHosts
    }

    fun isValidSha256(value: String): Boolean {
        return Regex("[0-9a-fA-F]{64}").matches(value)
    }
}
