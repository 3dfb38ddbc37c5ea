/*
 * Renders the positions screen: a title row with a badge, a two-tab row, and a list of either open
 * or settled positions taken from the view model's state. PositionsScreen collects the state once.
 * It hands the State holder to small helper objects for the badge and tab labels, and the view
 * model to the tab-click helpers. The list and tab choices read the snapshot s. OpenPositionCard
 * and ClosedPositionCard each draw one position, and both build their rows from PositionHeader,
 * PositionRow and the profit helpers at the end of the file.
 */
package com.dravidex.app.ui.screens.positions

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravidex.app.domain.model.Position
import com.dravidex.app.domain.model.TradeDirection
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.components.formatForexPrice
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.green
import com.dravidex.app.ui.theme.red
import com.dravidex.app.ui.theme.textGray
import com.dravidex.app.ui.theme.textWhite
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.delay

/** Positions: open orders with live profit and the settled history, in two tabs. */
@Composable
fun PositionsScreen(viewModel: PositionsViewModel = hiltViewModel()) {
    // The State holder is kept rather than delegated with by so that it can be passed whole to the
    // badge and tab-label helpers; s is the snapshot that this composition reads.
    val state = viewModel.state.collectAsState()
    val s = state.value
    Column(Modifier.fillMaxSize().background(VickoinTheme.colors.bg)) {
        Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(L10n.t("nav_positions"), color = textWhite, style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            // The badge content and the switch button come from factory objects that return
            // lambdas, and each lambda is called at once on the box's scope through (this).
            BadgedBox(badge = { PositionsBadgedBoxContent(state)(this) }) { PositionsTabSwitchButton(viewModel)(this) }
        }
        // selectedTab is both the TabRow index and the choice of list below: 0 selects open
        // positions and 1 selects history.
        TabRow(selectedTabIndex = s.selectedTab, containerColor = VickoinTheme.colors.bg, contentColor = gold) {
            Tab(selected = s.selectedTab == 0, onClick = PositionsSelectOpenTab(viewModel), text = { PositionsOpenTabLabel(state)() })
            Tab(selected = s.selectedTab == 1, onClick = PositionsSelectHistoryTab(viewModel), text = { PositionsHistoryTabLabel(state)() })
        }
        // An error message is drawn above whatever follows; it does not replace the list, the
        // spinner or the no-data text.
        s.error?.let { Text(it, color = red, modifier = Modifier.padding(16.dp)) }
        // Any selectedTab other than 0 picks the closed list, which matches the else branch of the
        // when below.
        val list = if (s.selectedTab == 0) s.openPositions else s.closedPositions
        // The branch order matters. The spinner shows only while loading with nothing to show, so
        // a reload keeps existing items on screen. An empty list after loading shows the no-data
        // text.
        when {
            s.isLoading && list.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = gold)
            }
            list.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(L10n.t("no_data"), color = textGray)
            }
            s.selectedTab == 0 -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The key is the position id, read through a cast because the lookup works on
                // untyped items; ids must be unique within the list, since LazyColumn rejects a
                // duplicate key.
                items(
                    count = list.size,
                    key = OpenPositionKeyLookup({ (it as Position).id }, list),
                    contentType = OpenPositionContentTypeLookup(OpenPositionDefaultContentType, list),
                    itemContent = { OpenPositionItemContent(list)(this, it) }
                )
            }
            else -> LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // This has the same layout as the open list but uses its own key, content-type and
                // row helpers; the default content type returns null for every item, so all rows
                // share one type.
                items(
                    count = list.size,
                    key = ClosedPositionKeyLookup({ (it as Position).id }, list),
                    contentType = ClosedPositionContentTypeLookup(ClosedPositionDefaultContentType, list),
                    itemContent = { ClosedPositionItemContent(list)(this, it) }
                )
            }
        }
    }
}

/**
 * Card for one open position: amount, open and current price, signed profit, and an m:ss countdown
 * to expireTime.
 */
