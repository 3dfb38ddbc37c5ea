/*
 * Renders the detail page for one wallet, chosen by the walletType string, from the state that
 * WalletDetailViewModel exposes as a flow. The screen collects that state and asks the view model
 * to load data for the type. It then branches on the same string in several places to choose the
 * balances, the action buttons, the VK price chart and the transaction list. Buttons that act in
 * place call viewModel.openAction, and while state.activeAction is non-null WalletActionDialog is
 * drawn over the page and sends every edit, confirm and dismiss back to the view model.
 * RedeemStatusContent is a separate block on the VK_PRINCIPAL page that runs its own one-second
 * clock for a lock countdown.
 */
package com.dravidex.app.ui.screens.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.compose.runtime.collectAsState
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.components.GoldOutlinedButton
import com.dravidex.app.ui.components.GoldTextField
import com.dravidex.app.ui.components.KLineChart
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.Gold
import com.dravidex.app.ui.theme.Green
import com.dravidex.app.ui.theme.Red
import com.dravidex.app.ui.theme.TextGray
import com.dravidex.app.ui.theme.TextWhite
import com.dravidex.app.ui.theme.VickoinTheme
import kotlinx.coroutines.delay
import java.util.Locale

/**
 * Screen entry point, driven entirely by walletType and the view model state. The five navigation
 * callbacks default to no-ops, so a caller that passes none gets buttons that do nothing. The view
 * model comes from hiltViewModel by default. Actions handled in place (transfers and exchanges) go
 * through viewModel.openAction and the dialog at the end of this function. Deposit, withdraw and
 * trade only call the navigation lambdas.
 */
