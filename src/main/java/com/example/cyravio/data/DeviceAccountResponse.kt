package com.example.cyravio.data

import kotlinx.serialization.Serializable

/**
 * The IPTV account of an activated device; absent keys decode as blank.
 */
@Serializable
data class DeviceAccountResponse(
    val url: String = "",
    val username: String = "",
    val password: String = ""
)
