/*
 * Stores one wallet row per user and type. Balances mostly change through relative SQL updates, so
 * the arithmetic runs inside the database rather than as a Kotlin read-then-write.
 */
package com.dravidex.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dravidex.app.data.local.entity.WalletEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WalletDao {

    @Query("SELECT * FROM wallets WHERE userId = :userId")
    fun getWalletsByUser(userId: Long): Flow<List<WalletEntity>>

    @Query("SELECT * FROM wallets WHERE userId = :userId AND type = :type LIMIT 1")
    suspend fun getWallet(userId: Long, type: String): WalletEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertWallet(wallet: WalletEntity): Long

    @Update
    suspend fun updateWallet(wallet: WalletEntity)

    /**
     * Adds the same amount to balance and totalProfitLoss. For example, amount -20 on balance 100
     * and total 5 gives 80 and -15.
     */
    @Query("UPDATE wallets SET balance = balance + :amount, totalProfitLoss = totalProfitLoss + :amount WHERE userId = :userId AND type = :type")
    suspend fun addBalance(userId: Long, type: String, amount: Double)

    /**
     * Like addBalance, but totalProfitLoss is untouched. None of these updates creates a missing
     * wallet; with no matching row they change nothing.
     */
    @Query("UPDATE wallets SET balance = balance + :amount WHERE userId = :userId AND type = :type")
    suspend fun addBalanceOnly(userId: Long, type: String, amount: Double)

    // Only deducts when the balance covers the amount; returns the number of updated rows
    @Query("UPDATE wallets SET balance = balance - :amount WHERE userId = :userId AND type = :type AND balance >= :amount")
    suspend fun deductBalance(userId: Long, type: String, amount: Double): Int

    /**
     * Sets an absolute balance, replacing any relative changes made since, and leaves
     * totalProfitLoss as it is.
     */
    @Query("UPDATE wallets SET balance = :balance WHERE userId = :userId AND type = :type")
    suspend fun updateBalanceFromBackend(userId: Long, type: String, balance: Double)

    /**
     * Changes only totalProfitLoss, while the balance stays the same.
     */
    @Query("UPDATE wallets SET totalProfitLoss = totalProfitLoss + :profitLoss WHERE userId = :userId AND type = :type")
    suspend fun updateProfitLoss(userId: Long, type: String, profitLoss: Double)
}
