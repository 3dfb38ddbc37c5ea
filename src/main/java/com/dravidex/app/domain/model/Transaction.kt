/*
 * One amount recorded against a user's wallet of a given type; txHash is optional and timestamp
 * defaults to construction time.
 */
package com.dravidex.app.domain.model

data class Transaction(
    val id: Long = 0,
    val userId: Long,
    val walletType: WalletType,
    val type: TransactionType,
    val amount: Double,
    val txHash: String? = null,
    val description: String,
    val timestamp: Long = System.currentTimeMillis()
)