@Composable
fun WalletDetailScreen(
    walletType: String,
    onBack: () -> Unit,
    onNavigateToSecurityPwd: () -> Unit = {},
    onNavigateToDeposit: () -> Unit = {},
    onNavigateToWithdraw: () -> Unit = {},
    onNavigateToTrade: () -> Unit = {},
    viewModel: WalletDetailViewModel = hiltViewModel(),
) {
    // Every read of state below goes through this delegated value. Each new emission from the view
    // model recomposes the parts that read the changed fields.
    val state by viewModel.state.collectAsState()

    // Keyed on walletType, so load runs on first composition and again only when the type changes,
    // not on every recomposition.
    LaunchedEffect(walletType) { viewModel.load(walletType) }

    // 操作反馈消息2秒后自动消失
    LaunchedEffect(state.detailMsg) {
        // Because the effect is keyed on the message, a new message cancels the pending delay and
        // gets a full 2000 ms of its own. When the message turns null the effect restarts and this
        // check stops it from doing anything.
        if (state.detailMsg != null) {
            delay(2000)
            viewModel.clearDetailMsg()
        }
    }

    // Title lookup by type. "DEMO" and any unrecognised type both fall to the demo title.
    val title = when (walletType) {
        "USDT" -> L10n.t("wallet_usdt_title")
        "VK_PROMO" -> L10n.t("wallet_vk_promo_title")
        "VK_PRINCIPAL" -> L10n.t("wallet_vk_principal_title")
        "VK_AVAILABLE" -> L10n.t("wallet_vk_available_title")
        else -> L10n.t("wallet_demo")
    }

    // Read once here so the Scaffold container and the top bar share the same theme background.
    val bg = VickoinTheme.colors.bg

    Scaffold(
        topBar = {
            TopAppBar(
                title = { WalletDetailScreenTitle(title)() },
                navigationIcon = {
                    // The arrow only calls onBack. Closing any open dialog is left to its own
                    // dismiss path.
                    WalletDetailScreenBackIcon(onBack)()
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = bg)
            )
        },
        containerColor = bg
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // 操作结果提示
            state.detailMsg?.let { msg ->
                Text(
                    msg,
                    color = if (state.success) Green else Red,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // 余额概览
            GoldCard(modifier = Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Balance card content per type. An unrecognised type matches no branch and
                    // shows only the approximate-total row below.
                    when (walletType) {
                        // DEMO 余额以 USD 显示
                        "DEMO" -> {
                            Row(verticalAlignment = Alignment.Bottom) {
                                Text(
                                    L10n.fmtMoneyV(fNum(state.demoBalance, 2), schema = state.display),
                                    color = Gold,
                                    style = MaterialTheme.typography.displayMedium,
                                    fontWeight = FontWeight.Bold
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(
                                    "USD",
                                    color = TextGray,
                                    style = MaterialTheme.typography.titleMedium,
                                    modifier = Modifier.padding(bottom = 6.dp)
                                )
                            }
                            Text(L10n.t("wallet_demo_only"), color = TextGray, style = MaterialTheme.typography.bodySmall)
                        }
                        "USDT" -> {
                            // The main figure is shown with 2 decimals. The available and locked
                            // figures below use state.usdtDecimals, so they can show more
                            // precision than the total.
                            TokenBalanceRow(fNum(state.usdtBalance, 2) + " USDT", "USDT")
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(L10n.t("wallet_available"), color = TextGray, style = MaterialTheme.typography.labelSmall)
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    L10n.fmtMoneyV(fNum(state.usdtAvailable, state.usdtDecimals), schema = state.display),
                                    color = Green,
                                    style = MaterialTheme.typography.labelSmall
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(L10n.t("wallet_locked"), color = TextGray, style = MaterialTheme.typography.labelSmall)
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    L10n.fmtMoneyV(fNum(state.usdtLocked, state.usdtDecimals), schema = state.display),
                                    color = Gold,
                                    style = MaterialTheme.typography.labelSmall
                                )
                            }
                        }
                        "VK_PROMO" -> {
                            TokenBalanceRow(fNum(state.vidPromo, 2) + " VidPromo", "VK")
                            Text(L10n.t("wallet_vk_only"), color = TextGray, style = MaterialTheme.typography.bodySmall)
                        }
                        "VK_PRINCIPAL" -> {
                            Row(verticalAlignment = Alignment.Bottom) {
                                // The principal balance is the only one passed locked = true.
                                TokenBalanceRow(fNum(state.vidPrincipal, 2) + " VidPrincipal", "VK", locked = true)
                            }
                            Text(L10n.t("wallet_vk_only"), color = TextGray, style = MaterialTheme.typography.bodySmall)
                        }
                        "VK_AVAILABLE" -> {
                            Row(verticalAlignment = Alignment.Bottom) {
                                TokenBalanceRow(fNum(state.vidAvailable, 2) + " VidAvailable", "VK")
                            }
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(L10n.t("wallet_available"), color = TextGray, style = MaterialTheme.typography.labelSmall)
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    L10n.fmtMoneyV(fNum(state.vkAvailAvailable, state.vkAvailDecimals), schema = state.display),
                                    color = Green, style = MaterialTheme.typography.labelSmall
                                )
                                Spacer(Modifier.width(8.dp))
                                Text(L10n.t("wallet_locked"), color = TextGray, style = MaterialTheme.typography.labelSmall)
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    L10n.fmtMoneyV(fNum(state.vkAvailLocked, state.vkAvailDecimals), schema = state.display),
                                    color = Gold,
                                    style = MaterialTheme.typography.labelSmall
                                )
                                // The frozen label and amount appear only when something is
                                // frozen. A zero or negative value keeps the row to available and
                                // locked.
                                if (state.vkAvailFrozen > 0) {
                                    Spacer(Modifier.width(8.dp))
                                    Text(L10n.t("wallet_frozen"), color = Red, style = MaterialTheme.typography.labelSmall)
                                    Spacer(Modifier.width(4.dp))
                                    Text(
                                        L10n.fmtMoneyV(fNum(state.vkAvailFrozen, state.vkAvailDecimals), schema = state.display),
                                        color = Red,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                            }
                        }
                    }
                    // The approximate total in the display currency is shown for USDT,
                    // VK_PRINCIPAL, VK_AVAILABLE and any unrecognised type. DEMO already shows a
                    // USD amount, and VK_PROMO shows no total.
                    if (walletType != "DEMO" && walletType != "VK_PROMO") {
                        Row(verticalAlignment = Alignment.Bottom) {
                            Text("≈ ", color = TextGray, style = MaterialTheme.typography.bodyMedium)
                            Text(
                                L10n.fmtMoneyV(fNum(state.totalUsdValue, 2), schema = state.display),
                                color = Gold,
                                style = MaterialTheme.typography.headlineLarge,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(Modifier.width(6.dp))
                            Text(
                                L10n.moneyUnitV(state.display),
                                color = TextGray,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(bottom = 3.dp)
                            )
                        }
                    }
                }
            }

            // 本金卡：锁仓状态+本人基金（两张卡）
            if (walletType == "VK_PRINCIPAL") {
                GoldCard(modifier = Modifier.fillMaxWidth()) {
                    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        // Draws nothing when the principal is zero or negative, so this card can
                        // hold only the lock reason text or nothing at all.
                        RedeemStatusContent(
                            myFund = state.vidPrincipal,
                            teamTotal = state.vkTeamPrincipalTotal,
                            redeemableAt = state.vkPrincipalRedeemableAt
                        )

                        // lockReason 非空时直接显示原因
                        state.lockReason?.let { reason ->
                            Text(
                                when (reason) {
                                    "lock_not_finalized" -> L10n.t("wallet_lock_not_finalized")
                                    "direct_refs_insufficient" -> L10n.t("wallet_direct_refs_insufficient")
                                    else -> reason
                                },
                                color = Gold,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
                GoldCard(modifier = Modifier.fillMaxWidth()) {
                    Column {
                        Text(L10n.t("wallet_my_fund"), color = TextGray, style = MaterialTheme.typography.bodyMedium)
                        Spacer(Modifier.height(6.dp))
                        Text(
                            fNum(state.userFundUsdt, 2) + " USDT",
                            color = Gold,
                            style = MaterialTheme.typography.headlineMedium,
                            fontWeight = FontWeight.Bold
                        )
                        // promoUnlock is used as a non-null value here, so this row always renders
                        // on the principal page, even when both reward figures are zero.
                        state.promoUnlock.let { unlock ->
                            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(top = 4.dp)) {
                                Text(L10n.t("wallet_unlock_progress"), color = TextGray, style = MaterialTheme.typography.labelSmall)
                                Text(
                                    " ${L10n.fmtMoneyV(fNum(unlock.effectiveReward, unlock.decimals), schema = state.display)} ${unlock.rewardTokenSymbol}",
                                    color = Green,
                                    style = MaterialTheme.typography.labelSmall
                                )
                                Text(
                                    " / ${L10n.fmtMoneyV(fNum(unlock.cumulativeReward, unlock.decimals), schema = state.display)} ${unlock.rewardTokenSymbol}",
                                    color = Gold,
                                    style = MaterialTheme.typography.labelSmall
                                )
                                // The guard avoids dividing by zero. The result is truncated, not
                                // rounded: effectiveReward 37.5 of cumulativeReward 150 gives 0.25
                                // * 100 = 25, and 99.9% shows as 99%.
                                if (unlock.cumulativeReward > 0) {
                                    Text(
                                        " (${(unlock.effectiveReward / unlock.cumulativeReward * 100).toInt()}%)",
                                        color = TextGray,
                                        style = MaterialTheme.typography.labelSmall
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // 资产行为区
            Text(L10n.t("wallet_fund_mgmt"), color = Gold, style = MaterialTheme.typography.titleMedium)
            // Action area per type. DEMO and VK_PROMO get explanatory text only, and an
            // unrecognised type gets the heading with nothing under it.
            when (walletType) {
                "DEMO" -> {
                    Text(
                        L10n.t("wallet_demo_tip"),
                        color = TextGray, style = MaterialTheme.typography.bodySmall
                    )
                }
                "USDT" -> {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        GoldOutlinedButton(
                            text = L10n.t("wallet_deposit_usdt"),
                            onClick = onNavigateToDeposit,
                            modifier = Modifier.weight(1f)
                        )
                        GoldOutlinedButton(
                            text = L10n.t("wallet_withdraw_usdt"),
                            onClick = onNavigateToWithdraw,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
                "VK_PROMO" -> {
                    Text(
                        L10n.t("wallet_promo_auto"),
                        color = TextGray, style = MaterialTheme.typography.bodySmall
                    )
                }
                "VK_PRINCIPAL" -> {
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                        // Opens the in-place dialog with "transfer_in". The dialog picks its
                        // title, amount label and hint from this key.
                        GoldOutlinedButton(
                            text = L10n.t("wallet_transfer_in"),
                            onClick = { viewModel.openAction("transfer_in") },
                            modifier = Modifier.weight(1f)
                        )
                        GoldOutlinedButton(
                            text = L10n.t("wallet_transfer_out"),
                            onClick = { viewModel.openAction("transfer_out") },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }
                "VK_AVAILABLE" -> {
                    Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            GoldOutlinedButton(
                                text = L10n.t("wallet_exchange_to_vk"),
                                onClick = { viewModel.openAction("exchange_to_vk") },
                                modifier = Modifier.weight(1f)
                            )
                            GoldOutlinedButton(
                                text = L10n.t("wallet_exchange_to_usdt"),
                                onClick = { viewModel.openAction("exchange_to_usdt") },
                                modifier = Modifier.weight(1f)
                            )
                        }
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                            // The same transfer-in (VK available to principal) as on the
                            // VK_PRINCIPAL page.
                            GoldOutlinedButton(
                                text = L10n.t("wallet_transfer_in"),
                                onClick = { viewModel.openAction("transfer_in") },
                                modifier = Modifier.weight(1f)
                            )
                            // Leaves this screen through navigation instead of opening a dialog.
                            GoldOutlinedButton(
                                text = L10n.t("vk_go_trade"),
                                onClick = onNavigateToTrade,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }

            // VK价格走势（仅 VK_AVAILABLE）
            if (walletType == "VK_AVAILABLE") {
                Text(L10n.t("wallet_vk_trend"), color = Gold, style = MaterialTheme.typography.titleMedium)
                GoldCard(modifier = Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text("VK/USD", color = TextWhite, style = MaterialTheme.typography.titleMedium)
                        Spacer(Modifier.width(12.dp))
                        // A price of zero or below shows "--" instead of a formatted value, with 4
                        // decimals otherwise.
                        Text(if (state.vkPrice > 0) L10n.fmtMoneyV(fNum(state.vkPrice, 4), schema = state.display) else "--", color = Gold, style = MaterialTheme.typography.titleLarge)
                        Spacer(Modifier.width(12.dp))
                        // A change of exactly 0.0 hides the percentage. Only non-negative values
                        // get an explicit "+", since a negative number already carries its minus
                        // sign: 1.234 shows as "+" followed by the 2-decimal figure and "%".
                        if (state.vkChange != 0.0) {
                            val changeColor = if (state.vkChange >= 0) Green else Red
                            Text(
                                (if (state.vkChange >= 0) "+" else "") + fNum(state.vkChange, 2) + "%",
                                color = changeColor,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
                // The chart shows state.klines for state.selectedInterval. Picking another period
                // only tells the view model through selectInterval, and the new candles arrive
                // through state.
                KLineChart(
                    klines = state.klines,
                    modifier = Modifier.fillMaxWidth(),
                    interval = state.selectedInterval,
                    livePrice = state.vkPrice,  // 参考价线
                    onIntervalSelected = { viewModel.selectInterval(it) }
                )
            }

            // 交易记录（VidPromo 不显示）
            if (walletType != "VK_PROMO") {
                Text(L10n.t("wallet_transactions"), color = Gold, style = MaterialTheme.typography.titleMedium)
                // An empty list shows the no-transactions text instead of an empty lazy list.
                if (state.transactions.isEmpty()) {
                    Text(L10n.t("wallet_no_tx"), color = TextGray, style = MaterialTheme.typography.bodySmall)
                } else {
                    // The lazy list sits inside a vertically scrolling Column, which measures
                    // children with unbounded height. Compose throws for a scrollable lazy list
                    // measured that way, so the 600 dp maximum is needed.
                    LazyColumn(
                        modifier = Modifier.heightIn(max = 600.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        items(state.transactions) { tx ->
                            val isOut = tx.txType == "TRANSFER_OUT" || tx.txType == "EXCHANGE"
                            // TRANSFER_OUT and EXCHANGE count as outgoing, shown red with "-".
                            // Every other txType, including unknown ones, is shown green with "+".
                            // The amount's own sign is not consulted.
                            val sign = if (isOut) "-" else "+"
                            val color = if (isOut) Red else Green
                            // 根据钱包类型选币种
                            val coin = when (walletType) {
                                "USDT" -> "USDT"
                                "VK_PROMO" -> "VidPromo"
                                "VK_PRINCIPAL" -> "VidPrincipal"
                                "VK_AVAILABLE" -> "VidAvailable"
                                else -> "USDT"
                            }
                            // The coin suffix comes from the page's wallet type, not from the
                            // transaction, so every row on a page shows the same unit. DEMO falls
                            // to USDT.
                            GoldCard(modifier = Modifier.fillMaxWidth()) {
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                                    Text(L10n.txTypeV(tx.txType), color = TextWhite, style = MaterialTheme.typography.bodyMedium)
                                    Text("$sign${fNum(tx.amount, 2)} $coin", color = color, style = MaterialTheme.typography.bodyMedium)
                                }
                                // createdAt is shown exactly as stored, with no parsing or
                                // reformatting.
                                Text(tx.createdAt, color = TextGray, style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    }
                }
            }
        }
    }

    // 操作对话框
    if (state.activeAction != null) {
        // state is a delegated property, so the null check above does not smart-cast and the value
        // is asserted non-null. It was checked just before.
        val action = state.activeAction!!
        // 提现和划转需要安全密码，充值不需要
        val needPwd = action != "deposit"
        // Every field is fed from state and every callback goes to the view model, so the dialog
        // holds no state of its own. needPwd turns on the password field for every action except
        // "deposit".
        WalletActionDialog(
            action = action,
            amount = state.amount,
            address = state.address,
            securityPwd = state.securityPwd,
            vkPrice = state.vkPrice,
            canTransferOut = state.canTransferOut,
            vkPrincipalIn = state.vkPrincipalIn,
            needSecurityPwd = needPwd,
            usdtWithdrawMin = state.usdtWithdrawMin,
            onAmountChange = viewModel::setAmount,
            onAddressChange = viewModel::setAddress,
            onSecurityPwdChange = viewModel::setSecurityPwd,
            onConfirm = viewModel::submit,
            onDismiss = viewModel::closeAction,
            isSubmitting = state.submitting,
            msg = state.errorMsg,
            success = state.dialogSuccess
        )
    }
}

/**
 * Stateless form dialog for one wallet action, keyed by the action string. The string chooses the
 * title, amount label, whether an address field appears, and an optional hint line. The caller
 * owns every value and receives every change through the callbacks. usdtWithdrawMin defaults to
 * 100.0 when the caller does not pass it.
 */
@Composable
fun WalletActionDialog(
    action: String,
    amount: String,
    address: String,
    securityPwd: String,
    vkPrice: Double,
    canTransferOut: Boolean,
    vkPrincipalIn: Double,
    needSecurityPwd: Boolean,
    usdtWithdrawMin: Double = 100.0,
    onAmountChange: (String) -> Unit,
    onAddressChange: (String) -> Unit,
    onSecurityPwdChange: (String) -> Unit,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    isSubmitting: Boolean,
    msg: String?,
    success: Boolean = false
) {
    // Unknown keys fall to the default title.
    val title = when (action) {
        "transfer_out" -> L10n.t("wallet_dlg_transfer_out")
        "transfer_in" -> L10n.t("wallet_dlg_transfer_in")
        "withdraw" -> L10n.t("wallet_withdraw_usdt")
        "exchange_to_vk" -> L10n.t("wallet_dlg_exchange_to_vk")
        "exchange_to_usdt" -> L10n.t("wallet_dlg_exchange_to_usdt")
        "deposit" -> L10n.t("wallet_deposit_usdt")
        else -> L10n.t("wallet_dlg_default")
    }
    // Same key mapping as the title, with the same default fallback.
    val amountLabel = when (action) {
        "transfer_out" -> L10n.t("wallet_amt_transfer_out")
        "transfer_in" -> L10n.t("wallet_amt_transfer_in")
        "withdraw" -> L10n.t("wallet_amt_withdraw")
        "exchange_to_vk" -> L10n.t("wallet_amt_exchange_vk")
        "exchange_to_usdt" -> L10n.t("wallet_amt_exchange_usdt")
        "deposit" -> L10n.t("wallet_amt_deposit")
        else -> L10n.t("wallet_amt_default")
    }
    // Only deposit and withdraw ask for an address.
    val needAddress = action == "deposit" || action == "withdraw"
    // The hint for transfer_out appears only when canTransferOut is false. Withdraw shows the
    // minimum with 2 decimals, so 100.0 becomes "100.00". Both exchanges show vkPrice with 4
    // decimals, so 0.12345 becomes "0.1235" under String.format rounding. Other keys get no hint.
    val hint = when (action) {
        "transfer_out" -> if (!canTransferOut) L10n.t("wallet_locked_transfer_hint") else null
        "withdraw" -> L10n.t("wallet_withdraw_min_hint", String.format("%.2f", usdtWithdrawMin))
        "exchange_to_vk", "exchange_to_usdt" -> L10n.t("wallet_vk_rate_hint", String.format("%.4f", vkPrice))
        else -> null
    }
    // Back press or a tap outside calls onDismiss, the same path as the cancel button.
    Dialog(onDismissRequest = onDismiss) {
        GoldCard(modifier = Modifier.fillMaxWidth()) {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(title, color = Gold, style = MaterialTheme.typography.titleLarge)
                // 地址（充值/提现）
                if (needAddress) {
                    // The field label wraps a deposit or withdraw word inside the
                    // wallet_addr_label template, chosen by the action.
                    GoldTextField(
                        value = address,
                        onValueChange = onAddressChange,
                        label = L10n.t("wallet_addr_label", if (action == "deposit") L10n.t("wallet_addr_deposit") else L10n.t("wallet_addr_withdraw"))
                    )
                }
                // 金额
                GoldTextField(
                    value = amount,
                    onValueChange = onAmountChange,
                    label = amountLabel,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
                )
                // 换算提示
                if (hint != null) {
                    Text(hint, color = TextGray, style = MaterialTheme.typography.labelSmall)
                }
                // 资金安全密码（提现/划转需要）
                if (needSecurityPwd) {
                    // The password keyboard type is passed through to GoldTextField. The value
                    // still lives in the caller's state.
                    GoldTextField(
                        value = securityPwd,
                        onValueChange = onSecurityPwdChange,
                        label = L10n.t("wallet_sec_pwd_label"),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                    )
                }
                // 结果消息
                if (msg != null) {
                    // The result line is green on success and red otherwise. With success
                    // defaulting to false, a message given without the flag reads as a failure.
                    Text(msg, color = if (success) Green else Red, style = MaterialTheme.typography.bodySmall)
                }
                // 按钮行
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    GoldOutlinedButton(
                        text = L10n.t("cancel"),
                        onClick = onDismiss,
                        modifier = Modifier.weight(1f)
                    )
                    // Confirm is disabled and shows loading while a submit is in progress, which
                    // blocks a second submit. Cancel stays enabled the whole time.
                    GoldButton(
                        text = L10n.t("wallet_confirm"),
                        onClick = onConfirm,
                        enabled = !isSubmitting,
                        isLoading = isSubmitting,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

/**
 * 锁仓状态块。锁定剩余时长在本组件内自管 1 秒 tick。
 */
@Composable
fun RedeemStatusContent(myFund: Double, teamTotal: Double, redeemableAt: Long) {
    // Returning before the ticker effect means no clock is started when there is no fund to show.
    if (myFund <= 0) return
    // Seconds since the epoch, the same unit that redeemableAt is compared against below.
    var nowSec by remember { mutableStateOf(System.currentTimeMillis() / 1000) }
    // Runs for as long as this block stays composed and is cancelled when it leaves composition,
    // so the endless loop stops with it. Each tick updates nowSec, which recomposes the label.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            nowSec = System.currentTimeMillis() / 1000
        }
    }
    // Team total greater than or equal to own fund means redeemable at once, whatever the time.
    // Otherwise the lock date decides. For example, myFund 500 with teamTotal 200 and redeemableAt
    // one hour ahead shows a countdown of 3600 seconds, and it turns to redeemable once nowSec
    // reaches redeemableAt.
    val (labelText, labelColor) = if (teamTotal >= myFund) {
        L10n.t("wallet_redeemable") to Green
    } else if (redeemableAt > nowSec) {
        // Passes the seconds still remaining, which are always positive in this branch, to
        // formatLockCountdown.
        L10n.t("wallet_locked_countdown", formatLockCountdown(redeemableAt - nowSec)) to Gold
    } else {
        L10n.t("wallet_redeemable") to Green
    }
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
        Text(L10n.t("wallet_lock_status"), color = TextGray, style = MaterialTheme.typography.bodyMedium)
        Text(labelText, color = labelColor, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
    }
}

/** [value] with [decimals] places, in plain digits that [L10n.fmtMoneyV] groups. */
fun fNum(value: Double, decimals: Int): String = String.format(Locale.US, "%.${decimals}f", value)

/** A transaction's amount text; text that is no number counts as 0. */
fun fNum(value: String, decimals: Int): String = fNum(value.toDoubleOrNull() ?: 0.0, decimals)

/** Remaining lock time as "1d 02:03:04", or "02:03:04" under a day. */
fun formatLockCountdown(seconds: Long): String {
    val days = seconds / 86400
    val clock = String.format(Locale.US, "%02d:%02d:%02d", seconds % 86400 / 3600, seconds % 3600 / 60, seconds % 60)
    return if (days > 0) "${days}d $clock" else clock
}

/**
 * The large balance line of a wallet page: the token's badge, then [text]. A locked balance adds
 * a lock icon.
 */
@Composable
fun TokenBalanceRow(text: String, symbol: String, locked: Boolean = false) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(36.dp).clip(CircleShape).background(Gold.copy(alpha = 0.15f)),
            contentAlignment = Alignment.Center
        ) {
            Text(symbol, color = Gold, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(10.dp))
        Text(text, color = Gold, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
        if (locked) {
            Spacer(Modifier.width(6.dp))
            Icon(Icons.Default.Lock, contentDescription = L10n.t("wallet_locked"), tint = Gold)
        }
    }
}
