package com.dravidex.app.ui.screens.wallet

import com.dravidex.app.data.remote.dto.TransactionDto
import com.dravidex.app.domain.model.Kline
import com.dravidex.app.domain.model.KlineInterval

/**
 * Immutable screen state, changed by copying. Defaults describe an empty USDT wallet, matching
 * WT_USDT; vkPrice defaults to 1.0 and usdtWithdrawMin to 100.0. Amount, address and securityPwd
 * hold raw input text, empty until entered.
 */
data class WalletDetailState(
    val walletType: String = "USDT",
    val isLoading: Boolean = false,
    // header
    val balance: Double = 0.0,
    val balanceUnit: String = "USDT",
    val securityPwdSet: Boolean = false,
    val canTransferOut: Boolean = true,
    // VK info
    val vkPrice: Double = 1.0,
    val vkWalletBalance: Double = 0.0,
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
    val isSubmitting: Boolean = false,
    val dialogMsg: String? = null,
    val dialogSuccess: Boolean = false,
    val detailMsg: String? = null,
    val detailSuccess: Boolean = false,
)
