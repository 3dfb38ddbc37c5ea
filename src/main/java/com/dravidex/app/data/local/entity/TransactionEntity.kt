/*
 * Defines the Room row for one wallet transaction record, tied to a user and a wallet type.
 */
package com.dravidex.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The timestamp defaults to when the object is built; txHash may stay null.
 */
@Entity(tableName = "transactions")
data class TransactionEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: Long,
    val walletType: String,
    val type: String,
    val amount: Double,
    val txHash: String? = null,
    val description: String,
    val timestamp: Long = System.currentTimeMillis()
)
