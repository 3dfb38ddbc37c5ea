/*
 * Trade screen driven by MarketViewModel's state: a coin menu in the top bar, the live price and
 * chart, and a card for wallet, direction, duration and amount. Every choice goes straight to a
 * view model method; the screen holds only whether the coin menu is open. The order button only
 * calls requestOrder. The confirmation dialog appears while state.showConfirmDialog is true, and
 * its confirm button calls confirmOrder. Success and error messages clear themselves three seconds
 * after they appear, through LaunchedEffect blocks keyed on those values.
 */
package com.dravidex.app.ui.screens.market

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravidex.app.domain.model.TradeDirection
import com.dravidex.app.domain.model.WalletType
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.components.GoldTextField
import com.dravidex.app.ui.components.KLineChart
import com.dravidex.app.ui.components.PriceChangeIndicator
import com.dravidex.app.ui.components.formatForexPrice
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.black
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.green
import com.dravidex.app.ui.theme.red
import com.dravidex.app.ui.theme.textGray
import com.dravidex.app.ui.theme.textWhite
import kotlinx.coroutines.delay

/** Order durations offered, in seconds. */
private val TRADE_DURATIONS = listOf(30, 60, 180, 300)

/**
 * Trade screen: coin switcher, chart, wallet, direction, duration and amount, then a confirmed
 * order. Without onBack (the Trade tab) no back arrow shows.
 */
