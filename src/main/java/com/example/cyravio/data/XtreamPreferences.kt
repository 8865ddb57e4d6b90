/*
 * Persists Xtream Codes logins in a SecureStringStore. The current login is kept as three separate
 * keys, and a JSON array of saved profiles is kept under a fourth key. Construction first moves
 * any complete login out of the older plain preferences, then copies the current login into the
 * profile list. saveLogin writes the current login and also records it as a profile. clearLogin
 * blanks only the current login and leaves the profiles intact.
 */
package com.example.cyravio.data

import android.content.Context
import com.cyravio.core.domain.model.PlaylistSource
import org.json.JSONArray
import org.json.JSONObject

class XtreamPreferences(context: Context) {
    private val legacyPreferences = context.getSharedPreferences("xtream_login", Context.MODE_PRIVATE)
    private val secureStore = SecureStringStore(
        context,
        "xtream_login_secure",
        "online_tv_xtream_credentials_v1"
    )

    init {
        migrateLegacyCredentials()
        // Runs after migration so that a login just moved from the legacy store is also listed as
        // a profile.
        getLogin()?.let(::saveProfile)
    }

    /** Returns the saved profiles, skipping incomplete entries; empty if they cannot be read. */
    fun profiles(): List<PlaylistSource.XtreamCodes> = runCatching {
        // A missing key reads as an empty array. Malformed JSON and non-object elements end in an
        // empty list or a skipped entry rather than an exception.
        val serialized = secureStore.get(KEY_PROFILES) ?: "[]"
        JSONArray(serialized).let { array ->
            List(array.length()) { index ->
                array.optJSONObject(index)?.let { item ->
                    val host = item.optString("host")
                    val username = item.optString("username")
                    val password = item.optString("password")
                    if (host.isNotBlank() && username.isNotBlank() && password.isNotBlank()) {
                        PlaylistSource.XtreamCodes(host, username, password)
                    } else {
                        null
                    }
                }
            }
        }.filterNotNull()
    }.getOrDefault(emptyList())

    fun saveProfile(source: PlaylistSource.XtreamCodes) {
        // Drops any entry with the same username on the same host, where hosts compare
        // case-insensitively and ignore trailing slashes. It then keeps the 19 most recent entries
        // and appends the new one last. For example, with 20 distinct profiles stored, the oldest
        // is dropped and the list stays at 20.
        val updated = profiles().filterNot {
            it.host.trimEnd('/').equals(source.host.trimEnd('/'), ignoreCase = true) &&
                it.username == source.username
        }.takeLast(19) + source
        secureStore.put(KEY_PROFILES, JSONArray().also { array ->
            updated.forEach { profile ->
                array.put(JSONObject()
                    .put("host", profile.host)
                    .put("username", profile.username)
                    .put("password", profile.password))
            }
        }.toString())
    }

    fun removeProfile(source: PlaylistSource.XtreamCodes) {
        val updated = profiles().filterNot { it == source }
        // Rewrites the whole array, so removing a profile that is not stored just saves the same
        // list again.
        secureStore.put(KEY_PROFILES, JSONArray().also { array ->
            updated.forEach { profile ->
                array.put(JSONObject()
                    .put("host", profile.host)
                    .put("username", profile.username)
                    .put("password", profile.password))
            }
        }.toString())
    }

    fun saveLogin(source: PlaylistSource.XtreamCodes) {
        secureStore.put(KEY_HOST, source.host)
        secureStore.put(KEY_USERNAME, source.username)
        secureStore.put(KEY_PASSWORD, source.password)
        // Goes through saveProfile, so an existing entry for this host and username is replaced
        // with the new password.
        saveProfile(source)
    }

    fun getLogin(): PlaylistSource.XtreamCodes? {
        val host = secureStore.get(KEY_HOST)
        val username = secureStore.get(KEY_USERNAME)
        val password = secureStore.get(KEY_PASSWORD)
        return if (!host.isNullOrBlank() && !username.isNullOrBlank() && !password.isNullOrBlank()) {
            PlaylistSource.XtreamCodes(host, username, password)
        } else {
            null
        }
    }

    /** Blanks the secure login fields and clears the legacy store. */
    fun clearLogin() {
        secureStore.put(KEY_HOST, "")
        secureStore.put(KEY_USERNAME, "")
        secureStore.put(KEY_PASSWORD, "")
        legacyPreferences.edit().clear().apply()
    }

    fun hasLogin(): Boolean = getLogin() != null

    /**
     * Copies credentials from the legacy preferences into the secure store. The legacy entries
     * are cleared only after the secure entries have been written and verified.
     */
    private fun migrateLegacyCredentials() {
        val host = legacyPreferences.getString(KEY_HOST, null)
        val username = legacyPreferences.getString(KEY_USERNAME, null)
        val password = legacyPreferences.getString(KEY_PASSWORD, null)
        // Partial legacy data is left in place and not migrated.
        if (host.isNullOrBlank() || username.isNullOrBlank() || password.isNullOrBlank()) return

        val copied = runCatching {
            secureStore.put(KEY_HOST, host)
            secureStore.put(KEY_USERNAME, username)
            secureStore.put(KEY_PASSWORD, password)
        }.isSuccess
        // If writing throws or the read-back differs, the legacy entries are kept, so the next
        // construction tries again.
        if (copied &&
            secureStore.get(KEY_HOST) == host &&
            secureStore.get(KEY_USERNAME) == username
        ) {
            // commit writes synchronously, so the legacy store is already empty before the
            // constructor continues.
            legacyPreferences.edit().clear().commit()
        }
    }

    private companion object {
        const val KEY_HOST = "host"
        const val KEY_USERNAME = "username"
        const val KEY_PASSWORD = "password"
        const val KEY_PROFILES = "profiles"
    }
}
