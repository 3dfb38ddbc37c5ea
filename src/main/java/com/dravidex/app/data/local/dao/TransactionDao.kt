/*
 * Stores transactions and reads a user's history newest first, either for all wallets or for one
 * wallet type. Reads are Flows that re-emit after each insert.
 */
package com.dravidex.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.dravidex.app.data.local.entity.TransactionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {

    @Query("SELECT * FROM transactions WHERE userId = :userId ORDER BY timestamp DESC")
    fun getTransactionsByUser(userId: Long): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions WHERE userId = :userId AND walletType = :walletType ORDER BY timestamp DESC")
    fun getTransactionsByWalletType(userId: Long, walletType: String): Flow<List<TransactionEntity>>

    /**
     * REPLACE overwrites a transaction with the same key. The method returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTransaction(transaction: TransactionEntity): Long
}
