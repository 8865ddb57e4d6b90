/*
 * Serializable device activation body; deviceKey, deviceId and platformDeviceId map to snake_case
 * JSON keys.
 */
package com.example.cyravio.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the two platform fields are optional, defaulting to null.
 */
@Serializable
data class DeviceActivationRequest(
    val mac: String,
    @SerialName("device_key") val deviceKey: String,
    @SerialName("device_id") val deviceId: String,
    val platform: String? = null,
    @SerialName("platform_device_id") val platformDeviceId: String? = null
)
