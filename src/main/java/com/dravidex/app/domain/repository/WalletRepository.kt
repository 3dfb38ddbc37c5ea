package com.dravidex.app.domain.repository

import com.dravidex.app.domain.model.Wallet
import com.dravidex.app.domain.model.WalletType
import kotlinx.coroutines.flow.Flow

/**
 * Failure signalling differs by method. deductBalance returns false, recharge and
 * createWalletsForUser return a Result, and the credit and profit/loss updates return nothing.
 */
interface WalletRepository {
    /**
     * Returns a stream of all the user's wallets. Use getWallet for a one-shot lookup.
     */
    fun getWallets(userId: Long): Flow<List<Wallet>>

    /**
     * Returns null when the user has no wallet of this type.
     */
    suspend fun getWallet(userId: Long, type: WalletType): Wallet?

    /**
     * Debit [amount] from [type] wallet.
     * @return whether the balance was deducted.
     */
    suspend fun deductBalance(userId: Long, type: WalletType, amount: Double): Boolean

    /** Credit [amount] to [type] wallet for the deposit identified by [txHash]. */
    suspend fun recharge(userId: Long, type: WalletType, amount: Double, txHash: String): Result<Unit>

    /** Create the wallets for the given user. */
    suspend fun createWalletsForUser(userId: Long): Result<Unit>

    /** Credit [amount] to the [type] wallet. */
    suspend fun addBalanceOnly(userId: Long, type: WalletType, amount: Double)

    /** Add [profitLoss] to the [type] wallet's profit/loss. */
    suspend fun updateProfitLoss(userId: Long, type: WalletType, profitLoss: Double)

    /** Pull wallet balances from the backend. */
    suspend fun refreshFromBackend(userId: Long)
}
