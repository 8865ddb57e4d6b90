/*
 * Exposes four playback and display toggles backed by one preferences file. Each reads true until
 * first written, and each write is saved asynchronously with apply, while reads in the same
 * process see the new value at once.
 */
package com.example.cyravio.data.preferences

import android.content.Context

class AppSettingsStore(context: Context) {
    private val prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
    var autoplayNext: Boolean get() = prefs.getBoolean("autoplay_next", true); set(v) = prefs.edit().putBoolean("autoplay_next", v).apply()
    var showEpgProgress: Boolean get() = prefs.getBoolean("epg_progress", true); set(v) = prefs.edit().putBoolean("epg_progress", v).apply()
    var rememberPlayback: Boolean get() = prefs.getBoolean("remember_playback", true); set(v) = prefs.edit().putBoolean("remember_playback", v).apply()
    var friendlyErrors: Boolean get() = prefs.getBoolean("friendly_errors", true); set(v) = prefs.edit().putBoolean("friendly_errors", v).apply()
}
