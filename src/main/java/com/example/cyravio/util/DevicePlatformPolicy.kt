package com.example.cyravio.util

/**
 * The platform the activation server files the device under, with the device id it is known by
 * there (null when there is none).
 */
object DevicePlatformPolicy {
    data class Identity(val platform: String, val platformDeviceId: String?)

    fun identity(isAndroidTv: Boolean, legacyDeviceId: String): Identity = Identity(
        platform = if (isAndroidTv) "android_tv" else "android",
        platformDeviceId = legacyDeviceId.trim().ifBlank { null }
    )
}
