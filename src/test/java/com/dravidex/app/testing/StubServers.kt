package com.dravidex.app.testing

import stubs.Backend
import stubs.Main

/**
 * Starts the stand-ins from stubs/ (the REST backend and the quote hub) inside the test JVM on free
 * localhost ports, once, and points the app at them through the system properties it reads. Call
 * [start] before the app's singletons are created, e.g. from a companion `@BeforeClass`.
 */
object StubServers {
    private var servers: Main? = null

    /**
     * The backend's in-memory state (users, transactions, positions, and `market` for prices), for
     * tests that must reach it; synchronize on it while reading, the server threads write it.
     */
    val backend: Backend
        get() {
            start()
            return servers!!.backend
        }

    @Synchronized
    fun start() {
        if (servers != null) return
        val started = Main.start(0, 0)
        System.setProperty("dravidex.backend.url", started.backendUrl())
        System.setProperty("dravidex.quote.negotiate.url", started.negotiateUrl())
        System.setProperty("dravidex.quote.ws.url", started.wsUrl())
        servers = started
    }
}
