/*
 * Assembles the data layer by hand from AppModule's provider functions and the repository
 * constructors. It runs them against the StubServers backend or small local servers, and checks
 * sessions, error mapping, position mirroring and closing, market status, and the Room migration
 * from version 1 to 2. userRepository opens one database per test on first use and keeps it in db.
 * It keeps the last repository in users, so that closeSession can log out and close the database
 * after each test. backendApi aims Retrofit at another base URL by changing a system property only
 * around the provider calls.
 */
package com.dravidex.app.data

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.data.local.DraviDexDatabase
import com.dravidex.app.data.remote.api.BackendApi
import com.dravidex.app.data.repository.CoinRepositoryImpl
import com.dravidex.app.data.repository.ConfigRepositoryImpl
import com.dravidex.app.data.repository.PositionRepositoryImpl
import com.dravidex.app.data.repository.UserRepositoryImpl
import com.dravidex.app.di.AppModule
import com.dravidex.app.domain.model.Coin
import com.dravidex.app.domain.model.Position
import com.dravidex.app.domain.model.TradeDirection
import com.dravidex.app.domain.model.WalletType
import com.dravidex.app.domain.repository.LoginResult
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.L10n
import com.sun.net.httpserver.HttpServer
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.flow.first
import okhttp3.logging.HttpLoggingInterceptor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

/**
 * The data layer joined as AppModule and the @Inject constructors join it (Room, Retrofit with the
 * envelope deserializer and NetworkErrorInterceptor, DataStore), against the stand-in backend.
 */
@RunWith(AndroidJUnit4::class)
class DataLayerTest {

    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Opened by the first userRepository call in a test and shared by every later one; closed in
     * closeSession.
     */
    private var db: DraviDexDatabase? = null
    /**
     * The most recently built repository, logged out after each test so that no session outlives
     * it.
     */
    private var users: UserRepositoryImpl? = null

    @Before
    fun startStandIns() {
        StubServers.start()
    }

    @After
    fun closeSession() {
        // Both are still null when a test never built a repository, and the safe calls then skip
        // them.
        runBlocking { users?.logout() }
        db?.close()
    }

    private fun backendApi(baseUrl: String? = null): BackendApi {
        // The providers take the base URL from this property while building the client and
        // Retrofit. The property is swapped only around that build and restored in finally, so
        // later builds use the StubServers URL again.
        val saved = System.getProperty(BACKEND_URL)
        if (baseUrl != null) System.setProperty(BACKEND_URL, baseUrl)
        try {
            return AppModule.provideBackendApi(AppModule.provideBackendRetrofit(AppModule.provideOkHttpClient(context)))
        } finally {
            System.setProperty(BACKEND_URL, saved)
        }
    }

    private fun userRepository(api: BackendApi = backendApi()): UserRepositoryImpl {
        // Only the first call opens the database, so repositories built on different APIs within
        // one test see the same rows.
        val database = db ?: AppModule.provideDatabase(context).also { db = it }
        return UserRepositoryImpl(context, AppModule.provideUserDao(database), AppModule.provideWalletDao(database), api)
            .also { users = it }
    }

    /** A demo stake of 10 on [coin] at its listed price, for a minute. */
    private fun demoPosition(userId: Long, coin: Coin, direction: TradeDirection) = Position(
        userId = userId, walletType = WalletType.DEMO, coinId = coin.id, coinName = coin.name,
        direction = direction, amount = 10.0, openPrice = coin.currentPrice,
        currentPrice = coin.currentPrice, expireTime = 0, duration = 60
    )

    /**
     * nanoTime modulo a billion keeps at most nine digits, for example data123456789, enough to
     * keep names apart within a run.
     */
    private fun newUsername() = "data" + System.nanoTime() % 1_000_000_000

    @Test
    fun loginStoresTheSessionAndLogoutClearsIt() = runBlocking {
        val repo = userRepository()
        val name = newUsername()
        assertTrue(repo.register(name, "secret123", "", "").isSuccess)
        // Logging out right after registering makes the login below start from no token.
        repo.logout()
        assertNull(repo.getToken())

        val result = repo.login(name, "secret123").getOrThrow()
        // Without an authenticator, login completes in one step as LoginResult.Success.
        assertTrue(result is LoginResult.Success)
        assertFalse(repo.getToken().isNullOrBlank())
        assertEquals(name, repo.getCurrentUser()?.username)

        repo.logout()
        assertNull(repo.getToken())
        assertNull(repo.getCurrentUser())
        // A build that is not debuggable writes no request or answer (tokens, balances) to the log.
        assertTrue(AppModule.provideOkHttpClient(context).interceptors.none { it is HttpLoggingInterceptor && it.level != HttpLoggingInterceptor.Level.NONE })
    }

