/*
 * Drives the wallet detail screen for one wallet type. load fetches the wallet info, maps its
 * string amounts to numbers, and puts them in WalletDetailState. It then fetches the transactions
 * and keeps only the types listed for that wallet. For VK_AVAILABLE it also loads the chart
 * candles. For the three VK wallets, two polling loops refresh the VK price every second and merge
 * the latest candles every three seconds. The action dialog flows through openAction, the input
 * setters and submit. A successful submit calls load again, so the balances and records are
 * refreshed and the polling restarts.
 */
package com.dravidex.app.ui.screens.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.domain.model.KlineInterval
import com.dravidex.app.domain.repository.CoinRepository
import com.dravidex.app.domain.repository.VkWalletRepository
import com.dravidex.app.ui.i18n.L10n
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// 钱包类型常量
const val WT_USDT = "USDT"
const val WT_VK_AVAILABLE = "VK_AVAILABLE"   // VK 可用钱包
const val WT_VK_PRINCIPAL = "VK_PRINCIPAL"   // VK 账户钱包（本金）
const val WT_VK_PROMO = "VK_PROMO"           // 推广钱包
const val WT_DEMO = "DEMO"

// 每个钱包类型允许显示的流水类型池（小写旧词表；显示过滤用下面的 TX_TYPES_BY_WALLET）
val TX_TYPE_POOLS_BY_WALLET: Map<String, Set<String>> = mapOf(
    WT_USDT to setOf(
        "deposit", "withdraw", "recharge",
    ),
    WT_VK_AVAILABLE to setOf(
        "exchange_in", "exchange_out",
        "transfer_in", "transfer_out",
        "interest",
    ),
    WT_VK_PRINCIPAL to setOf(
        "transfer_in", "transfer_out",
        "interest",
    ),
    WT_VK_PROMO to emptySet(),
    WT_DEMO to setOf(
        "trade_open", "trade_profit", "trade_loss", "trade_draw",
    ),
)

/**
 * These are the upper-case transaction types returned by the server that each wallet shows, and
 * load matches them exactly against each record's type. The keys are the same strings as the WT_
 * constants. A wallet type that is not a key here gets an empty set, so load skips the transaction
 * request and shows an empty list.
 */
private val TX_TYPES_BY_WALLET = mapOf(
    "USDT" to setOf("DEPOSIT", "EXCHANGE_U_TO_VK"),
    "VK_PRINCIPAL" to setOf("FUND_TO_VK", "EXCHANGE", "EXCHANGE_U_TO_VK", "MATURITY_SHARE"),
    "VK_PROMO" to setOf("FUND_TO_VK", "EXCHANGE", "EXCHANGE_U_TO_VK"),
    "VK_AVAILABLE" to setOf(
        "FUND_TO_VK", "TASK_REWARD", "BQX_FLASH_REWARD", "IIA_REWARD", "IKA_REWARD",
        "ACTIVITY_REWARD", "QMM_REWARD", "DIVIDEND", "CLAIM_REWARD", "GLOBAL_DIVIDEND",
        "SEED_TRADE_REWARD", "WITHDRAW", "VK_SWAP", "ACTIVITY_EXCHANGE", "PRINCIPAL_UNLOCK",
        "OPTION_SETTLE", "OPTION_REFUND",
    ),
    "DEMO" to setOf("DEMO"),
)

