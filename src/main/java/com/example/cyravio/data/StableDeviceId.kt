package com.example.cyravio.data

import android.content.Context
import android.provider.Settings
import java.util.UUID

/**
 * ANDROID_ID, or a random id kept in preferences when the platform gives none.
 */
object StableDeviceId {
    fun get(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrBlank()) return androidId
        val preferences = context.getSharedPreferences("device_identity", Context.MODE_PRIVATE)
        return preferences.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            preferences.edit().putString("device_id", it).apply()
        }
    }
}
