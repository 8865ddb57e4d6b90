package com.example.cyravio.data

/**
 * Account and licence fields are set only for an activated device.
 */
data class DeviceActivationResult(
    val activated: Boolean,
    val message: String?,
    val activationToken: String? = null,
    val url: String? = null,
    val username: String? = null,
    val password: String? = null,
    val licenseStatus: String? = null,
    val licenseType: String? = null,
    val licenseExpiresAt: String? = null,
    val trialEndsAt: String? = null
)