@HiltViewModel
class WalletDetailViewModel @Inject constructor(
    private val repo: VkWalletRepository,
    private val coinRepository: CoinRepository,
) : ViewModel() {

    // Every update reads _state.value and writes back a copy of it, so any field not named in that
    // copy keeps its previous value across loads, actions and polling ticks.
    private val _state = MutableStateFlow(WalletDetailState())
    val state: StateFlow<WalletDetailState> = _state.asStateFlow()
    // The two polling jobs are kept so that the next startAutoRefresh or onCleared can cancel them
    // before new loops start.
    private var refreshPriceJob: Job? = null
    private var refreshKlineJob: Job? = null

    // The loading flag is set at once, and the repository work runs in a coroutine in this order:
    // wallet info, then transactions, then candles. startAutoRefresh runs synchronously after the
    // launch, so the polling starts before the first info call has returned.
    fun load(walletType: String) {
        _state.value = _state.value.copy(walletType = walletType, loading = true, detailMsg = null)
        viewModelScope.launch {
            val infoResult = repo.getInfo()
            if (infoResult.isSuccess) {
                val info = infoResult.getOrThrow()
                // An unparsable amount becomes 0.0. Any wallet type not matched here, including
                // DEMO, shows demoBalance with the currency label "VK".
                val (balance, currency) = when (walletType) {
                    "VK_AVAILABLE" -> (info.vkAvailable.toDoubleOrNull() ?: 0.0) to "VK"
                    "VK_PRINCIPAL" -> (info.vkPrincipal.toDoubleOrNull() ?: 0.0) to "VK"
                    "VK_PROMO" -> (info.vkPromotionPrincipal.toDoubleOrNull() ?: 0.0) to "VK"
                    "USDT" -> (info.available.toDoubleOrNull() ?: 0.0) to "USDT"
                    else -> (info.demoBalance.toDoubleOrNull() ?: 0.0) to "VK"
                }
                // totalUsdValue example: for VK_PRINCIPAL with a balance of 200 and a vkPrice of
                // 0.5, the value is 200 × 0.5 = 100. For USDT, the USDT total balance is used as
                // it is, without the price.
                _state.value = _state.value.copy(
                    loading = false,
                    balance = balance,
                    currency = currency,
                    vkAvailable = info.vkAvailable.toDoubleOrNull() ?: 0.0,
                    vkPrice = info.vkPrice,
                    vkPrincipalIn = info.vkPrincipalIn.toDoubleOrNull() ?: 0.0,
                    vkPrincipalLockedAt = info.vkPrincipalLockedAt,
                    vkPrincipalRedeemableAt = info.vkPrincipalRedeemableAt,
                    vkTeamPrincipalTotal = info.vkTeamPrincipalTotal.toDoubleOrNull() ?: 0.0,
                    securityPwdSet = info.securityPwdSet,
                    canTransferOut = info.canTransferOut,
                    usdtWithdrawMin = info.usdtWithdrawMin.toDoubleOrNull() ?: 100.0,
                    demoBalance = info.demoBalance.toDoubleOrNull() ?: 0.0,
                    usdtBalance = info.balance.toDoubleOrNull() ?: 0.0,
                    usdtAvailable = info.available.toDoubleOrNull() ?: 0.0,
                    usdtLocked = info.frozen.toDoubleOrNull() ?: 0.0,
                    vidPromo = info.vkPromotionPrincipal.toDoubleOrNull() ?: 0.0,
                    vidPrincipal = info.vkPrincipal.toDoubleOrNull() ?: 0.0,
                    vidAvailable = info.vkBalance.toDoubleOrNull() ?: 0.0,
                    vkAvailAvailable = info.vkAvailable.toDoubleOrNull() ?: 0.0,
                    vkAvailFrozen = info.vkFrozen.toDoubleOrNull() ?: 0.0,
                    // USDT counts as is; the VK wallets are valued at the VK price, VK_AVAILABLE
                    // with its whole VK balance as its headline shows.
                    totalUsdValue = when (walletType) {
                        "USDT" -> info.balance.toDoubleOrNull() ?: 0.0
                        "VK_AVAILABLE" -> (info.vkBalance.toDoubleOrNull() ?: 0.0) * info.vkPrice
                        else -> balance * info.vkPrice
                    },
                    userFundUsdt = (info.vkPrincipal.toDoubleOrNull() ?: 0.0) * info.vkPrice,
                    promoUnlock = PromoUnlock(
                        effectiveReward = info.promoPrincipalProfitTotal.toDoubleOrNull() ?: 0.0,
                        cumulativeReward = info.vkPromotionPrincipal.toDoubleOrNull() ?: 0.0,
                    ),
                )
            } else {
                // On failure the earlier balances stay in place and only the message changes. The
                // transaction fetch below still runs.
                val e = infoResult.exceptionOrNull()
                _state.value = _state.value.copy(
                    loading = false,
                    detailMsg = e?.message ?: L10n.t("common_load_failed"),
                    success = false,
                )
            }

            val txTypes = TX_TYPES_BY_WALLET[walletType].orEmpty()
            if (txTypes.isEmpty()) {
                _state.value = _state.value.copy(transactions = emptyList())
            } else {
                // The server's transaction category for each wallet. VK_PROMO and VK_PRINCIPAL
                // share "FUND", and VK_AVAILABLE passes an empty string. The local filter on
                // txTypes then narrows the result to the wallet.
                val fetchType = when (walletType) {
                    "USDT" -> "USDT"
                    "VK_PROMO", "VK_PRINCIPAL" -> "FUND"
                    "VK_AVAILABLE" -> ""
                    else -> "DEMO"
                }
                val txResult = repo.getTransactions(null, fetchType)
                if (txResult.isSuccess) {
                    // Records are sorted newest first by createTime. If the call fails, the
                    // previous transaction list is left unchanged.
                    val list = txResult.getOrThrow().filter { it.type in txTypes }.sortedByDescending { it.createTime }
                    _state.value = _state.value.copy(transactions = list)
                }
            }
            // Only VK_AVAILABLE loads the full candle set here, using the interval already
            // selected.
            if (walletType == "VK_AVAILABLE") {
                loadKlines(_state.value.selectedInterval)
            }
        }
        // Start auto-refresh of price and klines for the VK wallets
        startAutoRefresh(walletType)
    }

    // Any earlier loops are always cancelled first, so calling load repeatedly does not stack
    // pollers. For non-VK wallets this cancellation is the whole effect. VK_PRINCIPAL and VK_PROMO
    // still run the candle loop, and because their candle list starts empty, its first tick calls
    // loadKlines.
    private fun startAutoRefresh(walletType: String) {
        refreshPriceJob?.cancel()
        refreshKlineJob?.cancel()
        if (walletType != "VK_AVAILABLE" && walletType != "VK_PRINCIPAL" && walletType != "VK_PROMO") return
        refreshPriceJob = viewModelScope.launch {
            while (true) {
                // Only vkPrice is refreshed. Failed calls are ignored, and the loop runs until its
                // job is cancelled.
                delay(1000)
                val result = repo.getInfo()
                if (result.isSuccess) {
                    val info = result.getOrThrow()
                    _state.value = _state.value.copy(vkPrice = info.vkPrice)
                }
            }
        }
        refreshKlineJob = viewModelScope.launch {
            while (true) {
                delay(3000)
                // Fetches the five most recent candles for the current interval as a small update
                // rather than a full reload.
                val result = coinRepository.getKlines("vickoin", _state.value.selectedInterval.value, 5)
                if (result.isSuccess) {
                    val newKlines = result.getOrThrow()
                    if (newKlines.isNotEmpty()) {
                        val existing = _state.value.klines.toMutableList()
                        if (existing.isEmpty()) {
                            loadKlines(_state.value.selectedInterval)
                        } else {
                            // A new candle replaces the existing one with the same openTime, or is
                            // appended if it opens after the last one. Example: if the existing
                            // candles end at 1000 and the new ones open at 1000 and 1100, the
                            // first replaces the last candle and the second is appended. A new
                            // candle that is older than the last one and has no match is dropped.
                            // vkChange is not recomputed here.
                            newKlines.forEach { newKline ->
                                val idx = existing.indexOfLast { it.openTime == newKline.openTime }
                                if (idx >= 0) existing[idx] = newKline
                                else if (newKline.openTime > existing.last().openTime) existing.add(newKline)
                            }
                            _state.value = _state.value.copy(klines = existing)
                        }
                    }
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        refreshPriceJob?.cancel()
        refreshKlineJob?.cancel()
    }

    // Loads 100 candles and replaces the whole list together with vkChange. A failed call leaves
    // both unchanged.
    private fun loadKlines(interval: KlineInterval) {
        viewModelScope.launch {
            val result = coinRepository.getKlines("vickoin", interval.value, 100)
            if (result.isSuccess) {
                val klines = result.getOrThrow()
                // Change over the loaded candles, first open to last close, in percent.
                val first = klines.firstOrNull()?.open ?: 0.0
                // Example: a first open of 2.0 and a last close of 2.5 give (2.5 − 2.0) / 2.0 ×
                // 100 = 25%. An empty list gives a first value of 0.0, so last() is never reached,
                // and the change is 0.
                val change = if (first > 0) (klines.last().close - first) / first * 100 else 0.0
                _state.value = _state.value.copy(klines = klines, vkChange = change)
            }
        }
    }

    fun selectInterval(interval: KlineInterval) {
        // Choosing the interval that is already selected does nothing. Otherwise the new interval
        // is stored first, so the polling loop picks it up, and the candles are reloaded.
        if (interval == _state.value.selectedInterval) return
        _state.value = _state.value.copy(selectedInterval = interval)
        loadKlines(interval)
    }

    fun openAction(action: String) {
        // Deposit is the only action allowed without a security password. Every other action shows
        // a hint instead of opening the dialog.
        if (action != "deposit" && !_state.value.securityPwdSet) {
            _state.value = _state.value.copy(detailMsg = L10n.t("wallet_sec_pwd_needed"), success = false)
            return
        }
        // Opening the dialog clears the previous amount, address, password and error, while
        // closeAction leaves them in place.
        _state.value = _state.value.copy(activeAction = action, amount = "", address = "", securityPwd = "", errorMsg = null)
    }

    fun closeAction() {
        _state.value = _state.value.copy(activeAction = null)
    }

    fun setAmount(v: String) {
        _state.value = _state.value.copy(amount = v)
    }

    fun setAddress(v: String) {
        _state.value = _state.value.copy(address = v)
    }

    fun setSecurityPwd(v: String) {
        _state.value = _state.value.copy(securityPwd = v)
    }

    fun clearDetailMsg() {
        _state.value = _state.value.copy(detailMsg = null)
    }

    // The checks run in this order: the amount must parse as a positive number ("0" or "abc"
    // fails), deposit and withdraw need an address, and every action except deposit needs a
    // password. Each failing check sets errorMsg and stops before any repository call.
    fun submit() {
        val state = _state.value
        val action = state.activeAction ?: return
        val amount = state.amount.toDoubleOrNull()
        if (amount == null || amount <= 0) {
            _state.value = state.copy(errorMsg = L10n.t("wallet_err_valid_qty"), showSheet = false)
            return
        }
        if ((action == "deposit" || action == "withdraw") && state.address.isBlank()) {
            _state.value = state.copy(errorMsg = L10n.t("wallet_err_address"), showSheet = false)
            return
        }
        // 安全密码：仅充值走免密；其余操作必填
        val secPwd = if (action == "deposit") "" else state.securityPwd
        if (action != "deposit" && secPwd.isBlank()) {
            _state.value = state.copy(errorMsg = L10n.t("wallet_sec_pwd_required"), showSheet = false)
            return
        }

        viewModelScope.launch {
            // The submitting state is built from the snapshot taken when submit began, not from
            // the current value.
            _state.value = state.copy(submitting = true, errorMsg = null, showSheet = false, success = false)
            // An unrecognised action key becomes a failed result with a localized message, so it
            // goes through the same failure path as a rejected request.
            val result = when (action) {
                "exchange_to_usdt" -> repo.exchange("to_usdt", amount, secPwd)
                "exchange_to_vk" -> repo.exchange("to_vk", amount, secPwd)
                "withdraw" -> repo.withdraw(amount, state.address, secPwd)
                "transfer_in" -> repo.transferIn(amount, secPwd)
                "transfer_out" -> repo.transferOut(amount, secPwd)
                "deposit" -> repo.deposit(amount, state.address)
                else -> Result.failure(Exception(L10n.t("wallet_err_unknown_op")))
            }
            // On success the dialog closes and a success message is shown.
            result.onSuccess {
                _state.value = _state.value.copy(
                    activeAction = null,
                    submitting = false,
                    errorMsg = null,
                    success = true,
                    detailMsg = L10n.t("wallet_success"),
                )
                // Reloads the same wallet so the new balances and records appear, and restarts its
                // polling.
                load(state.walletType)
            }.onFailure { e ->
                _state.value = _state.value.copy(
                    submitting = false,
                    errorMsg = e.message ?: L10n.t("wallet_err_failed"),
                    showSheet = false,
                )
            }
        }
    }
}
