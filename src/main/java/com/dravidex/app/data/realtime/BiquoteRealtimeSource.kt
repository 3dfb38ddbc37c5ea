/*
 * Keeps a live map of forex quotes from a SignalR tick hub. Connecting first POSTs to a negotiate
 * endpoint for a connection token, then opens a WebSocket with it, sends the JSON handshake, and
 * subscribes to a fixed symbol list when the handshake reply arrives or after a one-second
 * fallback. Incoming frames are split on the record separator, and tick invocations are parsed and
 * merged into a StateFlow keyed by lower-cased symbol. The volatile connected and connecting flags
 * gate connect(), a ping loop runs while connected, and failures or abnormal closes schedule a
 * reconnect with capped exponential backoff.
 */
package com.dravidex.app.data.realtime

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import org.json.JSONObject

/**
 * Live forex quotes from biquote.io over a SignalR WebSocket.
 *
 * Wire format (SignalR JSON, RS terminator = U+001E):
 *   handshake: {"protocol":"json","version":1}␞
 *   subscribe: {"type":1,"target":"Subscribe","arguments":[[...symbols]],"invocationId":"0"}␞
 *   ping:      {"type":6}␞
 *   tick:      {"type":1,"target":"ReceiveTick","arguments":[{tick}]}␞
 *
 * Tick fields read:
 *   symbol   — stored lower-cased
 *   mid, bid, ask
 *   dayDiffPercent — % change from previous close
 *   high, low
 *   direction — defaults to "FLAT"
 *   timestamp
 */
