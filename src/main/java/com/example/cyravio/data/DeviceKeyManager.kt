package com.example.cyravio.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.NetworkInterface
import java.security.MessageDigest

object DeviceKeyManager {
    /** Shown and tested by the login screens when no hardware address is readable. */
    private const val NO_MAC = "N/A"

    /** The Ethernet or Wi-Fi hardware address, e.g. "AA:BB:CC:DD:EE:FF"; Android's anonymised one is not used. */
    fun getMacAddress(context: Context): String = runCatching {
        listOf("eth0", "wlan0").firstNotNullOfOrNull { name ->
            NetworkInterface.getByName(name)?.hardwareAddress
                ?.joinToString(":") { "%02X".format(it) }
                ?.takeIf { it.isNotBlank() && it != "02:00:00:00:00:00" && it != "00:00:00:00:00:00" }
        }
    }.getOrNull() ?: NO_MAC

    /** Twelve hex characters derived from the stable device id, so the key survives reinstalls where the id does. */
    fun getDeviceKey(context: Context): String =
        MessageDigest.getInstance("SHA-256")
            .digest(StableDeviceId.get(context).toByteArray(Charsets.UTF_8))
            .take(6)
            .joinToString("") { "%02X".format(it) }

    fun getConnectionType(context: Context): String {
        val manager = context.getSystemService(ConnectivityManager::class.java) ?: return "NEPOZNATO"
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "NEMA VEZE"
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WIFI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "MOBILNA MREŽA"
            else -> "NEPOZNATO"
        }
    }
}
