package com.example.cyravio.data

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The local server answers only refusals and errors: the licence check is never passed here. */
// Under Robolectric like the other tests: coroutine stack recovery in the plain JVM loads android.os.Build, which breaks later sandboxes.
@RunWith(RobolectricTestRunner::class)
class DeviceActivationClientTest {
    private fun check(server: LocalServer, isAndroidTv: Boolean = false) = runBlocking {
        DeviceActivationClient(server.client).checkActivation(" aa:bb:cc:dd:ee:ff ", "KEY1", "dev-1", isAndroidTv)
    }

    private fun assertThrowsActivation(server: LocalServer, message: String) {
        try {
            check(server)
            fail("expected DeviceActivationException")
        } catch (e: DeviceActivationException) {
            assertEquals(message, e.message)
        }
    }

    @Test
    fun refusalIsNotActivatedWithTheServersMessage() = LocalServer {
        200 to """{"success":true,"activated":false,"message":"Uređaj čeka aktivaciju.","license_status":"trial"}"""
    }.use { server ->
        val result = check(server, isAndroidTv = true)
        assertFalse(result.activated)
        assertEquals("Uređaj čeka aktivaciju.", result.message)
        val call = server.calls.single()
        assertEquals("POST /api/device/account", "${call.method} ${call.path}")
        assertTrue(call.body, call.body.contains("\"mac\":\"AA:BB:CC:DD:EE:FF\""))
        assertTrue(call.body, call.body.contains("\"device_id\":\"dev-1\""))
        assertTrue(call.body, call.body.contains("\"platform\":\"android_tv\""))
    }

    @Test
    fun errorsFromTheServer() {
        // JSON with an error status is a refusal; its message is kept, a missing one gets the default.
        LocalServer { 403 to """{"success":false,"message":"Blokiran uređaj."}""" }.use {
            val result = check(it)
            assertFalse(result.activated)
            assertEquals("Blokiran uređaj.", result.message)
        }
        LocalServer { 500 to "{}" }.use { assertEquals("Uređaj nije aktiviran.", check(it).message) }
        LocalServer { 200 to "" }.use { assertThrowsActivation(it, "Server je vratio prazan odgovor.") }
        LocalServer { 502 to "<html>Bad gateway</html>" }.use {
            assertThrowsActivation(it, "Server je vratio neispravan odgovor.")
        }
    }
}
