package com.dravidex.app.ui.screens.wallet

// ── UI State ────────────────────────────────────────────────────────────────

data class WalletState(
    val isLoading: Boolean = false,
    val usdtAvailable: Double = 0.0,
    val usdtBalance: Double = 0.0,
    val vkAvailable: Double = 0.0,
    val vkPrincipal: Double = 0.0,
    val vkPromotionPrincipal: Double = 0.0,
    val vkTeamPrincipalTotal: Double = 0.0,
    val demoBalance: Double = 0.0,
    val vkPrice: Double = 1.0,
    val canTransferOut: Boolean = true,
    val vkPrincipalProfitToday: Double = 0.0,
    val vkPrincipalProfitTotal: Double = 0.0,
    val promoProfitToday: Double = 0.0,
    val promoProfitTotal: Double = 0.0,
    val vkPrincipalLockedAt: Long = 0L,
    val vkPrincipalRedeemableAt: Long = 0L,
    val accountAssetUsdt: Double = 0.0,
    val securityPwdSet: Boolean = false,
    val error: String? = null,
)
