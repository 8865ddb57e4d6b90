/*
 * STAND-IN for the Xtream Codes panel (an outside IPTV server that the tests cannot reach).
 * Tests and the start command run it in-process on a free loopback port; the user types
 * `http://127.0.0.1:PORT` as the server, with USERNAME / PASSWORD.
 *
 * It serves, computed from panel-data.json next to this file:
 *  - /player_api.php: no action (user_info + server_info clock; auth 0 for wrong credentials),
 *    get_live_categories, get_live_streams, get_vod_categories, get_vod_streams, get_series_categories,
 *    get_series (all filtered by category_id), get_vod_info (vod_id), get_series_info (series_id),
 *    get_short_epg (stream_id, limit) and get_simple_data_table (stream_id) with hourly programmes around now;
 *  - /get.php (M3U playlist of the live channels);
 *  - the stream paths /live, /movie, /series, /timeshift and /streaming/timeshift.php: a generated 3 s WAV
 *    (2 minutes on /movie)
 *    (HTTP Range supported); unknown ids, wrong credentials or a start outside the archive answer 404;
 *  - /images/... a small generated PNG, /subtitles/... a small SRT.
 */
package com.cyravio.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream
import kotlin.math.PI
import kotlin.math.sin

class XtreamPanelStub(dataJson: String = defaultData()) {

    companion object {
        const val USERNAME = "demo"
        const val PASSWORD = "demo"
        private const val HOUR = 3_600_000L

        /** Reads panel-data.json from the class path or from stubs/ under the project folder. */
        fun defaultData(): String {
            XtreamPanelStub::class.java.getResource("panel-data.json")?.let { return it.readText() }
            val relative = "stubs/com/cyravio/stubs/panel-data.json"
            var dir: File? = File(System.getProperty("basedir") ?: System.getProperty("user.dir")).absoluteFile
            while (dir != null) {
                val file = File(dir, relative)
                if (file.isFile) return file.readText()
                dir = dir.parentFile
            }
            error("panel-data.json not found")
        }
    }

    private val data: JsonObject = Json.parseToJsonElement(dataJson).jsonObject
    private val user = data.obj("user")
    private val zone: TimeZone = TimeZone.getTimeZone(data.str("timezone") ?: "UTC")
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** Every request served, as "path?query" (plus " [bytes=from-to]" for a range request), in order. */
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val port: Int get() = server?.address?.port ?: error("XtreamPanelStub not started")
    val url: String get() = "http://127.0.0.1:$port"

