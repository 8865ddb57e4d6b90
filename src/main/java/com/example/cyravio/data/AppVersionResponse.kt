/*
 * Holds a decoded version-check reply that kotlinx.serialization builds from JSON, mapping
 * snake_case keys to Kotlin properties.
 */
package com.example.cyravio.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes to false, 0, an empty string or null
 * rather than failing.
 */
@Serializable
data class AppVersionResponse(
    val success: Boolean = false,
    @SerialName("version_code") val versionCode: Long = 0L,
    @SerialName("version_name") val versionName: String = "",
    val required: Boolean = false,
    @SerialName("download_url") val downloadUrl: String = "",
    @SerialName("apk_sha256") val apkSha256: String = "",
    @SerialName("apk_size") val apkSize: Long = 0L,
    @SerialName("package_name") val packageName: String = "",
    val message: String? = null,
    @SerialName("release_notes") val releaseNotes: String? = null,
    val changelog: String? = null,
    @SerialName("whats_new") val whatsNew: String? = null
)
