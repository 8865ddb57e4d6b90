/*
 * Holds the outcome of one update check, including whether the server version is newer.
 */
package com.example.cyravio.data

data class AppUpdateResult(
    val updateAvailable: Boolean,
    val versionCode: Long,
    val versionName: String,
    val required: Boolean,
    val downloadUrl: String,
    val apkSha256: String,
    val apkSize: Long,
    val packageName: String,
    val message: String?
)