    /** Starts on a free loopback port and returns it. */
    fun start(): Int {
        if (server != null) return port
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "xtream-panel-stub").apply { isDaemon = true } }
        http.executor = pool
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                runCatching { send(exchange, 500, "text/plain", (e.message ?: "error").toByteArray()) }
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        executor = pool
        return port
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ---------------------------------------------------------------- routing

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.rawPath
        val query = parseQuery(exchange.requestURI.rawQuery)
        requests += path + (exchange.requestURI.rawQuery?.let { "?$it" } ?: "") +
            (exchange.requestHeaders.getFirst("Range")?.let { " [$it]" } ?: "")
        val segments = path.trim('/').split('/').map { URLDecoder.decode(it, "UTF-8") }
        when {
            path == "/player_api.php" -> playerApi(exchange, query)
            // The type and output query parameters are ignored, so the playlist always lists only
            // the live channels as .ts links, whereas a real panel uses those parameters to choose
            // the playlist format and stream extension.
            path == "/get.php" -> if (authorized(query["username"], query["password"])) {
                send(exchange, 200, "audio/x-mpegurl", m3u().toByteArray())
            } else notFound(exchange)
            path.startsWith("/images/") -> send(exchange, 200, "image/png", png)
            path.startsWith("/subtitles/") -> send(exchange, 200, "application/x-subrip", SRT.toByteArray())
            // For both timeshift routes, start and duration only decide between 404 and the
            // generated WAV, while a real panel returns the recorded stretch of the channel for
            // that time and length.
            path == "/streaming/timeshift.php" ->
                stream(exchange, authorized(query["username"], query["password"]) &&
                    timeshiftAllowed(query["stream"], query["start"], query["duration"]))
            segments.size >= 4 && segments[0] in setOf("live", "movie", "series") -> {
                val id = segments[3].substringBefore('.').toIntOrNull()
                val known = when (segments[0]) {
                    "live" -> liveStream(id) != null
                    "movie" -> vodStream(id) != null
                    else -> episode(id) != null
                }
                // Every known id gets the same generated WAV as audio/wav, whatever extension the
                // path asks for, where a real panel sends that channel's or title's own media,
                // such as MPEG-TS for .ts.
                stream(exchange, segments.size == 4 && authorized(segments[1], segments[2]) && known,
                    if (segments[0] == "movie") movieWav else wav)
            }
            segments.size == 6 && segments[0] == "timeshift" ->
                stream(exchange, authorized(segments[1], segments[2]) &&
                    timeshiftAllowed(segments[5].substringBefore('.'), segments[4], segments[3]))
            else -> notFound(exchange)
        }
    }

    private fun playerApi(exchange: HttpExchange, q: Map<String, String>) {
        if (!authorized(q["username"], q["password"])) {
            // Xtream panels answer bad credentials with HTTP 200 and auth 0.
            return json(exchange, buildJsonObject { put("user_info", buildJsonObject { put("auth", 0) }) })
        }
        val category = q["category_id"]?.takeIf { it.isNotBlank() }
        val body: JsonElement = when (q["action"]) {
            null, "" -> accountInfo()
            "get_live_categories" -> data.arr("live_categories")
            "get_vod_categories" -> data.arr("vod_categories")
            "get_series_categories" -> data.arr("series_categories")
            "get_live_streams" -> listing("live_streams", category, "epg")
            "get_vod_streams" -> listing("vod_streams", category, "info")
            "get_series" -> listing("series", category, "info", "seasons", "episodes")
            "get_vod_info" -> vodStream(q["vod_id"]?.toIntOrNull())?.let { vod ->
                buildJsonObject {
                    put("info", vod["info"] ?: JsonObject(emptyMap()))
                    put("movie_data", buildJsonObject {
                        put("stream_id", vod["stream_id"]!!)
                        put("name", vod["name"]!!)
                        put("added", vod["added"] ?: JsonPrimitive(""))
                        put("category_id", vod["category_id"]!!)
                        vod["container_extension"]?.let { put("container_extension", it) }
                    })
                }
            } ?: JsonArray(emptyList())
            "get_series_info" -> series(q["series_id"]?.toIntOrNull())?.let { s ->
                buildJsonObject {
                    put("seasons", s["seasons"] ?: JsonArray(emptyList()))
                    put("info", s["info"] ?: JsonObject(emptyMap()))
                    put("episodes", s["episodes"] ?: JsonObject(emptyMap()))
                }
            } ?: JsonArray(emptyList())
            "get_short_epg" -> epg(q["stream_id"]?.toIntOrNull(), q["limit"]?.toIntOrNull() ?: 4, archive = false)
            "get_simple_data_table" -> epg(q["stream_id"]?.toIntOrNull(), Int.MAX_VALUE, archive = true)
            else -> return notFound(exchange)
        }
        json(exchange, body)
    }

    // ---------------------------------------------------------------- answers

    private fun accountInfo(): JsonObject {
        val now = System.currentTimeMillis()
        return buildJsonObject {
            put("user_info", buildJsonObject {
                put("username", USERNAME)
                put("password", PASSWORD)
                put("message", "")
                put("auth", 1)
                put("status", user.str("status") ?: "Active")
                val days = user["exp_days"]?.jsonPrimitive?.contentOrNull?.toLongOrNull()
                if (days != null) put("exp_date", ((now + days * 24 * HOUR) / 1000).toString())
                else put("exp_date", JsonPrimitive(null as String?))
                put("is_trial", user.str("is_trial") ?: "0")
                // Always zero, whereas a real panel reports how many connections the account has
                // open.
                put("active_cons", "0")
                // A fixed 200 days before now, not a real account creation time.
                put("created_at", ((now - 200 * 24 * HOUR) / 1000).toString())
                put("max_connections", user.str("max_connections") ?: "1")
                put("allowed_output_formats", buildJsonArray { add(JsonPrimitive("m3u8")); add(JsonPrimitive("ts")) })
            })
            put("server_info", buildJsonObject {
                // Always the loopback address, while a real panel reports its own host here.
                put("url", "127.0.0.1")
                put("port", port.toString())
                put("server_protocol", "http")
                put("timezone", zone.id)
                put("timestamp_now", now / 1000)
                put("time_now", serverTime(now))
            })
        }
    }

    private fun listing(key: String, category: String?, vararg hidden: String): JsonArray = JsonArray(
        data.arr(key)
            .map { it.jsonObject }
            .filter { category == null || it.str("category_id") == category }
            .map { item -> JsonObject(item.filterKeys { it !in hidden }) }
    )

    /** Hourly programmes from the channel's titles: back to its archive window (at least a day), 12 h ahead. */
    private fun epg(streamId: Int?, limit: Int, archive: Boolean): JsonObject {
        val channel = liveStream(streamId)
        val titles = channel?.get("epg")?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        val now = System.currentTimeMillis()
        val archiveDays = archiveDays(channel)
        val firstStart = now - now % HOUR - maxOf(archiveDays, 1) * 24 * HOUR
        val listings = if (titles.isEmpty()) emptyList() else
            (0 until (maxOf(archiveDays, 1) * 24 + 12).toInt()).map { i ->
                val start = firstStart + i * HOUR
                val stop = start + HOUR
                val title = titles[((start / HOUR) % titles.size).toInt()]
                buildJsonObject {
                    put("id", "${streamId}_${start / 1000}")
                    put("epg_id", "1")
                    put("title", b64(title))
                    put("lang", "sr")
                    put("start", serverTime(start))
                    put("end", serverTime(stop))
                    put("description", b64("$title – emisija kanala ${channel!!.str("name")}."))
                    put("channel_id", channel.str("epg_channel_id").orEmpty())
                    put("start_timestamp", (start / 1000).toString())
                    put("stop_timestamp", (stop / 1000).toString())
                    if (archive) {
                        put("now_playing", if (start <= now && now < stop) 1 else 0)
                        put("has_archive", if (archiveDays > 0 && stop <= now &&
                            start >= now - archiveDays * 24 * HOUR) 1 else 0)
                    }
                }
            }.filter { archive || it.str("stop_timestamp")!!.toLong() * 1000 > now }
        return buildJsonObject { put("epg_listings", JsonArray(listings.take(limit))) }
    }

    private fun m3u(): String = buildString {
        append("#EXTM3U\n")
        val categories = data.arr("live_categories").associate {
            it.jsonObject.str("category_id") to it.jsonObject.str("category_name")
        }
        data.arr("live_streams").map { it.jsonObject }.forEach { ch ->
            val logo = ch.str("stream_icon").orEmpty().replace("{base}", url)
            append("#EXTINF:-1 tvg-id=\"${ch.str("epg_channel_id").orEmpty()}\" tvg-name=\"${ch.str("name")}\" ")
            append("tvg-logo=\"$logo\" group-title=\"${categories[ch.str("category_id")].orEmpty()}\",${ch.str("name")}\n")
            append("$url/live/$USERNAME/$PASSWORD/${ch.str("stream_id")}.ts\n")
        }
    }

    private fun timeshiftAllowed(streamId: String?, start: String?, duration: String?): Boolean {
        val channel = liveStream(streamId?.toIntOrNull()) ?: return false
        val minutes = duration?.toIntOrNull() ?: return false
        val startMillis = runCatching {
            SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).apply { timeZone = zone; isLenient = false }.parse(start!!)!!.time
        }.getOrNull() ?: return false
        val now = System.currentTimeMillis()
        val days = archiveDays(channel)
        return days > 0 && minutes in 1..720 && startMillis <= now && startMillis >= now - days * 24 * HOUR - HOUR
    }

    // ---------------------------------------------------------------- streams

    // Movies run 2 minutes, so a position past the 15 s that the playback history keeps can be reached.
    private val wav: ByteArray by lazy { wav(3) }
    private val movieWav: ByteArray by lazy { wav(120) }

    private fun wav(seconds: Int): ByteArray {
        val rate = 8000
        val samples = rate * seconds
        return ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(36 + samples * 2); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1); putInt(rate); putInt(rate * 2)
            putShort(2); putShort(16)
            put("data".toByteArray()); putInt(samples * 2)
            for (i in 0 until samples) putShort((sin(2 * PI * 440 * i / rate) * 8000).toInt().toShort())
        }.array()
    }

    private fun stream(exchange: HttpExchange, allowed: Boolean, wav: ByteArray = this.wav) {
        if (!allowed) return notFound(exchange)
        val total = wav.size
        val range = exchange.requestHeaders.getFirst("Range")
            ?.let { Regex("""bytes=(\d*)-(\d*)""").find(it) }
        exchange.responseHeaders.add("Accept-Ranges", "bytes")
        if (range == null) return send(exchange, 200, "audio/wav", wav)
        val (a, b) = range.destructured
        val from = a.toIntOrNull() ?: (total - (b.toIntOrNull() ?: total)).coerceAtLeast(0)
        val to = if (a.isEmpty()) total - 1 else (b.toIntOrNull() ?: (total - 1)).coerceAtMost(total - 1)
        if (from >= total || from > to) {
            exchange.responseHeaders.add("Content-Range", "bytes */$total")
            return send(exchange, 416, "text/plain", ByteArray(0))
        }
        exchange.responseHeaders.add("Content-Range", "bytes $from-$to/$total")
        send(exchange, 206, "audio/wav", wav.copyOfRange(from, to + 1))
    }

    private val png: ByteArray by lazy {
        val size = 16
        fun chunk(out: ByteArrayOutputStream, type: String, body: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(body) }
            out.write(ByteBuffer.allocate(4).putInt(body.size).array())
            out.write(type.toByteArray()); out.write(body)
            out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
        }
        val raw = ByteArrayOutputStream()
        repeat(size) { raw.write(0); repeat(size) { raw.write(byteArrayOf(0x33, 0x66, 0x99.toByte())) } }
        val idat = ByteArrayOutputStream().also { DeflaterOutputStream(it).use { d -> d.write(raw.toByteArray()) } }
        ByteArrayOutputStream().also { out ->
            out.write(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 26, 10))
            chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put(8).put(2).put(0).put(0).put(0).array())
            chunk(out, "IDAT", idat.toByteArray())
            chunk(out, "IEND", ByteArray(0))
        }.toByteArray()
    }

    // ---------------------------------------------------------------- helpers

    private fun authorized(username: String?, password: String?) = username == USERNAME && password == PASSWORD

    private fun liveStream(id: Int?) = find("live_streams", "stream_id", id)
    private fun vodStream(id: Int?) = find("vod_streams", "stream_id", id)
    private fun series(id: Int?) = find("series", "series_id", id)
    private fun episode(id: Int?): JsonObject? = id?.let {
        data.arr("series").flatMap { s -> s.jsonObject.obj("episodes").values.flatMap { it.jsonArray } }
            .map { it.jsonObject }.firstOrNull { it.str("id") == id.toString() }
    }

    private fun find(key: String, idKey: String, id: Int?): JsonObject? = id?.let {
        data.arr(key).map { it.jsonObject }.firstOrNull { it.str(idKey) == id.toString() }
    }

    private fun archiveDays(channel: JsonObject?): Long =
        if (channel?.str("tv_archive") == "1") channel.str("tv_archive_duration")?.toLongOrNull() ?: 0L else 0L

    private fun serverTime(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = zone }.format(Date(millis))

    private fun b64(text: String) = Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_8))

    private fun json(exchange: HttpExchange, body: JsonElement) =
        send(exchange, 200, "application/json; charset=utf-8", body.toString().replace("{base}", url).toByteArray())

    private fun notFound(exchange: HttpExchange) = send(exchange, 404, "text/plain", "Not Found".toByteArray())

    private fun send(exchange: HttpExchange, code: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", type)
        val head = exchange.requestMethod.equals("HEAD", ignoreCase = true)
        exchange.sendResponseHeaders(code, if (head || body.isEmpty()) -1 else body.size.toLong())
        if (!head && body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
    }

    private fun parseQuery(raw: String?): Map<String, String> = raw.orEmpty().split('&')
        .filter { it.isNotEmpty() }
        .associate { pair ->
            URLDecoder.decode(pair.substringBefore('='), "UTF-8") to URLDecoder.decode(pair.substringAfter('=', ""), "UTF-8")
        }

    private fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
    private fun JsonObject.obj(key: String): JsonObject = this[key] as? JsonObject ?: JsonObject(emptyMap())
    private fun JsonObject.arr(key: String): JsonArray = this[key] as? JsonArray ?: JsonArray(emptyList())

    private val SRT = "1\n00:00:00,000 --> 00:00:01,500\nPrvi titl\n\n2\n00:00:01,500 --> 00:00:03,000\nDrugi titl\n"
}
