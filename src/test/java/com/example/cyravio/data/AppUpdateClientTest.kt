/*
 * Checks AppUpdateClient.checkUpdate against a LocalServer that answers every request with one
 * fixed status and body. A higher version code than the installed one offers an update, and each
 * malformed or refused answer throws AppUpdateException with its own message.
 */
package com.example.cyravio.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppUpdateClientTest {
    /**
     * 64 upper-case hex digits; the result gives them back lower-cased.
     */
    private val sha = "AB".repeat(32)

    private fun version(code: Int, url: String = "https://downloads.example/cyravio.apk", sha256: String = sha, size: Int = 1000) =
        """{"success":true,"version_code":$code,"version_name":"1.$code","download_url":"$url",
           "apk_sha256":"$sha256","apk_size":$size,"package_name":"com.example.cyravio","whats_new":" Novo "}"""

    /**
     * Every check passes 60 as the installed version code, so version(61) is newer and version(60)
     * is not.
     */
    private fun check(status: Int, body: String) = LocalServer { status to body }.use { server ->
        runBlocking { AppUpdateClient(server.client).checkUpdate(60) }
    }

    private fun assertRejected(status: Int, body: String, message: String) {
        try {
            check(status, body)
            fail("expected AppUpdateException")
        } catch (e: AppUpdateException) {
            assertEquals(message, e.message)
        }
    }

    @Test
    fun newerVersionIsOffered() {
        val result = check(200, version(61))
        assertTrue(result.updateAvailable)
        assertEquals("ab".repeat(32), result.apkSha256)
        // whats_new " Novo " comes back trimmed as the message.
        assertEquals("Novo", result.message)
        assertFalse(check(200, version(60)).updateAvailable)
    }

    @Test
    fun rejectedResponses() {
        assertRejected(503, version(61), "Update server HTTP 503")
        assertRejected(200, "", "Update server je vratio prazan odgovor.")
        assertRejected(200, "nije json", "Neispravan odgovor update servera.")
        assertRejected(200, """{"success":false}""", "Update provera nije uspela.")
        val link = "Update server je vratio nedozvoljen link."
        // Both an http link and an https link on another host are refused with the same message.
        assertRejected(200, version(61, url = "http://downloads.example/a.apk"), link)
        assertRejected(200, version(61, url = "https://evil.example/a.apk"), link)
        val checks = "Update server nije vratio ispravne kontrolne podatke."
        // A hash of the wrong length, a hash with non-hex characters and a size of zero are each
        // refused as bad integrity data.
        assertRejected(200, version(61, sha256 = "12345"), checks)
        assertRejected(200, version(61, sha256 = "g".repeat(64)), checks)
        assertRejected(200, version(61, size = 0), checks)
    }
}
