/*
 * Immutable snapshot of one user's wallet of a given type and its money totals.
 */
package com.dravidex.app.domain.model

data class Wallet(
    val id: Long = 0,
    val userId: Long,
    val type: WalletType,
    val balance: Double = 0.0,           // 总余额
    val frozen: Double = 0.0,            // 冻结金额
    val totalRecharged: Double = 0.0,    // 总充值
    val totalProfitLoss: Double = 0.0,   // 总盈亏
    val commission: Double = 0.0,        // 佣金
    val interest: Double = 0.0           // 利息
) {
    /**
     * Recomputed on each read: balance 100.0 with frozen 30.0 gives 70.0.
     */
    val available: Double get() = balance - frozen  // 可用余额
}
