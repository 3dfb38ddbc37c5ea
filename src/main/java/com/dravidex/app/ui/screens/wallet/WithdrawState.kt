/*
 * Holds the withdrawal form: raw text input, the wallet's balance, minimum and fee, and flags for
 * loading, submitting, errors and success, with defaults until loaded.
 */
package com.dravidex.app.ui.screens.wallet

data class WithdrawState(
    val isLoading: Boolean = false,
    val available: Double = 0.0,
    val usdtWithdrawMin: Double = 100.0,
    val usdtWithdrawFee: Double = 4.5,
    val securityPwdSet: Boolean = false,
    val coin: String = "USDT",
    val network: String = "TRC20",
    val networks: List<String> = listOf("TRC20"),
    val amount: String = "",
    val address: String = "",
    val securityPwd: String = "",
    val isSubmitting: Boolean = false,
    val error: String? = null,
    val successMsg: String? = null,
)