@Composable
fun OpenPositionCard(position: Position) {
    // Seconds left until expiry, ticking once a second; never below zero.
    val secondsLeft by produceState(remainingSeconds(position.expireTime), position.expireTime) {
        // The loop ends once the count reaches zero, so an expired card stops ticking. The initial
        // value is computed before the loop, so a card that is already expired never enters it.
        // produceState restarts the loop if expireTime changes.
        while (value > 0) {
            delay(1000)
            // The value is recomputed from the clock rather than decremented, so a late tick does
            // not make the count drift.
            value = remainingSeconds(position.expireTime)
        }
    }
    GoldCard(Modifier.fillMaxWidth()) {
        PositionHeader(position)
        Spacer(Modifier.height(8.dp))
        PositionRow(L10n.t("positions_amount"), "%.2f".format(position.amount))
        PositionRow(L10n.t("positions_open_price"), formatForexPrice(position.openPrice))
        PositionRow(L10n.t("positions_current_price"), formatForexPrice(position.currentPrice))
        PositionRow(L10n.t("positions_profit"), profitText(position.profitLoss), profitColor(position.profitLoss))
        // Minutes are not capped at 59: 3725 seconds is shown as 62:05.
        PositionRow(L10n.t("positions_time_left"), "%d:%02d".format(secondsLeft / 60, secondsLeft % 60), gold)
    }
}

/**
 * Card for one closed position; expireTime is read as epoch milliseconds and printed in the
 * device's default locale and time zone.
 */
@Composable
fun ClosedPositionCard(position: Position) {
    // A new formatter is built on every composition of the card.
    val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(position.expireTime))
    GoldCard(Modifier.fillMaxWidth()) {
        PositionHeader(position)
        Spacer(Modifier.height(8.dp))
        PositionRow(L10n.t("positions_amount"), "%.2f".format(position.amount))
        PositionRow(L10n.t("positions_open_price"), formatForexPrice(position.openPrice))
        PositionRow(L10n.t("positions_close_price"), formatForexPrice(position.closePrice))
        // Until the position is settled, the profit is replaced by the settling label in gray, so
        // profitLoss only appears once it is final.
        PositionRow(
            L10n.t("positions_profit"),
            if (position.settled) profitText(position.profitLoss) else L10n.t("positions_settling"),
            if (position.settled) profitColor(position.profitLoss) else textGray
        )
        PositionRow(L10n.t("positions_expired_at"), time)
    }
}

/**
 * Any direction other than BUY is labelled as a sell in red.
 */
@Composable
private fun PositionHeader(position: Position) {
    val buy = position.direction == TradeDirection.BUY
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // A blank symbol falls back to the coin name, and the result is upper-cased; if both are
        // blank, the title is empty.
        Text(position.coinSymbol.ifBlank { position.coinName }.uppercase(), color = textWhite,
            fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // The wallet type's name is shown as is, without going through L10n.
        Text(position.walletType.name, color = textGray, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.padding(horizontal = 4.dp))
        Text(if (buy) L10n.t("market_buy") else L10n.t("market_sell"), color = if (buy) green else red, fontWeight = FontWeight.Bold)
    }
}

/**
 * The label takes the spare width on the left and the value sits on the right in bold; color
 * applies only to the value.
 */
@Composable
private fun PositionRow(label: String, value: String, color: Color = textWhite) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        Text(label, color = textGray, style = MaterialTheme.typography.bodySmall, modifier = Modifier.weight(1f))
        Text(value, color = color, style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Bold)
    }
}

/**
 * Integer division truncates, so 1999 ms left gives 1 second. A past expiry gives a negative
 * number, which is clamped to 0.
 */
private fun remainingSeconds(expireTime: Long): Long =
    ((expireTime - System.currentTimeMillis()) / 1000).coerceAtLeast(0)

/**
 * Only positive values get a plus, because negatives already carry a minus: 3.456 gives +3.46, -2
 * gives -2.00 and 0 gives 0.00. The format uses the default locale, so the decimal mark may be a
 * comma.
 */
private fun profitText(profit: Double): String = (if (profit > 0) "+" else "") + "%.2f".format(profit)

@Composable
private fun profitColor(profit: Double): Color = when {
    profit > 0 -> green
    profit < 0 -> red
    else -> textGray
}
