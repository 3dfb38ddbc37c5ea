package com.dravidex.app.domain.repository

import com.dravidex.app.domain.model.Transaction
import com.dravidex.app.domain.model.WalletType
import kotlinx.coroutines.flow.Flow

/**
 * 交易记录仓库接口
 */
interface TransactionRepository {

    /**
     * 获取用户所有交易记录
     */
    fun getTransactions(userId: Long): Flow<List<Transaction>>

    /**
     * 获取用户指定类型钱包的交易记录
     */
    fun getTransactionsByWalletType(userId: Long, walletType: WalletType): Flow<List<Transaction>>

    /**
     * 添加交易记录
     */
    suspend fun addTransaction(transaction: Transaction)
}
