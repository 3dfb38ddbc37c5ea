/*
 * Connects the transaction repository interface to a DAO. Reads take each list the DAO streams and
 * turn every entity row into a domain Transaction. Writes turn the domain object into an entity
 * before it is inserted. Wallet type and transaction type are stored as enum name strings and
 * parsed back into enums when read.
 */
package com.dravidex.app.data.repository

import com.dravidex.app.data.local.dao.TransactionDao
import com.dravidex.app.data.local.entity.TransactionEntity
import com.dravidex.app.domain.model.Transaction
import com.dravidex.app.domain.model.TransactionType
import com.dravidex.app.domain.model.WalletType
import com.dravidex.app.domain.repository.TransactionRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class TransactionRepositoryImpl @Inject constructor(
    private val transactionDao: TransactionDao
) : TransactionRepository {

    override fun getTransactions(userId: Long): Flow<List<Transaction>> {
        return transactionDao.getTransactionsByUser(userId).map { list ->
            list.map { it.toDomain() }
        }
    }

    /**
     * Filters by the enum's name string, which matches how toEntity stores walletType.
     */
    override fun getTransactionsByWalletType(userId: Long, walletType: WalletType): Flow<List<Transaction>> {
        return transactionDao.getTransactionsByWalletType(userId, walletType.name).map { list ->
            list.map { it.toDomain() }
        }
    }

    override suspend fun addTransaction(transaction: Transaction) {
        transactionDao.insertTransaction(transaction.toEntity())
    }

    /**
     * Wallet type is parsed with safeValueOf, but type uses valueOf, which throws
     * IllegalArgumentException when the stored string matches no TransactionType constant.
     */
    private fun TransactionEntity.toDomain(): Transaction {
        return Transaction(
            id = this.id,
            userId = this.userId,
            walletType = WalletType.safeValueOf(this.walletType),
            type = TransactionType.valueOf(this.type),
            amount = this.amount,
            txHash = this.txHash,
            description = this.description,
            timestamp = this.timestamp
        )
    }

    /**
     * Enums are stored by name, so renaming a constant stops rows that were already saved with the
     * old name from parsing.
     */
    private fun Transaction.toEntity(): TransactionEntity {
        return TransactionEntity(
            id = this.id,
            userId = this.userId,
            walletType = this.walletType.name,
            type = this.type.name,
            amount = this.amount,
            txHash = this.txHash,
            description = this.description,
            timestamp = this.timestamp
        )
    }
}
