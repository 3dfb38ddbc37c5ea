package com.dravidex.app.trade

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.pinch
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dravidex.app.MainActivity
import com.dravidex.app.domain.model.KlineInterval
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.L10n
import java.time.LocalDate
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The trade area's jobs, run in the real app against the stand-ins. */
@RunWith(AndroidJUnit4::class)
class TradeJobsTest {

    companion object {
        @JvmStatic
        @BeforeClass
        fun startStandIns() = StubServers.start()
    }

    @get:Rule
    val app: AppRule = createAndroidComposeRule<MainActivity>()

    /**
     * Reads the unmerged node tagged price_<coinId> and joins its text list into one string; "—"
     * is what it shows before a quote arrives.
     */
    private fun priceOf(coinId: String) = app.onNodeWithTag("price_$coinId", useUnmergedTree = true)
        .fetchSemanticsNode().config[SemanticsProperties.Text].joinToString()

    @Test
    fun homeShowsLivePricesAndBalancesThenOpensACoin() {
        app.registerNewUser()
        app.awaitText("100000.00")
        app.scrollTo("home_list", "GBPUSD")
        // First wait for any quote, then up to 30 s for a different one, which shows prices keep
        // streaming rather than loading once.
        app.await { priceOf("gbpusd") != "—" }
        val first = priceOf("gbpusd")
        app.await(30) { priceOf("gbpusd") != first }

        app.onNodeWithText("GBPUSD").performClick()
        // The coin screen counts as open once GBPUSD shows and the Home balance label is gone.
        app.await { app.shows("GBPUSD") && !app.shows(L10n.t("home_usdt_balance")) }
        app.onNodeWithContentDescription("返回").assertExists()
    }

    @Test
    fun tradeSwitchesCoinAndIntervalAndPlacesDemoBuyAndSell() {
        val name = app.registerNewUser()
        app.tap(L10n.t("nav_trade"))
        app.tap("USDJPY")
        // A picker entry reads as the code, two spaces, then the name.
        app.tap("EURUSD  EUR/USD")
        app.await { app.shows("EURUSD") && !app.shows("USDJPY") }
        app.awaitText("DEMO 100000.00")

        app.tap("1m")
        app.awaitText(L10n.t("chart_candle_count", 30, "1m"))

        app.placeOrder(buy = true, amount = "10")
        app.awaitText("DEMO 99990.00")
        app.placeOrder(buy = false, amount = "25")
        app.awaitText("DEMO 99965.00")
        assertEquals(99965.0, standInUser(name).demo, 1e-9)
    }

    @Test
    fun positionMovesFromOpenToSettledHistoryAndCreditsTheWallet() {
        val name = app.registerNewUser()
        app.tap(L10n.t("nav_trade"))
        app.awaitText("DEMO 100000.00")
        app.placeOrder(buy = true, amount = "10")
        app.awaitText("DEMO 99990.00")

        app.tap(L10n.t("nav_positions"))
        app.awaitText(L10n.t("positions_open_tab", 1))
        app.awaitText(L10n.t("positions_time_left"))
        app.awaitText(L10n.t("positions_current_price"))

        expirePositions(name)
        app.awaitText(L10n.t("positions_history_tab", 1))
        app.tap(L10n.t("positions_history_tab", 1))
        val settled = StubServers.backend.let { b -> synchronized(b) { b.positions.first { it.userId == standInUser(name).id } } }
        app.await { synchronized(StubServers.backend) { settled.settled } }
        app.awaitText(profitText(settled.profit))
        // The 10 stake already left at open; settlement returns stake plus profit, not below zero.
        // Profit 8 gives 100000 − 10 + 18 = 100008; profit −10 gives 99990.
        val credited = 100000.0 - 10 + (10 + settled.profit).coerceAtLeast(0.0)
        assertEquals(credited, standInUser(name).demo, 1e-9)

        app.tap(L10n.t("nav_market"))
        // Home only shows the credited balance after a refresh.
        app.onNodeWithContentDescription(L10n.t("home_refresh")).performClick()
        app.awaitText("%.2f".format(credited))
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp") // the sign-in screen does not scroll; its month row needs the height
    fun signInForTodayAndBrowseMonths() {
        app.registerNewUser()
        app.scrollTo("home_list", L10n.t("signin_unsigned"))
        app.tap(L10n.t("signin_unsigned"))
        app.tap(L10n.t("signin_now"))
        app.awaitText(L10n.t("signin_today_done"))
        app.awaitText("✓ ${L10n.t("signin_signed")}")
        app.awaitText(L10n.t("sign_days", 1))

        val now = Calendar.getInstance()
        // Builds the month label; Calendar.MONTH counts from 0, so month index 2 prints as "03".
        val label = { c: Calendar -> L10n.t("signin_this_month") + " ${c.get(Calendar.YEAR)}-${"%02d".format(c.get(Calendar.MONTH) + 1)}" }
        app.awaitText(label(now))
        // Day 1 stands under its weekday (Monday first) and the month ends on its own last day.
        val first = LocalDate.now().withDayOfMonth(1)
        val centre = { text: String -> app.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.center.x }
        // The weekday row starts on Monday, and DayOfWeek.value runs from 1 for Monday to 7 for
        // Sunday, so value − 1 picks the header; day 1 must sit within 1 px of its centre.
        assertEquals(centre(listOf("一", "二", "三", "四", "五", "六", "日")[first.dayOfWeek.value - 1]), centre("1"), 1f)
        app.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("${first.lengthOfMonth()}"))
        // After the month's last day is scrolled into view, the next number must not exist.
        assertFalse(app.shows("${first.lengthOfMonth() + 1}"))
        // The top bar's back mark is the same glyph; the month switch is the lower one.
        app.onAllNodesWithText("\u2039").fetchSemanticsNodes().withIndex().maxBy { it.value.boundsInRoot.top }.index
            .let { app.onAllNodesWithText("\u2039")[it].performClick() }
        // Works on a copy so now still holds the current month for the return check.
        app.awaitText(label((now.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -1) }))
        app.tap("\u203a")
        app.awaitText(label(now))

