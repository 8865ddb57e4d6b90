/*
 * Checks that SecureStringStore round-trips strings, the empty string included, across two
 * instances sharing the same preferences name and key alias, and that the raw preference value
 * does not contain the plaintext.
 */
package com.example.cyravio.data

import androidx.test.core.app.ApplicationProvider
import com.cyravio.stubs.SoftwareAndroidKeyStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecureStringStoreTest {
    /**
     * The software keystore is installed before any store is built, since the store's key is kept
     * there.
     */
    @Before fun keystore() = SoftwareAndroidKeyStore.install()

    @Test
    fun roundTripIsEncryptedAtRest() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val store = SecureStringStore(context, "secure_test", "alias_test")
        assertNull(store.get("password"))
        store.put("password", "tajna šifra")
        store.put("empty", "")
        // A second instance reads the same key from the keystore.
        val again = SecureStringStore(context, "secure_test", "alias_test")
        assertEquals("tajna šifra", again.get("password"))
        assertEquals("", again.get("empty"))
        // Reads the preferences file directly (mode 0 is MODE_PRIVATE) to see the value as stored.
        val raw = context.getSharedPreferences("secure_test", 0).getString("password", null).orEmpty()
        assertFalse(raw.contains("tajna"))
    }
}