@Singleton
class BiquoteRealtimeSource @Inject constructor(
  private val okHttpClient: OkHttpClient,
) {

    /**
     * SupervisorJob keeps one failed child, such as a ping or reconnect coroutine, from cancelling
     * the others; the IO dispatcher suits the blocking execute() call in negotiate().
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    @Volatile
    private var webSocket: WebSocket? = null
    @Volatile
    private var connected = false
    @Volatile
    private var connecting = false
    /**
     * Reset to zero in onOpen and used as the backoff exponent in scheduleReconnect.
     */
    private var reconnectAttempts = 0
    private var pingJob: Job? = null
    private var reconnectJob: Job? = null
    /** Set to true on the first handshake reply (a message without a `type`).
     *  While false, the fallback Subscribe after opening still fires. */
    @Volatile
    private var handshakeDone: Boolean = false
    private var subscribeFallbackJob: Job? = null

    /** Latest tick per lower-cased forex symbol, e.g. "eurusd" → BiquoteTick. */
    data class BiquoteTick(
        val symbol: String,
        val mid: Double,
        val bid: Double,
        val ask: Double,
        val dayDiffPercent: Double,
        val high: Double,
        val low: Double,
        val direction: String,
        val timestamp: String,
    )

    private val _ticks = MutableStateFlow<Map<String, BiquoteTick>>(emptyMap())
    val ticks: StateFlow<Map<String, BiquoteTick>> = _ticks.asStateFlow()

    /** Idempotent while connected or connecting. */
    fun connect() {
        /**
         * The negotiate-failure path, onFailure and onClosed all clear both flags, so a later
         * call, including one from scheduleReconnect, starts a fresh attempt.
         */
        if (connected || connecting) return
        connecting = true
        scope.launch {
            // Blocks this IO coroutine until the HTTP call finishes.
            val connectionToken = negotiate()
            if (connectionToken == null) {
                connecting = false
                scheduleReconnect()
                return@launch
            }
            val url = "$WS_URL?id=$connectionToken"
            val req = Request.Builder().url(url).build()
            // connecting stays true until the listener's onOpen or onFailure runs.
            webSocket = okHttpClient.newWebSocket(req, listener)
        }
    }

    /**
     * Closing with code 1000 means onClosed, if it runs, does not schedule a reconnect.
     */
    fun disconnect() {
        stopPingLoop()
        reconnectJob?.cancel()
        subscribeFallbackJob?.cancel()
        webSocket?.close(NORMAL_CLOSURE, "client close")
        webSocket = null
        connected = false
    }

    /**
     * Returns null on a non-2xx response, a missing body, unparsable JSON, or when neither key is
     * present; any exception is turned into null by runCatching.
     */
    private fun negotiate(): String? {
        val req = Request.Builder()
            .url("$NEGOTIATE_URL?negotiateVersion=1")
            .post(ByteArray(0).toRequestBody(null, 0, 0))
            .header("Accept", "application/json")
            .header("User-Agent", "Mozilla/5.0")
            .build()
        return runCatching {
            okHttpClient.newCall(req).execute().use { resp ->
                if (!resp.isSuccessful) return null
                val json = JSONObject(resp.body?.string() ?: return null)
                // Prefer connectionToken; fall back to connectionId.
                json.optString("connectionToken")
                    .ifEmpty { null }
                    ?: json.optString("connectionId").ifEmpty { null }
            }
        }.getOrNull()
    }

    private val listener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            connected = true
            connecting = false
            reconnectAttempts = 0
            // Reset so every new socket sends Subscribe again.
            handshakeDone = false
            // SignalR JSON handshake first. The handshake is marked done
            // when a message without a `type` arrives.
            webSocket.send("""{"protocol":"json","version":1}$RS""")
            startPingLoop()
            // Fallback: if no handshake reply arrived within 1s, send the
            // Subscribe frame anyway.
            subscribeFallbackJob?.cancel()
            subscribeFallbackJob = scope.launch {
                kotlinx.coroutines.delay(1_000)
                // Uses the socket passed to onOpen, not the field, so it still targets this
                // connection.
                if (!handshakeDone) sendSubscribe(webSocket)
            }
        }

        // Each frame is parsed on its own inside runCatching, so one malformed frame is skipped
        // without dropping the rest.
        override fun onMessage(webSocket: WebSocket, text: String) {
            // SignalR frames are separated by the record separator (0x1E).
            text.split(RS).forEach { frame ->
                val trimmed = frame.trim()
                if (trimmed.isEmpty()) return@forEach
                runCatching {
                    val obj = JSONObject(trimmed)
                    // type 6 = ping; ignore. type 1 = invocation.
                    if (obj.optInt("type", -1) == 6) return@runCatching
                    // The SignalR JSON handshake reply has no `type` field.
                    // Treat that as "handshake done, send Subscribe".
                    if (!obj.has("type")) {
                        // Only the first typeless message after opening triggers Subscribe.
                        if (!handshakeDone) {
                            handshakeDone = true
                            // Goes through the field, so if disconnect() has already nulled it,
                            // nothing is sent.
                            this@BiquoteRealtimeSource.webSocket?.let { sendSubscribe(it) }
                        }
                        return@runCatching
                    }
                    if (obj.optInt("type", -1) != 1) return@runCatching
                    val target = obj.optString("target", "")
                    if (target != "ReceiveTick") return@runCatching
                    val args = obj.optJSONArray("arguments") ?: return@runCatching
                    if (args.length() == 0) return@runCatching
                    // Only the first argument is read; a blank symbol makes parseTick return null
                    // and the frame is dropped.
                    val tick = parseTick(args.optJSONObject(0) ?: return@runCatching) ?: return@runCatching
                    applyTick(tick)
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            // Binary frames carry UTF-8 JSON; handled like text frames.
            onMessage(webSocket, bytes.utf8())
        }

        // A failed handshake or a dropped connection both end up here and always trigger a
        // reconnect.
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            connected = false
            connecting = false
            stopPingLoop()
            scheduleReconnect()
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            connected = false
            connecting = false
            stopPingLoop()
            // Any code other than normal closure, e.g. 1011 from the server, reconnects.
            if (code != NORMAL_CLOSURE) scheduleReconnect()
        }
    }

    init {
        // Connecting starts as soon as the singleton is constructed.
        connect()
    }

    private fun sendSubscribe(ws: WebSocket) {
        // Quotes each symbol, e.g. "EURUSD","GBPUSD"; the nested brackets pass the whole list as
        // one argument.
        val symbolList = SYMBOLS.joinToString(",") { "\"$it\"" }
        val payload = """{"type":1,"target":"Subscribe","arguments":[[$symbolList]],"invocationId":"0"}$RS"""
        ws.send(payload)
    }

    private fun parseTick(o: JSONObject): BiquoteTick? {
        // "EURUSD" becomes "eurusd", the key used in ticks.
        val sym = o.optString("symbol").lowercase()
        if (sym.isBlank()) return null
        return BiquoteTick(
            symbol = sym,
            mid = o.optDouble("mid", 0.0),
            bid = o.optDouble("bid", 0.0),
            ask = o.optDouble("ask", 0.0),
            dayDiffPercent = o.optDouble("dayDiffPercent", 0.0),
            high = o.optDouble("high", 0.0),
            low = o.optDouble("low", 0.0),
            direction = o.optString("direction", "FLAT"),
            timestamp = o.optString("timestamp", ""),
        )
    }

    private fun applyTick(tick: BiquoteTick) {
        // A missing mid defaults to 0.0, so such ticks never reach the map.
        if (tick.mid <= 0.0) return
        // Builds a new map instead of mutating in place, so the StateFlow sees a changed value; a
        // newer tick replaces the older one for the same symbol.
        _ticks.value = _ticks.value.toMutableMap().apply { put(tick.symbol, tick) }
    }

    private fun startPingLoop() {
        stopPingLoop()
        pingJob = scope.launch {
            // The first ping goes out one interval after opening; the loop ends once connected
            // turns false.
            while (isActive && connected) {
                kotlinx.coroutines.delay(PING_INTERVAL_MS)
                if (!connected) break
                webSocket?.send("""{"type":6}$RS""")
            }
        }
    }

    private fun stopPingLoop() {
        pingJob?.cancel(); pingJob = null
    }

    private fun scheduleReconnect() {
        // At most one pending reconnect at a time; later failures are ignored while it waits.
        if (reconnectJob?.isActive == true) return
        reconnectJob = scope.launch {
            // Attempts 0..4 give 1, 2, 4, 8 and 16 seconds; from 5 on, 1000 shl 5 = 32000 is
            // capped to 30000 ms.
            val backoffMs = minOf(30_000L, 1_000L shl minOf(reconnectAttempts, 5))
            reconnectAttempts += 1
            kotlinx.coroutines.delay(backoffMs)
            connect()
        }
    }

    companion object {
        /**
         * A getter, so the system property is read on every use and can override the default
         * endpoint.
         */
        private val NEGOTIATE_URL: String
            get() = System.getProperty("dravidex.quote.negotiate.url", "https://biquote.io/hubs/tick/negotiate")
        private val WS_URL: String
            get() = System.getProperty("dravidex.quote.ws.url", "wss://biquote.io/hubs/tick")
        /**
         * The SignalR record separator that ends every JSON frame.
         */
        private const val RS = "\u001E"
        private const val PING_INTERVAL_MS = 15_000L
        /**
         * The standard WebSocket normal-closure code.
         */
        private const val NORMAL_CLOSURE = 1000

        /** Symbols sent in the single Subscribe call. */
        private val SYMBOLS = listOf(
            "EURUSD", "GBPUSD", "USDJPY", "AUDUSD", "USDCHF", "USDCAD",
            "NZDUSD", "EURGBP", "EURJPY", "XAUUSD", "XAGUSD", "USDCNH",
        )
    }
}
