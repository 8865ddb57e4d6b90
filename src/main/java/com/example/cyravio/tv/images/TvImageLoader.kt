/*
 * Builds Coil image loaders whose OkHttp client follows redirects, allows modern TLS, compatible
 * TLS and cleartext connections, and sends every image request through a retry interceptor. get
 * returns one lazily created shared loader, while newImageLoader builds a new one on each call.
 * The interceptor tries three header variants in order and returns the first success or the first
 * failure whose code is outside RETRY_HTTP_CODES. If every attempt is retryable or throws, it
 * returns the last kept response or throws the last IOException.
 */
package com.example.cyravio.tv.images

import android.content.Context
import android.util.Log
import coil.ImageLoader
import java.io.IOException
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

object TvImageLoader {
    private const val TAG = "OnlineTvImage"

    private const val TIZEN_UA =
        "Mozilla/5.0 (SMART-TV; LINUX; Tizen 10.0) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Version/10.0 TV Safari/537.36"

    private const val ANDROID_BROWSER_UA =
        "Mozilla/5.0 (Linux; Android 12; Smart TV) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/124.0 Safari/537.36"

    /**
     * Only these codes move on to the next header variant; any other failure, such as 404, is
     * returned at once.
     */
    private val RETRY_HTTP_CODES =
        setOf(
            401, 403, 406, 408, 409, 429,
            500, 502, 503, 504
        )

    /**
     * Volatile so a loader stored inside the lock in get is visible to threads that read it
     * without locking.
     */
    @Volatile
    private var instance: ImageLoader? = null

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating a loader.
     */
    fun get(context: Context): ImageLoader {
        return instance
            ?: synchronized(this) {
                // Uses the application context so the shared loader does not hold a short-lived
                // caller context.
                instance ?: create(context.applicationContext).also {
                    instance = it
                }
            }
    }

    fun newImageLoader(context: Context): ImageLoader {
        return create(context.applicationContext)
    }

    private fun create(context: Context): ImageLoader {
        val client = OkHttpClient.Builder()
            .followRedirects(true)
            .followSslRedirects(true)
            .retryOnConnectionFailure(true)
            .connectionSpecs(
                listOf(
                    ConnectionSpec.MODERN_TLS,
                    ConnectionSpec.COMPATIBLE_TLS,
                    ConnectionSpec.CLEARTEXT
                )
            )
            .addInterceptor(TvImageRetryInterceptor())
            .build()

        // With respectCacheHeaders(false), Coil caches images even when the server's cache headers
        // forbid it.
        return ImageLoader.Builder(context)
            .okHttpClient(client)
            .respectCacheHeaders(false)
            .build()
    }

    /**
     * Retries an image request with different header sets when it fails
     * or returns one of [RETRY_HTTP_CODES].
     */
    private class TvImageRetryInterceptor : Interceptor {

        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            var lastException: IOException? = null
            var lastResponse: Response? = null

            // The returns inside this inline forEachIndexed leave intercept directly. A kept
            // retryable response is closed before the next attempt, so only the final kept one
            // reaches the caller open.
            buildAttempts(original).forEachIndexed { index, request ->
                lastResponse?.close()

                try {
                    val response = chain.proceed(request)

                    if (response.isSuccessful) {
                        if (index > 0) {
                            Log.d(
                                TAG,
                                "Image loaded on fallback ${index + 1}: ${request.url}"
                            )
                        }
                        return response
                    }

                    // Example: attempt 1 gets 403 and is kept, then attempt 2 gets 404, which is
                    // not in the set, so that 404 is returned and attempt 3 never runs.
                    if (response.code in RETRY_HTTP_CODES) {
                        Log.w(
                            TAG,
                            "Image HTTP ${response.code}, retry ${index + 1}: ${request.url}"
                        )
                        lastResponse = response
                    } else {
                        return response
                    }
                } catch (error: IOException) {
                    lastException = error

                    Log.w(
                        TAG,
                        "Image request failed, retry ${index + 1}: ${request.url} | ${error.message}",
                    )
                    // That earlier response was closed at the top of this iteration, so it must
                    // not be returned after the loop.
                    lastResponse = null
                }
            }

            // A final retryable response wins over an earlier IOException: IOException, then 503,
            // then 503 returns the last 503.
            if (lastResponse != null) {
                return lastResponse!!
            }

            throw lastException ?: IOException("Image request failed: ${original.url}")
        }

        /**
         * First a TV browser identity with no Referer or Origin, then a mobile browser identity
         * whose Referer is the image's own origin, then a bare client identity that accepts any
         * type; header() replaces caller values.
         */
        private fun buildAttempts(original: Request): List<Request> {
            val origin = buildOrigin(original)

            return listOf(
                original.newBuilder()
                    .header("User-Agent", TIZEN_UA)
                    .header(
                        "Accept",
                        "image/avif,image/webp,image/apng,image/svg+xml,image/*,*/*;q=0.8",
                    )
                    .header("Accept-Language", "sr,en;q=0.9")
                    .removeHeader("Referer")
                    .removeHeader("Origin")
                    .build(),

                original.newBuilder()
                    .header("User-Agent", ANDROID_BROWSER_UA)
                    .header(
                        "Accept",
                        "image/avif,image/webp,image/apng,image/svg+xml,image/*,*/*;q=0.8",
                    )
                    .header("Accept-Language", "sr,en;q=0.9")
                    .header("Referer", origin)
                    .build(),

                original.newBuilder()
                    .header("User-Agent", "CyraVio/1.0")
                    .header("Accept", "*/*")
                    .removeHeader("Referer")
                    .removeHeader("Origin")
                    .build(),
            )
        }

        private fun buildOrigin(request: Request): String {
            val url = request.url

            val port =
                if (
                    (url.scheme.equals("http", true) && url.port == 80) ||
                    (url.scheme.equals("https", true) && url.port == 443)
                ) {
                    ""
                } else {
                    ":${url.port}"
                }

            return "${url.scheme}://${url.host}$port/"
        }
    }
}
