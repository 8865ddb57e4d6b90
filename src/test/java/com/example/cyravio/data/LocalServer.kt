package com.example.cyravio.data

import com.sun.net.httpserver.HttpServer
import java.io.Closeable
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.OkHttpClient

/**
 * Test helper: a loopback HTTP server standing in for the fixed outside hosts. [client] sends every
 * request, whatever its scheme and host, to this server; [answer] gives the status and body.
 */
class LocalServer(var answer: (Call) -> Pair<Int, String> = { 200 to "" }) : Closeable {
    data class Call(val method: String, val path: String, val query: String?, val body: String)

    val calls = CopyOnWriteArrayList<Call>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            val call = Call(
                exchange.requestMethod,
                exchange.requestURI.path,
                exchange.requestURI.query,
                exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            )
            calls += call
            val (status, body) = answer(call)
            val bytes = body.toByteArray(Charsets.UTF_8)
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val client: OkHttpClient = OkHttpClient.Builder().addInterceptor { chain ->
        val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(server.address.port).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }.build()

    override fun close() = server.stop(0)
}
