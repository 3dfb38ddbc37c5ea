/*
 * Defines the Room row for one wallet of a given type owned by a user, with running totals.
 */
package com.dravidex.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The balance and both totals start at zero for a new wallet.
 */
@Entity(tableName = "wallets")
data class WalletEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: Long,
    val type: String,
    val balance: Double = 0.0,
    val totalRecharged: Double = 0.0,
    val totalProfitLoss: Double = 0.0
)
