package com.dravidex.app.ui.screens.wallet

import com.dravidex.app.data.remote.dto.RechargeRecordDto

/**
 * Defaults hold until the first successful load. A failed load leaves them as they were.
 */
data class DepositState(
    val isLoading: Boolean = false,
    val address: String = "",
    val memo: String = "",
    val chain: String = "trc20",
    val coin: String = "USDT",
    val minConfirm: Int = 19,
    val minAmount: Double = 0.0,
    val records: List<RechargeRecordDto> = emptyList(),
    val error: String? = null
) {
    /** "tron:" URI for the deposit address, or empty when there is no address. */
    val trc20Uri: String get() = if (address.isBlank()) "" else "tron:$address"
}
