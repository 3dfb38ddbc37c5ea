/*
 * Keeps the user's wallets in the local database in line with the balances the backend reports.
 * Read paths turn DAO entities into domain Wallet objects. getWallet and refreshFromBackend fetch
 * wallet info with the stored token, parse the JSON payload with Gson and write the backend
 * balances into the local rows; getWallet falls back to local data on any failure. recharge sends
 * the deposit to the backend first and changes the local row only after it succeeds, while the
 * other balance changes go straight to the DAO.
 */
package com.dravidex.app.data.repository

import com.dravidex.app.data.local.dao.WalletDao
import com.dravidex.app.data.local.entity.WalletEntity
import com.dravidex.app.data.remote.api.BackendApi
import com.dravidex.app.data.remote.dto.WalletDto
import com.dravidex.app.domain.model.Wallet
import com.dravidex.app.domain.model.WalletType
import com.dravidex.app.domain.repository.WalletRepository
import com.dravidex.app.ui.i18n.L10n
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class WalletRepositoryImpl @Inject constructor(
    private val walletDao: WalletDao,
    private val backendApi: BackendApi,
    private val userRepository: UserRepositoryImpl
) : WalletRepository {

    /**
     * Re-emits on every DAO emission; WalletType.valueOf throws if a stored type string is not an
     * enum name, and frozen, commission and interest are not passed, so Wallet's defaults apply.
     */
    override fun getWallets(userId: Long): Flow<List<Wallet>> = walletDao.getWalletsByUser(userId).map { entities ->
        entities.map { entity ->
            Wallet(
                id = entity.id,
                userId = entity.userId,
                type = WalletType.valueOf(entity.type),
                balance = entity.balance,
                totalRecharged = entity.totalRecharged,
                totalProfitLoss = entity.totalProfitLoss
            )
        }
    }

    override suspend fun getWallet(userId: Long, type: WalletType): Wallet? {
        // 优先从后端获取真实余额
        val token = userRepository.getToken()
        if (token != null) {
            try {
                val response = backendApi.getWalletInfo(token)
                val body = response.body()
                if (response.isSuccessful && body != null && body.isSuccess) {
                    val json = body.data
                    if (json != null) {
                        val dtoType = object : TypeToken<WalletDto>() {}.type
                        val dto = Gson().fromJson<WalletDto>(json, dtoType)
                        if (dto != null) {
                            // DEMO reads the demo fields and every other type reads the main ones;
                            // a string that does not parse as a number becomes 0.0 instead of
                            // aborting.
                            val backendBalance = when (type) {
                                WalletType.DEMO -> dto.demoBalance.toDoubleOrNull() ?: 0.0
                                else -> dto.balance.toDoubleOrNull() ?: 0.0
                            }
                            val backendFrozen = when (type) {
                                WalletType.DEMO -> dto.demoFrozen.toDoubleOrNull() ?: 0.0
                                else -> dto.frozen.toDoubleOrNull() ?: 0.0
                            }
                            // Commission and interest only apply outside the demo wallet, so DEMO
                            // always reports 0.0 for both.
                            val backendCommission = if (type != WalletType.DEMO) dto.commission.toDoubleOrNull() ?: 0.0 else 0.0
                            val backendInterest = if (type != WalletType.DEMO) dto.interest.toDoubleOrNull() ?: 0.0 else 0.0

                            // 同步更新本地DB余额
                            val localEntity = walletDao.getWallet(userId, type.name)
                            if (localEntity != null) {
                                // The DAO is given the difference rather than the new value, so
                                // adding it lands on the backend figure: backend 150.0 and local
                                // 100.0 give a diff of 50.0. With no local row nothing is written.
                                val diff = backendBalance - localEntity.balance
                                walletDao.addBalanceOnly(userId, type.name, diff)
                            }

                            // The balance comes from the backend; totals come from the local row,
                            // or 0.0 and id 0 when that row is missing.
                            return Wallet(
                                id = localEntity?.id ?: 0,
                                userId = userId,
                                type = type,
                                balance = backendBalance,
                                frozen = backendFrozen,
                                totalRecharged = localEntity?.totalRecharged ?: 0.0,
                                totalProfitLoss = localEntity?.totalProfitLoss ?: 0.0,
                                commission = backendCommission,
                                interest = backendInterest
                            )
                        }
                    }
                }
            } catch (_: Exception) { }
        }
        // 回退到本地DB
        val entity = walletDao.getWallet(userId, type.name) ?: return null
        // Reached when there is no token, the request fails or throws, or the payload is null;
        // returns null if no local row exists either.
        return Wallet(
            id = entity.id,
            userId = entity.userId,
            type = WalletType.valueOf(entity.type),
            balance = entity.balance,
            totalRecharged = entity.totalRecharged,
            totalProfitLoss = entity.totalProfitLoss
        )
    }

    override suspend fun createWalletsForUser(userId: Long): Result<Unit> {
        return try {
            // REAL starts at 0.0 and DEMO at 100000.0; if the second insert throws, the REAL row
            // already written stays and a failure is returned.
            walletDao.insertWallet(WalletEntity(userId = userId, type = "REAL", balance = 0.0))
            walletDao.insertWallet(WalletEntity(userId = userId, type = "DEMO", balance = 100000.0))
            Result.success(Unit)
        } catch (e: Exception) { Result.failure(e) }
    }

    override suspend fun recharge(userId: Long, type: WalletType, amount: Double, txHash: String): Result<Unit> {
        // 同步到后端，确保服务端余额也增加
        val token = userRepository.getToken()
        if (token == null) {
            return Result.failure(Exception(L10n.t("repo_not_logged_in")))
        }
        return try {
            // A failed or thrown request returns before the local row is touched, so local and
            // backend balances do not drift apart on error.
            val response = backendApi.deposit(token, amount, "")
            val body = response.body()
            if (!response.isSuccessful || body == null || !body.isSuccess) {
                // The backend's own message is preferred; the localized text is used only when the
                // body is missing or has no message.
                return Result.failure(Exception(body?.msg ?: L10n.t("wallet_recharge_failed")))
            }
            // 后端成功后再更新本地DB
            walletDao.addBalance(userId, type.name, amount)
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun addBalanceOnly(userId: Long, type: WalletType, amount: Double) {
        walletDao.addBalanceOnly(userId, type.name, amount)
    }

    /**
     * True only when the DAO returns a positive count.
     */
    override suspend fun deductBalance(userId: Long, type: WalletType, amount: Double): Boolean =
        walletDao.deductBalance(userId, type.name, amount) > 0

    override suspend fun updateProfitLoss(userId: Long, type: WalletType, profitLoss: Double) {
        walletDao.updateProfitLoss(userId, type.name, profitLoss)
    }

    override suspend fun refreshFromBackend(userId: Long) {
        // Without a token the refresh is skipped silently, and any exception below is swallowed.
        val token = userRepository.getToken() ?: return
        try {
            val response = backendApi.getWalletInfo(token)
            val body = response.body()
            if (!response.isSuccessful || body == null || !body.isSuccess) return
            val type = object : TypeToken<WalletDto>() {}.type
            val dto = Gson().fromJson<WalletDto>(body.data ?: return, type) ?: return
            // 用后端余额直接覆盖本地余额
            val realBalance = dto.balance.toDoubleOrNull() ?: return
            walletDao.updateBalanceFromBackend(userId, "REAL", realBalance)
            val demoBalance = dto.demoBalance.toDoubleOrNull() ?: return
            walletDao.updateBalanceFromBackend(userId, "DEMO", demoBalance)
        } catch (_: Exception) { }
    }
}
