/*
 * Wraps the backend wallet, deposit, transaction and sign-in endpoints so that the domain layer
 * gets Kotlin Result values. Each public method reads the auth token from the user repository,
 * calls one BackendApi endpoint, and counts the call as successful only when the HTTP response
 * succeeded and the body reports isSuccess. Methods that return a payload convert the body's data
 * field with Gson into the expected DTO. Action methods go through postSimple and ignore any
 * payload. A failure carries the server's msg when there is one, and otherwise a localized
 * fallback from L10n. Exceptions are caught and returned as failures rather than thrown.
 */
package com.dravidex.app.data.repository

import com.dravidex.app.data.remote.api.BackendApi
import com.dravidex.app.data.remote.dto.ApiResponse
import com.dravidex.app.data.remote.dto.RechargeAddressDto
import com.dravidex.app.data.remote.dto.SignCalendarDto
import com.dravidex.app.data.remote.dto.SignInDto
import com.dravidex.app.data.remote.dto.TransactionDto
import com.dravidex.app.data.remote.dto.WalletDto
import com.dravidex.app.domain.repository.VkWalletRepository
import com.dravidex.app.ui.i18n.L10n
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import retrofit2.Response
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class VkWalletRepositoryImpl @Inject constructor(
    private val backendApi: BackendApi,
    private val userRepository: UserRepositoryImpl
) : VkWalletRepository {

    /**
     * When no token is stored, the request is still made, with an empty string in its place.
     */
    private suspend fun token(): String = userRepository.getToken() ?: ""

    override suspend fun getInfo(): Result<WalletDto> {
        return try {
            val resp = backendApi.getWalletInfo(token())
            // Both checks are needed because a successful HTTP response can still carry isSuccess
            // false. A null body makes the safe call yield null, which == true treats as failure.
            if (resp.isSuccessful && resp.body()?.isSuccess == true) {
                val data = resp.body()?.data?.let {
                    Gson().fromJson<WalletDto>(it, object : TypeToken<WalletDto>() {}.type)
                }
                // A successful response with missing data still becomes a failure, so callers
                // never receive a null WalletDto.
                if (data != null) Result.success(data) else Result.failure(Exception(L10n.t("repo_server_data_err")))
            } else {
                // Retrofit returns a null body() for non-2xx responses, so an HTTP error always
                // falls back to the localized message. Only a 2xx response with isSuccess false
                // can supply the server's msg.
                Result.failure(Exception(resp.body()?.msg ?: L10n.t("vk_wallet_load_err")))
            }
        } catch (e: Exception) {
            // This also turns network errors and Gson parse errors into failures instead of
            // letting them reach the caller.
            Result.failure(e)
        }
    }

    override suspend fun getRechargeAddress(): Result<RechargeAddressDto> {
        return try {
            val resp = backendApi.getRechargeAddress(token())
            if (resp.isSuccessful && resp.body()?.isSuccess == true) {
                val data = resp.body()?.data?.let {
                    Gson().fromJson<RechargeAddressDto>(it, object : TypeToken<RechargeAddressDto>() {}.type)
                }
                if (data != null) Result.success(data) else Result.failure(Exception(L10n.t("repo_server_data_err")))
            } else {
                Result.failure(Exception(resp.body()?.msg ?: L10n.t("deposit_err_load")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Each action passes a lambda so that both token() and the API call run inside postSimple's
     * try block. An exception from either one becomes a failure.
     */
    override suspend fun exchange(direction: String, amount: Double, securityPwd: String): Result<Unit> =
        postSimple { backendApi.exchange(token(), direction, amount, securityPwd) }

    override suspend fun transferIn(amount: Double, securityPwd: String): Result<Unit> =
        postSimple { backendApi.transferIn(token(), amount, securityPwd) }

    override suspend fun transferOut(amount: Double, securityPwd: String): Result<Unit> =
        postSimple { backendApi.transferOut(token(), amount, securityPwd) }

    override suspend fun deposit(amount: Double, address: String): Result<Unit> =
        postSimple { backendApi.deposit(token(), amount, address) }

    override suspend fun withdraw(amount: Double, address: String, securityPwd: String): Result<Unit> =
        postSimple { backendApi.withdraw(token(), amount, address, securityPwd) }

    override suspend fun setSecurityPwd(
        loginPassword: String, securityPwd: String, confirm: String?, oldSecurityPwd: String?
    ): Result<Unit> = try {
        // The nullable confirm and oldSecurityPwd are forwarded unchanged, so the same call can
        // serve both a first setup and a change.
        val resp = backendApi.setSecurityPwd(
            token(), loginPassword, securityPwd, confirm, oldSecurityPwd
        )
        if (resp.isSuccessful && resp.body()?.isSuccess == true) Result.success(Unit)
        else Result.failure(Exception(resp.body()?.msg ?: L10n.t("secpwd_err_setup")))
    } catch (e: Exception) { Result.failure(e) }

    override suspend fun getTransactions(type: String?, walletType: String): Result<List<TransactionDto>> {
        return try {
            val resp = backendApi.getTransactions(token(), type, walletType)
            if (resp.isSuccessful && resp.body()?.isSuccess == true) {
                val list = resp.body()?.data?.let {
                    // Unlike the single-object getters, missing data maps to an empty list. A
                    // successful response with no records is a success, not an error.
                    Gson().fromJson<List<TransactionDto>>(it, object : TypeToken<List<TransactionDto>>() {}.type)
                } ?: emptyList()
                Result.success(list)
            } else {
                Result.failure(Exception(resp.body()?.msg ?: L10n.t("vk_flow_load_err")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun signIn(): Result<SignInDto> {
        return try {
            val resp = backendApi.signIn(token())
            if (resp.isSuccessful && resp.body()?.isSuccess == true) {
                val data = resp.body()?.data?.let {
                    Gson().fromJson<SignInDto>(it, object : TypeToken<SignInDto>() {}.type)
                }
                if (data != null) Result.success(data) else Result.failure(Exception(L10n.t("repo_server_data_err")))
            } else {
                Result.failure(Exception(resp.body()?.msg ?: L10n.t("signin_err_failed")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun getSignCalendar(year: Int, month: Int): Result<SignCalendarDto> {
        return try {
            // Year and month are forwarded to the backend without any range check here.
            val resp = backendApi.signCalendar(token(), year, month)
            if (resp.isSuccessful && resp.body()?.isSuccess == true) {
                val data = resp.body()?.data?.let {
                    Gson().fromJson<SignCalendarDto>(it, object : TypeToken<SignCalendarDto>() {}.type)
                }
                if (data != null) Result.success(data) else Result.failure(Exception(L10n.t("repo_server_data_err")))
            } else {
                Result.failure(Exception(resp.body()?.msg ?: L10n.t("signin_calendar_err")))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Holds the shared success test for the action calls. Whatever TransactionDto the body carries
     * is dropped, and wallet_err_failed is the fallback message for every action routed through
     * here.
     */
    private suspend fun postSimple(
        call: suspend () -> Response<ApiResponse<TransactionDto>>
    ): Result<Unit> = try {
        val resp = call()
        if (resp.isSuccessful && resp.body()?.isSuccess == true) Result.success(Unit)
        else Result.failure(Exception(resp.body()?.msg ?: L10n.t("wallet_err_failed")))
    } catch (e: Exception) { Result.failure(e) }
}
