package com.dravidex.app.trade

import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.dravidex.app.MainActivity
import com.dravidex.app.testing.StubServers
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.screens.auth.AuthViewModel
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

typealias AppRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/**
 * Lets the app work until [done]: the main looper's clock moves on in 100 ms steps (view-model
 * delays, debounce, frames) while OkHttp and the stand-ins run in real time.
 */
fun AppRule.await(seconds: Int = 20, done: () -> Boolean) {
    repeat(seconds * 10) {
        if (done()) return
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(100)
    }
    if (!done()) fail("condition not reached in ${seconds}s; screen:\n" + onAllNodes(isRoot()).printToString(maxDepth = 30))
}

fun AppRule.shows(text: String) = onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

fun AppRule.awaitText(text: String) = await { shows(text) }

/** Scrolls the lazy list tagged [tag] until [text] is composed, retrying while the list still loads. */
fun AppRule.scrollTo(tag: String, text: String) = await {
    shows(text) || runCatching { onNodeWithTag(tag).performScrollToNode(hasText(text)) }.let { false }
}

fun AppRule.tap(text: String) {
    awaitText(text)
    onNodeWithText(text).performClick()
}

fun SemanticsNodeInteraction.scrollAndClick() {
    performScrollTo()
    performClick()
}

/** A new stand-in account, registered through the app's AuthViewModel; the app then opens Home. */
fun AppRule.registerNewUser(): String {
    val name = "trade" + System.nanoTime() % 1_000_000_000
    ViewModelProvider(activity)[AuthViewModel::class.java].register(name, "secret123", "", "")
    awaitText(L10n.t("home_usdt_balance"))
    // The launch dialog asks a new account to sign in today; close it.
    awaitText(L10n.t("signin_launch_desc"))
    tap(L10n.t("close"))
    await { !shows(L10n.t("signin_launch_desc")) }
    return name
}

/** The stand-in's record of [username]. */
fun standInUser(username: String) = StubServers.backend.let { b -> synchronized(b) { b.users.values.first { it.username == username } } }

/** Makes the stand-in's open positions of [username] due now, so the next auto-settle closes them. */
fun expirePositions(username: String) {
    val backend = StubServers.backend
    val id = standInUser(username).id
    synchronized(backend) {
        backend.positions.filter { it.userId == id && it.status == 1 }.forEach { it.expireTime = System.currentTimeMillis() / 1000 - 1 }
    }
}

/** "+8.00", "-10.00", "0.00": the cards' profit text. */
fun profitText(profit: Double) = (if (profit > 0) "+" else "") + "%.2f".format(profit)

/** Places an order on the Trade screen: direction, amount, order button, confirm. */
fun AppRule.placeOrder(buy: Boolean, amount: String) {
    onNodeWithText(L10n.t(if (buy) "market_buy" else "market_sell")).scrollAndClick()
    onNode(hasSetTextAction()).performScrollTo().performTextReplacement(amount)
    onNode(hasText(L10n.t(if (buy) "market_place_buy" else "market_place_sell"))).scrollAndClick()
    tap(L10n.t("common_confirm"))
}
