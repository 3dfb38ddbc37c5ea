package com.dravidex.app.ui.screens.wallet

// 钱包类型常量
const val WT_USDT = "USDT"
const val WT_VK_AVAILABLE = "VK_AVAILABLE"   // VK 可用钱包
/**
 * Shares the transfer and interest types with VK_AVAILABLE, but gets no exchange types.
 */
const val WT_VK_PRINCIPAL = "VK_PRINCIPAL"   // VK 账户钱包（本金）
/**
 * Its pool below is empty, so no record type is allowed.
 */
const val WT_VK_PROMO = "VK_PROMO"           // 推广钱包
const val WT_DEMO = "DEMO"

// 每个钱包类型允许显示的流水类型池
val TX_TYPES_BY_WALLET: Map<String, Set<String>> = mapOf(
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