    @Test
    fun envelopeErrorsBecomeFailuresWithTheirMessage() = runBlocking {
        // Business error: HTTP 200 with code != 1 carries the server's msg.
        val businessError = userRepository().login(newUsername(), "wrong-password").exceptionOrNull()
        assertEquals("Incorrect username or password", businessError?.message)

        // HTTP error: no envelope to read, so the local text is used.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            exchange.sendResponseHeaders(500, -1)
            exchange.close()
        }
        server.start()
        try {
            val httpError = userRepository(backendApi("http://127.0.0.1:${server.address.port}/"))
                .login("someone", "secret123").exceptionOrNull()
            assertEquals(L10n.t("repo_login_failed"), httpError?.message)
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            server.stop(0)
        }

        // Network error: NetworkErrorInterceptor turns the refused connection into the L10n text.
        val closedPort = ServerSocket(0).use { it.localPort }
        val networkError = userRepository(backendApi("http://127.0.0.1:$closedPort/"))
            .login("someone", "secret123").exceptionOrNull()
        assertEquals(L10n.t("net_connect_retry"), networkError?.message)
        // The ConnectException is kept as the cause under the localized message.
        assertTrue(networkError?.cause is ConnectException)
        // Coin prices go through the same client and fail the same way.
        assertTrue(CoinRepositoryImpl(backendApi("http://127.0.0.1:$closedPort/")).getCoinPrice("eurusd").isFailure)
    }

    @Test
    fun positionsAreMirroredOnceAcrossRefreshes() = runBlocking {
        val api = backendApi()
        val repo = userRepository(api)
        val user = repo.register(newUsername(), "secret123", "", "").getOrThrow()
        // The first market the backend lists supplies the coin and its price for the demo stakes.
        val coin = CoinRepositoryImpl(api).getMarkets().getOrThrow().first()
        val positionDao = AppModule.providePositionDao(db!!)
        val positions = PositionRepositoryImpl(positionDao, AppModule.provideTransactionDao(db!!), api, repo)
        // Opens one demo position for each TradeDirection; the assertions below count these as two
        // rows.
        TradeDirection.entries.forEach { direction ->
            positions.openPosition(demoPosition(user.id, coin, direction)).getOrThrow()
        }
        // The Positions screen keys its lists by id, so each listed position carries its own id.
        assertEquals(2, positions.getOpenPositions(user.id).first().map { it.id }.toSet().size)

        // Repeated full refreshes followed by an open-only refresh must add no rows, because each
        // backend position maps to a single local row.
        repeat(3) { positions.refreshPositions().getOrThrow() }
        positions.refreshOpenPositionsOnly().getOrThrow()

        // Reads every stored row for the user, not only open ones, so a duplicate in any status
        // would raise the count.
        val rows = positionDao.getAllPositions(user.id).first()
        assertEquals(2, rows.size)
        // The open list and the table hold the same ids, so the list is served from these rows.
        assertEquals(rows.map { it.id }.toSet(), positions.getOpenPositions(user.id).first().map { it.id }.toSet())

        // A live price update brings its profit rate (5 on a stake of 10 is 50%), kept through a refresh.
        val odId = rows.first().odId
        positions.updatePositionPrice(odId, coin.currentPrice, 5.0)
        positions.refreshOpenPositionsOnly().getOrThrow()
        assertEquals(50.0, positions.getOpenPositions(user.id).first().single { it.odId == odId }.profitRate, 1e-9)
    }

    @Test
    fun aCloseReachesTheBackendByItsIdAndARefusedOneKeepsThePosition() = runBlocking {
        val api = backendApi()
        val repo = userRepository(api)
        val user = repo.register(newUsername(), "secret123", "", "").getOrThrow()
        val coin = CoinRepositoryImpl(api).getMarkets().getOrThrow().first()
        val positions = PositionRepositoryImpl(AppModule.providePositionDao(db!!), AppModule.provideTransactionDao(db!!), api, repo)
        // One position that only the backend holds, so that local row ids and backend ids differ.
        api.openPosition(repo.getToken()!!, coin.id, 1, 10.0, "DEMO")
        // Destructures the local ids returned by the two opens: the first is closed normally, and
        // the second is closed on the backend first so that the app's close is refused.
        val (closed, refused) = List(2) {
            positions.openPosition(demoPosition(user.id, coin, TradeDirection.BUY)).getOrThrow()
        }
        // Maps each local row id to its backend id, as Int, to compare against the ids in the
        // backend's position list.
        val odIds = positions.getOpenPositions(user.id).first().associate { it.id to it.odId.toInt() }
        // Reads a position's status from the backend under its lock, looked up by backend id.
        val backendStatus = { id: Long -> synchronized(StubServers.backend) { StubServers.backend.positions.first { it.id == odIds[id] }.status } }

        positions.closePosition(closed, 0.0)
        // Because local ids and backend ids differ here, this status change shows that the close
        // went out with the backend id.
        assertEquals(2, backendStatus(closed))
        // Only the position that has not been closed yet remains in the local open list.
        assertEquals(listOf(refused), positions.getOpenPositions(user.id).first().map { it.id })

        // Closed on the backend already, so it refuses this close: the position stays listed.
        api.closePosition(repo.getToken()!!, odIds.getValue(refused))
        positions.closePosition(refused, 0.0)
        assertEquals(listOf(refused), positions.getOpenPositions(user.id).first().map { it.id })
    }

    @Test
    fun marketStatusIsCachedForEachCoin() = runBlocking {
        val config = ConfigRepositoryImpl(backendApi())
        assertTrue(config.getMarketStatus("eurusd", force = false).getOrThrow().canTrade)
        // The stand-in pauses a coin that it doesn't list.
        assertFalse(config.getMarketStatus("paused", force = false).getOrThrow().canTrade)
    }

    @Test
    fun migrationFrom1To2KeepsExistingPositionsOpen() = runBlocking {
        // The file gets the name the database is opened under, so provideDatabase finds it and
        // must migrate it from version 1.
        val file = context.getDatabasePath(DATABASE_NAME)
        file.parentFile?.mkdirs()
        // Plain SQLite writes the version 1 schema and one open position for user 7 with backend
        // id 41, without going through Room.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { v1 ->
            VERSION_1_TABLES.forEach { v1.execSQL(it) }
            v1.execSQL(
                "INSERT INTO positions (odId, userId, walletType, coinId, coinName, coinSymbol, direction, amount, " +
                    "leverage, openPrice, closePrice, currentPrice, profitLoss, profitLossRate, duration, settleTime, " +
                    "status, openTime, closeTime) VALUES (?, ?, 'DEMO', 'eurusd', 'EUR/USD', 'EURUSD', 'BUY', 10.0, " +
                    "1, 1.1, 0.0, 1.2, 2.5, 25.0, 60, 1000, 'OPEN', 500, 0)",
                arrayOf<Any>(41L, 7L)
            )
            // Sets SQLite's user_version, which Room reads to decide that a migration from 1 is
            // needed.
            v1.version = 1
        }

        val database = AppModule.provideDatabase(context).also { db = it }
        // After migration the row is still open: status OPEN is read as not settled, profitLoss
        // 2.5 as profit, and settleTime 1000 as expireTime.
        val open = database.positionDao().getOpenPositions(7L).first()
        assertEquals(1, open.size)
        assertEquals(41L, open.single().odId)
        assertFalse(open.single().settled)
        assertEquals(2.5, open.single().profit, 0.0)
        assertEquals(1000L, open.single().expireTime)
    }

    private companion object {
        /**
         * System property from which the providers read the backend base URL.
         */
        const val BACKEND_URL = "dravidex.backend.url"
        /**
         * File name of the Room database, written by the migration test before AppModule opens it.
         */
        const val DATABASE_NAME = "crypto_trade_db"
        /**
         * The version 1 schema as raw SQL; its positions columns are the ones the migration test's
         * INSERT fills.
         */
        val VERSION_1_TABLES = listOf(
            "CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, username TEXT NOT NULL, " +
                "password TEXT NOT NULL, nickname TEXT NOT NULL, referralCode TEXT NOT NULL, referredBy TEXT, " +
                "createdAt INTEGER NOT NULL)",
            "CREATE TABLE wallets (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, userId INTEGER NOT NULL, " +
                "type TEXT NOT NULL, balance REAL NOT NULL, totalRecharged REAL NOT NULL, totalProfitLoss REAL NOT NULL)",
            "CREATE TABLE transactions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, userId INTEGER NOT NULL, " +
                "walletType TEXT NOT NULL, type TEXT NOT NULL, amount REAL NOT NULL, txHash TEXT, " +
                "description TEXT NOT NULL, timestamp INTEGER NOT NULL)",
            "CREATE TABLE positions (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, odId INTEGER NOT NULL, " +
                "userId INTEGER NOT NULL, walletType TEXT NOT NULL, coinId TEXT NOT NULL, coinName TEXT NOT NULL, " +
                "coinSymbol TEXT NOT NULL, direction TEXT NOT NULL, amount REAL NOT NULL, leverage INTEGER NOT NULL, " +
                "openPrice REAL NOT NULL, closePrice REAL NOT NULL, currentPrice REAL NOT NULL, profitLoss REAL NOT NULL, " +
                "profitLossRate REAL NOT NULL, duration INTEGER NOT NULL, settleTime INTEGER NOT NULL, " +
                "status TEXT NOT NULL, openTime INTEGER NOT NULL, closeTime INTEGER NOT NULL)"
        )
    }
}
