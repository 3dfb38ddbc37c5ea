/*
 * Holds everything the wallet detail screen shows as one immutable value: the header balance, VK
 * price and principal figures, the transaction list, the candles for the price chart, the inputs
 * and results of the action dialog, and the per-wallet balances. WalletDetailViewModel fills it
 * from the wallet info and transaction calls, and each change replaces the whole value through
 * copy.
 */
package com.dravidex.app.ui.screens.wallet

import com.dravidex.app.data.remote.dto.TransactionDto
import com.dravidex.app.domain.model.Kline
import com.dravidex.app.domain.model.KlineInterval

/**
 * The defaults are what the screen shows before the first load finishes. activeAction is null
 * while no action dialog is open, and it holds the action key, such as "withdraw", while one is
 * open. usdtWithdrawMin starts at 100.0, and load falls back to the same 100.0 when the server
 * value does not parse. vkPrice starts at 1.0 rather than 0.0, so a value computed as a balance
 * times this price is the balance itself until the real price arrives.
 */
data class WalletDetailState(
    val walletType: String = "USDT",
    val loading: Boolean = false,
    // header
    val balance: Double = 0.0,
    val currency: String = "USDT",
    val securityPwdSet: Boolean = false,
    val canTransferOut: Boolean = true,
    // VK info
    val vkPrice: Double = 1.0,
    val vkAvailable: Double = 0.0,
    val vkPrincipalIn: Double = 0.0,
    val vkPrincipalLockedAt: Long = 0L,
    val vkPrincipalRedeemableAt: Long = 0L,
    val vkTeamPrincipalTotal: Double = 0.0,
    // USDT info
    val usdtWithdrawMin: Double = 100.0,
    // records 模块
    val transactions: List<TransactionDto> = emptyList(),
    // 行情模块
    val klines: List<Kline> = emptyList(),
    val selectedInterval: KlineInterval = KlineInterval.H1,
    // action 弹窗
    val activeAction: String? = null,
    val amount: String = "",
    val address: String = "",
    val securityPwd: String = "",
    val submitting: Boolean = false,
    val errorMsg: String? = null,
    val dialogSuccess: Boolean = false,
    val detailMsg: String? = null,
    val success: Boolean = false,
    val showSheet: Boolean = false,
    // 各钱包页的余额（来自 wallet info）
    val demoBalance: Double = 0.0,
    val display: String = "USD",
    val usdtBalance: Double = 0.0,
    val usdtAvailable: Double = 0.0,
    val usdtLocked: Double = 0.0,
    val usdtDecimals: Int = 4,
    val vidPromo: Double = 0.0,
    val vidPrincipal: Double = 0.0,
    val vidAvailable: Double = 0.0,
    val vkAvailAvailable: Double = 0.0,
    val vkAvailLocked: Double = 0.0,
    val vkAvailFrozen: Double = 0.0,
    val vkAvailDecimals: Int = 4,
    val totalUsdValue: Double = 0.0,
    val lockReason: String? = null,
    val userFundUsdt: Double = 0.0,
    val promoUnlock: PromoUnlock = PromoUnlock(),
    val vkChange: Double = 0.0,
)

/**
 * Unlock progress of the promotion principal: the reward earned so far against the amount it
 * unlocks.
 */
data class PromoUnlock(
    val effectiveReward: Double = 0.0,
    val cumulativeReward: Double = 0.0,
    val decimals: Int = 4,
    val rewardTokenSymbol: String = "VK",
)