@Composable
fun MarketScreen(onBack: (() -> Unit)? = null, viewModel: MarketViewModel = hiltViewModel()) {
    val state by viewModel.state.collectAsState()
    // Plain remember is used, so the menu closes after a configuration change.
    var coinMenu by remember { mutableStateOf(false) }
    // Each message clears itself after 3 seconds; a new message restarts the timer.
    LaunchedEffect(state.tradeSuccess) { if (state.tradeSuccess) { delay(3000); viewModel.clearTradeSuccess() } }
    // A changed message cancels the running delay and starts a new one. For example, message A at
    // 0 s and message B at 2 s means B is cleared at 5 s; a null message waits for nothing.
    LaunchedEffect(state.orderMessage) { if (state.orderMessage != null) { delay(3000); viewModel.clearTradeError() } }

    Scaffold(
        containerColor = VickoinTheme.colors.bg,
        topBar = {
            TopAppBar(
                title = {
                    Box {
                        // The Box anchors the dropdown to the title, and the whole title row opens
                        // it.
                        Row(Modifier.clickable { coinMenu = true }, verticalAlignment = Alignment.CenterVertically) {
                            // Until a coin is selected, the title shows the loading text instead
                            // of a symbol.
                            Text(state.selectedCoin?.symbol?.uppercase() ?: L10n.t("market_loading_wait"), color = textWhite, fontWeight = FontWeight.Bold)
                            Icon(Icons.Default.ArrowDropDown, contentDescription = L10n.t("market_switch_coin"), tint = gold)
                        }
                        DropdownMenu(expanded = coinMenu, onDismissRequest = { coinMenu = false }) {
                            state.coins.forEach { c ->
                                DropdownMenuItem(
                                    text = { Text("${c.symbol.uppercase()}  ${c.name}") },
                                    onClick = { coinMenu = false; viewModel.switchCoin(c) }
                                )
                            }
                        }
                    }
                },
                navigationIcon = { if (onBack != null) IconButton(onClick = onBack, content = backIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg),
            )
        },
    ) { pad ->
        Column(
            Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // A load error shows only when there are no coins, and the back button only when
            // onBack exists, so the Trade tab shows just the text.
            if (state.loadError != null && state.coins.isEmpty()) {
                Text(state.loadError ?: "", color = red)
                if (onBack != null) {
                    Button(onClick = onBack, colors = ButtonDefaults.buttonColors(containerColor = gold), content = backLabel)
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(formatForexPrice(state.currentPrice), color = textWhite, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(12.dp))
                // sessionChangePercentage is used here, while the line below shows the 24-hour
                // figure.
                PriceChangeIndicator(change = state.sessionChangePercentage)
            }
            // The 24-hour change is formatted to two decimals in the default locale and placed
            // into the localized text.
            Text(L10n.t("market_change_24h", "%.2f".format(state.priceChangePercentage24h)), color = textGray, style = MaterialTheme.typography.labelSmall)
            KLineChart(
                klines = state.klines,
                interval = state.selectedInterval,
                livePrice = state.currentPrice.takeIf { it > 0.0 },
                isLoading = state.isLoadingKlines,
                onIntervalSelected = viewModel::selectInterval
            )
            // The block reason, or the default paused text, is only shown here; the form below
            // stays usable.
            if (!state.canTrade) {
                Text(
                    state.tradeBlockReason ?: L10n.t("market_trading_paused"),
                    color = red,
                    modifier = Modifier.fillMaxWidth().background(red.copy(alpha = 0.12f), RoundedCornerShape(8.dp)).padding(12.dp)
                )
            }
            GoldCard(Modifier.fillMaxWidth()) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each wallet choice shows its balance to two decimals, and the selection
                    // follows selectedWalletType.
                    MarketChoice("DEMO ${"%.2f".format(state.demoBalance)}", state.selectedWalletType == WalletType.DEMO, gold, Modifier.weight(1f)) {
                        viewModel.selectWalletType(WalletType.DEMO)
                    }
                    MarketChoice("REAL ${"%.2f".format(state.realBalance)}", state.selectedWalletType == WalletType.REAL, gold, Modifier.weight(1f)) {
                        viewModel.selectWalletType(WalletType.REAL)
                    }
                }
                // The VK balance is shown to four decimals under the wallet choices.
                Text(L10n.t("market_vk_balance", "%.4f".format(state.vkBalance)), color = textGray, style = MaterialTheme.typography.labelSmall,
                    modifier = Modifier.padding(top = 6.dp))
                Spacer(Modifier.height(12.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Buy uses green and Sell uses red, both for the border and, when selected,
                    // for the fill.
                    MarketChoice(L10n.t("market_buy"), state.selectedDirection == TradeDirection.BUY, green, Modifier.weight(1f)) {
                        viewModel.selectDirection(TradeDirection.BUY)
                    }
                    MarketChoice(L10n.t("market_sell"), state.selectedDirection == TradeDirection.SELL, red, Modifier.weight(1f)) {
                        viewModel.selectDirection(TradeDirection.SELL)
                    }
                }
                Spacer(Modifier.height(12.dp))
                Text(L10n.t("market_duration"), color = textGray, style = MaterialTheme.typography.labelSmall)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    TRADE_DURATIONS.forEach { d ->
                        MarketChoice("${d}s", state.selectedDuration == d, gold, Modifier.weight(1f)) { viewModel.selectDuration(d) }
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Each keystroke goes unfiltered to setTradeAmount, and the field shows
                // state.tradeAmount, so the view model decides what text is kept.
                GoldTextField(
                    value = state.tradeAmount,
                    onValueChange = viewModel::setTradeAmount,
                    label = L10n.t("market_amount"),
                    modifier = Modifier.fillMaxWidth(),
                    keyboardType = KeyboardType.Decimal
                )
            }
            // The success text shows while tradeSuccess is true; the three-second effect above
            // clears it.
            if (state.tradeSuccess) Text(L10n.t("market_order_success"), color = green)
            state.orderMessage?.let { Text(it, color = red) }
            GoldButton(
                text = if (state.selectedDirection == TradeDirection.BUY) L10n.t("market_place_buy") else L10n.t("market_place_sell"),
                onClick = { viewModel.requestOrder() },
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isPlacingOrder,
                loading = state.isPlacingOrder,
            )
        }
    }

    // Tapping outside the dialog or pressing Cancel both call dismissConfirmDialog.
    if (state.showConfirmDialog) {
        AlertDialog(
            onDismissRequest = { viewModel.dismissConfirmDialog() },
            title = { Text(L10n.t("market_confirm_title")) },
            text = {
                Text(
                    L10n.t(
                        "market_confirm_text",
                        state.selectedCoin?.symbol?.uppercase() ?: "",
                        if (state.selectedDirection == TradeDirection.BUY) L10n.t("market_buy") else L10n.t("market_sell"),
                        state.tradeAmount,
                        state.selectedWalletType.name,
                        state.selectedDuration
                    )
                )
            },
            confirmButton = {
                TextButton(onClick = { viewModel.confirmOrder() }) { Text(L10n.t("common_confirm"), color = gold) }
            },
            dismissButton = { TextButton(onClick = { viewModel.dismissConfirmDialog() }, content = cancelLabel) },
        )
    }
}

@Composable
private fun MarketChoice(text: String, selected: Boolean, color: Color, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // A selected choice is filled with its colour and shows black text; an unselected one is
    // transparent with a coloured border and coloured text. clickable comes before the padding, so
    // the padded area responds to taps too.
    Box(
        modifier
            .background(if (selected) color else Color.Transparent, RoundedCornerShape(8.dp))
            .border(1.dp, color, RoundedCornerShape(8.dp))
            .clickable(onClick = onClick)
            .padding(vertical = 10.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = if (selected) black else color, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelLarge)
    }
}
