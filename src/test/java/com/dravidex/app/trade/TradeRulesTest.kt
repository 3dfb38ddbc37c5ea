package com.dravidex.app.trade

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.MainActivity
import com.dravidex.app.domain.model.TradeDirection
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.screens.market.MarketViewModel
import com.dravidex.app.ui.screens.signin.SignInViewModel
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The rules the trade jobs rest on, through the app's ViewModels (real Hilt graph) and screens. */
@RunWith(AndroidJUnit4::class)
class TradeRulesTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StubServers.start()
    }

    @get:Rule
    val app: AppRule = createAndroidComposeRule<MainActivity>()

    /**
     * The coinId goes in as the default args, as a navigation argument would, and doubles as the
     * store key, so each coin gets its own instance and a repeated id returns the existing one.
     */
    private fun marketViewModel(coinId: String): MarketViewModel {
        val activity = app.activity
        val extras = MutableCreationExtras(activity.defaultViewModelCreationExtras).apply {
            set(DEFAULT_ARGS_KEY, bundleOf("coinId" to coinId))
        }
        return ViewModelProvider(activity.viewModelStore, activity.defaultViewModelProviderFactory, extras)[coinId, MarketViewModel::class.java]
    }

    @Test
    fun anOrderNeedsAPositiveAmountAndAnOpenMarket() {
        val name = app.registerNewUser()
        val vm = marketViewModel("usdjpy")
        app.await { vm.state.value.selectedCoin != null }
        // Empty, zero, negative and non-numeric input must each give the amount error and never
        // open the confirm dialog.
        for (amount in listOf("", "0", "-5", "ten")) {
            vm.setTradeAmount(amount)
            vm.requestOrder()
            assertEquals(L10n.t("wallet_err_valid_amount"), vm.state.value.orderMessage)
            assertFalse(vm.state.value.showConfirmDialog)
        }

        // A market the stand-in pauses answers can_trade=false.
        StubServers.backend.data.setProperty("market.paused", "xagusd")
        val paused = marketViewModel("xagusd")
        // Waits for both flags, because canTrade can read false before the coin is chosen.
        app.await { !paused.state.value.canTrade && paused.state.value.selectedCoin?.id == "xagusd" }
        paused.setTradeAmount("10")
        paused.requestOrder()
        assertEquals(paused.state.value.tradeBlockReason, paused.state.value.orderMessage)
        assertFalse(paused.state.value.showConfirmDialog)
        // The refused order must leave the balance untouched.
        assertEquals(100000.0, standInUser(name).demo, 1e-9)

        // One that it does not list falls back to the first listed coin, with that coin's chart
        // and status at once (not from the chart's 15 s correction).
        val unlisted = marketViewModel("closedmarket")
        // Up to 8 s, below the 15 s correction, so a pass shows the chart and status arrived with
        // the fallback.
        app.await(8) { unlisted.state.value.klines.isNotEmpty() && unlisted.state.value.canTrade }
        assertEquals(unlisted.state.value.coins.first().id, unlisted.state.value.selectedCoin?.id)
        StubServers.backend.data.setProperty("market.paused", "")
    }

    @Test
    @Config(qualifiers = "w360dp-h1400dp") // all three position cards on screen
    fun settlementPaysAWinReturnsATieAndKeepsALossAsThePreviewShows() {
        val name = app.registerNewUser()
        val vm = marketViewModel("eurusd")
        app.await { vm.state.value.coins.isNotEmpty() }
        val coinIds = listOf("eurusd", "gbpusd", "usdjpy")
        // Buys 10 on each coin. The success flag is cleared each time so the next wait needs a new
        // success.
        for (id in coinIds) {
            vm.switchCoin(vm.state.value.coins.first { it.id == id })
            vm.selectDirection(TradeDirection.BUY)
            vm.setTradeAmount("10")
            vm.requestOrder()
            vm.confirmOrder()
            app.await { vm.state.value.tradeSuccess }
            vm.clearTradeSuccess()
        }
        val backend = StubServers.backend
        val userId = standInUser(name).id
        val opened = synchronized(backend) { backend.positions.filter { it.userId == userId }.associateBy { it.coinId } }
        assertEquals(coinIds.toSet(), opened.keys)
        // Win (up 1 %), loss (down 1 %), tie (unchanged); held there against the stand-in's random walk.
        val pins = mapOf("eurusd" to opened.getValue("eurusd").openPrice * 1.01,
            "gbpusd" to opened.getValue("gbpusd").openPrice * 0.99, "usdjpy" to opened.getValue("usdjpy").openPrice)
        // A daemon thread re-writes the pinned prices every millisecond. Interrupting it during
        // sleep throws, which ends the loop.
        val pinning = thread(isDaemon = true) {
            try {
                while (true) { pins.forEach { (id, price) -> backend.market.setPrice(id, price) }; Thread.sleep(1) }
            } catch (_: InterruptedException) { }
        }
        try {
            app.tap(L10n.t("nav_positions"))
            app.awaitText(L10n.t("positions_open_tab", 3))
            // The preview already shows the settlement outcome: a 1 % rise pays +8 on 10, a fall
            // loses the 10, and an unchanged price gives 0.
            for (text in listOf("+8.00", "-10.00", "0.00")) app.awaitText(text)

            expirePositions(name)
            app.await { synchronized(backend) { opened.values.all { it.settled } } }
            app.tap(L10n.t("positions_history_tab", 3))
            for (text in listOf("+8.00", "-10.00", "0.00")) app.awaitText(text)
        } finally {
            // Stopping the thread in finally frees prices even when a wait fails.
            pinning.interrupt()
        }
        assertEquals(listOf(8.0, -10.0, 0.0), coinIds.map { opened.getValue(it).profit })
        // 100000 − 30 stakes + 18 for the win (stake plus 8) + 0 for the loss + 10 returned for
        // the tie = 99998.
        assertEquals(100000.0 - 30 + 18 + 0 + 10, standInUser(name).demo, 1e-9)
    }

    @Test
    fun signingInTwiceTheSameDayIsRefused() {
        val name = app.registerNewUser()
        val first = ViewModelProvider(app.activity)[SignInViewModel::class.java]
        app.await { !first.state.value.isLoading }
        first.signIn()
        app.await { first.state.value.todaySigned }
        assertTrue(first.state.value.isSuccess)
        // Now that today counts as signed, the second call is refused at once with the done
        // message.
        first.signIn()
        assertEquals(L10n.t("signin_today_done"), first.state.value.message)
        assertFalse(first.state.value.isSuccess)

        // A second screen that has not read today's state yet asks the stand-in, which refuses.
        val second = ViewModelProvider(app.activity)["again", SignInViewModel::class.java]
        second.signIn()
        app.await { second.state.value.message != null && second.state.value.todaySigned }
        assertFalse(second.state.value.isSuccess)
        assertTrue(second.state.value.todaySigned)
        assertEquals(1, standInUser(name).signDays.size)
    }
}
