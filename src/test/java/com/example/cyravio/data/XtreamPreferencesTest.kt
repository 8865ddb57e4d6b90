/*
 * Checks that XtreamPreferences keeps the current login and a list of saved profiles across fresh
 * instances built over the same Context. The tests cover replacing, capping and removing profiles,
 * and clearing only the current login. They also cover moving a plain login from the old
 * "xtream_login" shared preferences into the store when an instance is constructed.
 */
package com.example.cyravio.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyravio.core.domain.model.PlaylistSource
import com.cyravio.stubs.SoftwareAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XtreamPreferencesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Runs before every test, so the keystore is in place ahead of any XtreamPreferences instance.
     */
    @Before fun keystore() = SoftwareAndroidKeyStore.install()

    @Test
    fun savedLoginAndProfilesSurviveANewInstance() {
        val first = PlaylistSource.XtreamCodes("http://127.0.0.1:8080", "demo", "demo")
        val second = PlaylistSource.XtreamCodes("http://panel.example", "ana", "lozinka")
        XtreamPreferences(context).apply { saveLogin(first); saveLogin(second) }

        // A new instance reads from storage, so these assertions prove persistence rather than
        // in-memory state. The second saveLogin became current and was appended after the first.
        val again = XtreamPreferences(context)
        assertEquals(second, again.getLogin())
        assertEquals(listOf(first, second), again.profiles())

        again.clearLogin()
        assertNull(again.getLogin())
        // clearLogin drops only the current login: the profile list, read again through yet
        // another instance, still holds both entries.
        assertEquals(listOf(first, second), XtreamPreferences(context).profiles())
        again.removeProfile(first)
        assertEquals(listOf(second), again.profiles())
    }

    @Test
    fun profileRules() {
        val preferences = XtreamPreferences(context)
        preferences.saveProfile(PlaylistSource.XtreamCodes("http://Panel.example/", "ana", "stara"))
        // Same host (ignoring case and a trailing slash) and user replaces the profile.
        val updated = PlaylistSource.XtreamCodes("http://panel.example", "ana", "nova")
        preferences.saveProfile(updated)
        // The host differs only by case and a trailing slash and the user is the same, so the new
        // password replaces the old profile instead of adding a second one.
        assertEquals(listOf(updated), preferences.profiles())
        // At most 20 profiles are kept, the oldest dropped.
        repeat(25) { preferences.saveProfile(PlaylistSource.XtreamCodes("http://p$it.example", "u", "p")) }
        // There were 1 + 25 = 26 saves and the cap is 20, so the six oldest go: the updated
        // profile and p0 to p4. That leaves p5 first.
        assertEquals(20, preferences.profiles().size)
        assertEquals("http://p5.example", preferences.profiles().first().host)
    }

    @Test
    fun legacyPlainLoginMovesToTheSecureStore() {
        val legacy = context.getSharedPreferences("xtream_login", Context.MODE_PRIVATE)
        // commit writes synchronously, so the legacy values are stored before the constructor
        // below reads them.
        legacy.edit().putString("host", "http://old.example").putString("username", "u").putString("password", "p").commit()

        val preferences = XtreamPreferences(context)
        assertEquals(PlaylistSource.XtreamCodes("http://old.example", "u", "p"), preferences.getLogin())
        assertEquals(listOf(preferences.getLogin()), preferences.profiles())
        // The migration also empties the legacy file, so the plain values are not left behind.
        assertTrue(legacy.all.isEmpty())
    }
}
