/*
 * Holds one immutable snapshot of the VK wallet screen: price, balances, chart klines and
 * transactions, plus the open dialog's input text and submit status.
 */
package com.dravidex.app.ui.screens.vk

import com.dravidex.app.data.remote.dto.TransactionDto
import com.dravidex.app.domain.model.Kline

/**
 * Every field has a default, so VkWalletState() is a valid start: price 1.0, zero balances, no
 * dialog and transfer out allowed.
 */
data class VkWalletState(
    val isLoading: Boolean = false,
    val vkPrice: Double = 1.0,
    val usdtBalance: Double = 0.0,
    val vkBalance: Double = 0.0,
    val vkFrozen: Double = 0.0,
    val vkPrincipal: Double = 0.0,
    val vkPrincipalIn: Double = 0.0,
    val vkPrincipalGain: Double = 0.0,
    val vkPromotionPrincipal: Double = 0.0,
    val canTransferOut: Boolean = true,
    val transferOutDailyRemain: Double = 0.0,
    val klines: List<Kline> = emptyList(),
    val transactions: List<TransactionDto> = emptyList(),
    // 弹窗
    val activeDialog: VkDialogType? = null,
    val dialogAmount: String = "",
    val dialogAddress: String = "",
    val dialogMsg: String? = null,
    val isSuccess: Boolean = false,
    val isSubmitting: Boolean = false,
)