        // Going back lands on Home, where the sign-in card now reads signed.
        app.activity.onBackPressedDispatcher.onBackPressed()
        app.scrollTo("home_list", "✓ ${L10n.t("signin_signed")}")
        app.awaitText("✓ ${L10n.t("signin_signed")}")
    }

    @Test
    fun chartPansOnASlowDragAndZoomsStepByStep() {
        app.registerNewUser()
        app.tap(L10n.t("nav_trade"))
        app.tap("USDJPY")
        app.tap("XAUUSD  Gold/USD")
        // No interval is tapped here, so the chart opens at M5 with 30 candles.
        val count = { n: Int -> L10n.t("chart_candle_count", n, KlineInterval.M5.label()) }
        app.awaitText(count(30))
        // Collects every text on screen, used to find the badge and the live price by their
        // shapes.
        val texts = { app.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString() } }
        val dp = { v: Int -> with(app.density) { v.dp.toPx() } }
        // Gestures in the chart, above its candle count at the bottom left.
        val chart = app.onNodeWithText(count(30))

        // A slow drag to the left, a pixel or so an event, moves the chart back in time: its
        // badge then shows a past close, not the live price that the header shows.
        chart.performTouchInput { swipe(Offset(dp(250), -dp(40)), Offset(dp(10), -dp(40)), 3000) }
        app.waitForIdle()
        // The badge has one digit before its thousands comma and two decimals, e.g. "2,345.60";
        // the live header has four plain digits, e.g. "2345.6". They must differ once the chart
        // has moved back.
        val badge = texts().single { it.matches(Regex("""\d,\d{3}\.\d{2}""")) }
        val live = texts().single { it.matches(Regex("""\d{4}(\.\d+)?""")) }.toDouble()
        assertNotEquals("%,.2f".format(live), badge)

        // One wide pinch zooms in step after step, each step from the last.
        chart.performTouchInput { pinch(Offset(dp(130), -dp(40)), Offset(dp(30), -dp(40)), Offset(dp(150), -dp(40)), Offset(dp(250), -dp(40))) }
        // Any count from 5 to 10 passes, since the number of zoom steps a pinch yields may vary.
        app.await { (5..10).any { app.shows(count(it)) } }
    }

    @Test
    fun ruleSlideOpensTheProjectRules() {
        app.registerNewUser()
        // The slides sit inside the Home list, so the banner row is brought into view before the
        // slide row can be scrolled.
        app.scrollTo("home_list", L10n.t("home_banner_newbie_title"))
        app.scrollTo("home_slides", "Trading rules")
        app.tap("Trading rules")
        app.awaitText(L10n.t("home_rules_title"))
        app.awaitText("How a position is settled")
        app.awaitText("USDT, VK and the demo account")
    }
}
