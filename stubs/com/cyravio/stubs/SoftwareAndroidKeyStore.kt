// STAND-IN (test/start use only): a software "AndroidKeyStore" JCA provider for Robolectric, which
// has no Android keystore. Keys are plain AES keys held in memory; nothing is hardware-backed.
// Call SoftwareAndroidKeyStore.install() before code that uses SecureStringStore.
package com.cyravio.stubs

import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

object SoftwareAndroidKeyStore {
    private const val NAME = "AndroidKeyStore"
    private val keys: MutableMap<String, SecretKey> = ConcurrentHashMap()

    /**
     * Security is global while Robolectric loads test classes in separate class loaders, so a
     * provider left by another loader is replaced, and the keys of earlier tests are dropped.
     */
    fun install() {
        Security.removeProvider(NAME)
        Security.addProvider(SoftwareProvider())
        keys.clear()
    }

    /**
     * Registers only a KeyStore and an AES KeyGenerator, whereas the real AndroidKeyStore provider
     * also offers key-pair and HMAC key generators, which this stub lacks.
     */
    private class SoftwareProvider : Provider(NAME, "1.0", "Software AndroidKeyStore stand-in") {
        init {
            putService(object : Service(this, "KeyStore", NAME, KeyStoreImpl::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = KeyStoreImpl()
            })
            putService(object : Service(this, "KeyGenerator", "AES", AesGenerator::class.java.name, null, null) {
                override fun newInstance(constructorParameter: Any?): Any = AesGenerator()
            })
        }
    }

    private class KeyStoreImpl : KeyStoreSpi() {
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineGetEntry(alias: String, protParam: KeyStore.ProtectionParameter?): KeyStore.Entry? =
            keys[alias]?.let { KeyStore.SecretKeyEntry(it) }
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String): Certificate? = null
        /**
         * Returns the time of the call, not the time the key was stored as the real keystore does.
         */
        override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null
        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key as SecretKey
        }
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String): Boolean = alias in keys
        override fun engineSize(): Int = keys.size
        override fun engineIsKeyEntry(alias: String): Boolean = alias in keys
        override fun engineIsCertificateEntry(alias: String): Boolean = false
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
    }

    /** Reads the alias and key size from KeyGenParameterSpec and keeps the key under the alias. */
    private class AesGenerator : KeyGeneratorSpi() {
        private var alias: String? = null
        private var size = 256

        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) { size = keysize }
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            val spec = params as KeyGenParameterSpec
            alias = spec.keystoreAlias
            if (spec.keySize > 0) size = spec.keySize
        }

        override fun engineGenerateKey(): SecretKey {
            // Purposes, block modes and padding in the spec are ignored and the key's bytes stay
            // readable, unlike AndroidKeyStore, which enforces those rules and keeps key material
            // hidden.
            val key = KeyGenerator.getInstance("AES").apply { init(size) }.generateKey()
            alias?.let { keys[it] = key }
            return key
        }
    }
}
