/*
 * Declares suspend wallet operations over the remote DTOs, from balance and transaction queries to
 * money movements, security-password setup and daily sign-in; every call returns a Kotlin Result,
 * so callers read success or failure from the value.
 */
package com.dravidex.app.domain.repository

import com.dravidex.app.data.remote.dto.RechargeAddressDto
import com.dravidex.app.data.remote.dto.SignCalendarDto
import com.dravidex.app.data.remote.dto.SignInDto
import com.dravidex.app.data.remote.dto.TransactionDto
import com.dravidex.app.data.remote.dto.WalletDto

interface VkWalletRepository {
    suspend fun getInfo(): Result<WalletDto>
    /**
     * securityPwd defaults to an empty string so callers may omit it, as in withdraw and both
     * transfers.
     */
    suspend fun exchange(direction: String, amount: Double, securityPwd: String = ""): Result<Unit>
    suspend fun getTransactions(type: String? = null, walletType: String = ""): Result<List<TransactionDto>>
    suspend fun deposit(amount: Double, address: String): Result<Unit>
    suspend fun withdraw(amount: Double, address: String, securityPwd: String = ""): Result<Unit>
    suspend fun transferIn(amount: Double, securityPwd: String = ""): Result<Unit>
    suspend fun transferOut(amount: Double, securityPwd: String = ""): Result<Unit>
    /**
     * confirm and oldSecurityPwd default to null, so callers may omit them.
     */
    suspend fun setSecurityPwd(
        loginPassword: String,
        securityPwd: String,
        confirm: String? = null,
        oldSecurityPwd: String? = null
    ): Result<Unit>
    suspend fun signIn(): Result<SignInDto>
    suspend fun getSignCalendar(year: Int, month: Int): Result<SignCalendarDto>
    suspend fun getRechargeAddress(): Result<RechargeAddressDto>
}
