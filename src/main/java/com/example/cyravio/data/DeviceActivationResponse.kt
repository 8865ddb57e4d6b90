/*
 * Models the server's reply to a device activation request, decoded from JSON with
 * kotlinx.serialization.
 */
package com.example.cyravio.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so an absent key decodes to false or null instead of failing, and
 * SerialName maps the snake_case JSON keys onto the camelCase properties.
 */
@Serializable
data class DeviceActivationResponse(
    val success: Boolean = false,
    val activated: Boolean = false,
    val message: String? = null,
    @SerialName("activation_token")
    val activationToken: String? = null,
    val account: DeviceAccountResponse? = null,
    @SerialName("license_status")
    val licenseStatus: String? = null,
    @SerialName("license_type")
    val licenseType: String? = null,
    @SerialName("license_expires_at")
    val licenseExpiresAt: String? = null,
    @SerialName("trial_ends_at")
    val trialEndsAt: String? = null
)
