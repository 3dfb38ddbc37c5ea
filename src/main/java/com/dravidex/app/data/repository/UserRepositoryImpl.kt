/*
 * Handles account sign-up, login, optional two-step login, logout and the Ga settings by calling
 * BackendApi and keeping the session in a preferences DataStore: the auth token and the current
 * user id. Each successful login path writes both keys first, then makes sure a local UserEntity
 * and a REAL/DEMO wallet pair exist through the Room DAOs. getCurrentUser and getUserById read
 * only that local cache, so they find a user only after some login path has inserted the row. The
 * remote methods that need a session read the stored token through getToken, and logout clears it.
 * Remote failures come back as Result.failure, mostly carrying the server's msg or a localized
 * fallback.
 */
package com.dravidex.app.data.repository

import android.content.Context

import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

import com.dravidex.app.data.local.dao.UserDao
import com.dravidex.app.data.local.dao.WalletDao
import com.dravidex.app.data.local.entity.UserEntity
import com.dravidex.app.data.local.entity.WalletEntity
import com.dravidex.app.data.remote.api.BackendApi
import com.dravidex.app.data.remote.dto.GaSetupDto
import com.dravidex.app.data.remote.dto.GaStatusDto
import com.dravidex.app.data.remote.dto.GaVerifyDto
import com.dravidex.app.data.remote.dto.LoginDto
import com.dravidex.app.data.remote.dto.ReferralDto
import com.dravidex.app.domain.model.User
import com.dravidex.app.domain.repository.GaSetupInfo
import com.dravidex.app.domain.repository.LoginResult
import com.dravidex.app.domain.repository.UserRepository
import com.dravidex.app.ui.i18n.L10n
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

@Singleton
class UserRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val userDao: UserDao,
    private val walletDao: WalletDao,
    private val backendApi: BackendApi
) : UserRepository {

    /**
     * Both keys are internal, so other code in the module can read or edit the same session
     * entries; logout removes exactly these two.
     */
    internal val currentUserIdKey = longPreferencesKey("current_user_id")
    internal val tokenKey = stringPreferencesKey("auth_token")

    /**
     * Takes one snapshot of the DataStore with first() instead of observing it; returns null when
     * no login has stored a token or after logout removed it.
     */
    suspend fun getToken(): String? {
        return context.dataStore.data.first()[tokenKey]
    }

    /**
     * The third argument sent to the backend is null, so nickname affects only the locally cached
     * display name and the returned User.
     */
    override suspend fun register(username: String, password: String, nickname: String, referralCode: String): Result<User> {
        return try {
            val response = backendApi.register(username, password, null, referralCode)
            // Fails when the HTTP call failed or the envelope's isSuccess is not exactly true; a
            // missing body counts as failure, and its msg wins over the localized fallback.
            if (!response.isSuccessful || response.body()?.isSuccess != true) {
                return Result.failure(Exception(response.body()?.msg ?: L10n.t("repo_register_failed")))
            }
            val gson = Gson()
            val type = object : TypeToken<LoginDto>() {}.type
            // The envelope's data is parsed again with Gson into LoginDto; a null data field
            // yields null and the server-error result below.
            val loginData: LoginDto? = response.body()?.data?.let { gson.fromJson<LoginDto>(it, type) }
            if (loginData == null) {
                return Result.failure(Exception(L10n.t("repo_register_server_err")))
            }
            // 存储 token + currentUserId
            context.dataStore.edit { prefs ->
                prefs[tokenKey] = loginData.token
                // The session is saved before any local caching, so a later DAO failure still
                // leaves the user logged in.
                prefs[currentUserIdKey] = loginData.userId
            }
            val myReferralCode = loginData.referralCode
            val userId = loginData.userId
            val name = loginData.username
            // A blank nickname falls back to the server's username; for example, nickname "  "
            // with server username "alice" caches the display name "alice".
            val displayName = if (nickname.isNotBlank()) nickname else loginData.username
            // The lookup uses the username that was typed, but the row stores the server's
            // username; if a row already exists for that name, it is kept unchanged.
            if (userDao.getUserByUsername(username) == null) {
                userDao.insertUser(
                    UserEntity(id = userId, username = name, password = "", nickname = displayName,
                        referralCode = myReferralCode)
                )
            }
            // 新用户首次创建钱包：真实 0；测试盘 100000（本地缓存）
            try {
                // Any exception from either wallet insert is swallowed, so wallet caching never
                // turns a successful registration into a failure.
                walletDao.insertWallet(WalletEntity(userId = userId, type = "REAL", balance = 0.0))
                walletDao.insertWallet(WalletEntity(userId = userId, type = "DEMO", balance = 100000.0))
            } catch (_: Exception) {}
            // referredBy is the code that was passed in, not a value from the server.
            Result.success(User(id = userId, username = name, nickname = displayName,
                referralCode = myReferralCode, referredBy = referralCode))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Returns TwoFactorRequired instead of Success when the server asks for a second factor; the
     * caller then has to call loginWithGa with the same credentials and the code.
     */
    override suspend fun login(username: String, password: String): Result<LoginResult> {
        return try {
            val response = backendApi.login(username, password)
            if (!response.isSuccessful || response.body()?.isSuccess != true) {
                return Result.failure(Exception(response.body()?.msg ?: L10n.t("repo_login_failed")))
            }
            val gson = Gson()
            val type = object : TypeToken<LoginDto>() {}.type
            val loginData: LoginDto? = response.body()?.data?.let { gson.fromJson<LoginDto>(it, type) }
            if (loginData == null) {
                return Result.failure(Exception(L10n.t("repo_login_server_err")))
            }
            // 开启二次验证：返回 TwoFactorRequired
            if (loginData.gaRequired == true) {
                // Returns before the DataStore edit, so no token or user id is stored until
                // loginWithGa succeeds.
                return Result.success(LoginResult.TwoFactorRequired(loginData.username))
            }
            context.dataStore.edit { prefs ->
                prefs[tokenKey] = loginData.token
                prefs[currentUserIdKey] = loginData.userId
            }
            if (userDao.getUserByUsername(username) == null) {
                userDao.insertUser(UserEntity(loginData.userId, loginData.username, "", loginData.username, loginData.referralCode))
            }
            // 确保真实/测试钱包存在（已存在则跳过）
            try {
                // Only the REAL wallet is checked; if it exists, both inserts are skipped, even
                // when no DEMO wallet exists.
                if (walletDao.getWallet(loginData.userId, "REAL") == null) {
                    walletDao.insertWallet(WalletEntity(userId = loginData.userId, type = "REAL", balance = 0.0))
                    walletDao.insertWallet(WalletEntity(userId = loginData.userId, type = "DEMO", balance = 100000.0))
                }
            } catch (_: Exception) {}
            // Nickname is set to the username here, because the login response carries no separate
            // nickname.
            Result.success(LoginResult.Success(User(loginData.userId, loginData.username, loginData.username, loginData.referralCode)))
        } catch (e: Exception) { Result.failure(e) }
    }

    override suspend fun loginWithGa(username: String, password: String, code: String): Result<User> {
        return try {
            val response = backendApi.gaLogin(username, password, code)
            if (!response.isSuccessful || response.body()?.isSuccess != true) {
                return Result.failure(Exception(response.body()?.msg ?: L10n.t("repo_2fa_fail")))
            }
            val type = object : TypeToken<LoginDto>() {}.type
            val loginData: LoginDto? = response.body()?.data?.let { Gson().fromJson<LoginDto>(it, type) }
            // An empty token is treated like missing data, so a success envelope without a token
            // still fails.
            if (loginData == null || loginData.token.isEmpty()) {
                return Result.failure(Exception(response.body()?.msg ?: L10n.t("repo_2fa_fail")))
            }
            context.dataStore.edit { prefs ->
                prefs[tokenKey] = loginData.token
                prefs[currentUserIdKey] = loginData.userId
            }
            // Here the user insert is also inside the swallowed try, unlike login, so a DAO error
            // in either step still returns success.
            try {
                if (userDao.getUserByUsername(username) == null) {
                    userDao.insertUser(UserEntity(loginData.userId, loginData.username, "", loginData.username, loginData.referralCode))
                }
                if (walletDao.getWallet(loginData.userId, "REAL") == null) {
                    walletDao.insertWallet(WalletEntity(userId = loginData.userId, type = "REAL", balance = 0.0))
                    walletDao.insertWallet(WalletEntity(userId = loginData.userId, type = "DEMO", balance = 100000.0))
                }
            } catch (_: Exception) {}
            Result.success(User(loginData.userId, loginData.username, loginData.username, loginData.referralCode))
        } catch (e: Exception) { Result.failure(e) }
    }

    override suspend fun getCurrentUser(): User? {
        // Null when no session id is stored or when the local users table has no row for that id.
        val userId = context.dataStore.data.first()[currentUserIdKey] ?: return null
        val entity = userDao.getUserById(userId) ?: return null
        return User(entity.id, entity.username, entity.nickname, entity.referralCode, entity.referredBy, entity.createdAt)
    }

    override suspend fun logout() {
        // The remote logout is attempted first, and its failure is ignored so the local session is
        // always cleared.
        try { backendApi.logout() } catch (_: Exception) { /* 即使接口失败也清除本地 */ }
        context.dataStore.edit { prefs ->
            prefs.remove(currentUserIdKey)
            prefs.remove(tokenKey)
        }
    }

    /**
     * The flow emits exactly one list: an empty one when no token is stored, when the call fails
     * or reports failure, or when parsing throws.
     */
    override fun getReferredUsers(referralCode: String): Flow<List<User>> = flow {
        val token = getToken()
        if (token.isNullOrBlank()) { emit(emptyList()); return@flow }
        try {
            val response = backendApi.getReferrals(token)
            if (response.isSuccessful && response.body()?.isSuccess == true) {
                val gson = Gson()
                val type = object : TypeToken<List<ReferralDto>>() {}.type
                // The !! is reached only after isSuccess == true, which already required a
                // non-null body; null data becomes an empty list.
                val list: List<ReferralDto> = response.body()!!.data?.let { gson.fromJson(it, type) } ?: emptyList()
                emit(list.map {
                    // createTime is scaled by 1000 (seconds to milliseconds); 1700000000 becomes
                    // 1700000000000. vkPrincipal "12.5" parses to 12.5, while an empty or
                    // non-numeric string becomes 0.0. signedToday is true only for 1.
                    User(
                        id = it.id.toLong(),
                        username = it.username,
                        nickname = it.nickname.ifBlank { it.username },
                        referralCode = it.referralCode,
                        createdAt = it.createTime * 1000L,
                        vkPrincipal = it.vkPrincipal.toDoubleOrNull() ?: 0.0,
                        signedToday = it.signedToday == 1
                    )
                })
            } else {
                emit(emptyList())
            }
        } catch (e: Exception) {
            emit(emptyList())
        }
    }

    /**
     * Reads only the local Room cache and never calls the backend.
     */
    override suspend fun getUserById(userId: Long): User? {
        val entity = userDao.getUserById(userId) ?: return null
        return User(entity.id, entity.username, entity.nickname, entity.referralCode, entity.referredBy, entity.createdAt)
    }

    override suspend fun getGaStatus(): Result<Boolean> {
        // Only a null token fails before the request; a blank stored token is still sent.
        val token = getToken() ?: return Result.failure(Exception(L10n.t("repo_not_logged_in")))
        return try {
            val resp = backendApi.gaStatus(token)
            if (resp.isSuccessful && resp.body()?.isSuccess == true) {
                val type = object : TypeToken<GaStatusDto>() {}.type
                val data: GaStatusDto? = resp.body()?.data?.let { Gson().fromJson<GaStatusDto>(it, type) }
                // Success carries true only when gaEnabled equals 1; missing data or any other
                // value gives false.
                Result.success(data?.gaEnabled == 1)
            } else Result.failure(Exception(resp.body()?.msg ?: L10n.t("ga_err_status")))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun setupGa(): Result<GaSetupInfo> {
        val token = getToken() ?: return Result.failure(Exception(L10n.t("repo_not_logged_in")))
        return try {
            val resp = backendApi.gaSetup(token)
            if (resp.isSuccessful && resp.body()?.isSuccess == true) {
                val type = object : TypeToken<GaSetupDto>() {}.type
                val data: GaSetupDto? = resp.body()?.data?.let { Gson().fromJson<GaSetupDto>(it, type) }
                // The four setup fields are copied over unchanged; a success envelope without data
                // becomes a failure.
                if (data != null) Result.success(GaSetupInfo(data.secret, data.otpauth, data.account, data.issuer))
                else Result.failure(Exception(L10n.t("repo_server_data_err")))
            } else Result.failure(Exception(resp.body()?.msg ?: L10n.t("ga_err_keygen")))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun verifyGa(code: String): Result<List<String>> {
        val token = getToken() ?: return Result.failure(Exception(L10n.t("repo_not_logged_in")))
        return try {
            val resp = backendApi.gaVerify(token, code)
            if (resp.isSuccessful && resp.body()?.isSuccess == true) {
                val type = object : TypeToken<GaVerifyDto>() {}.type
                val data: GaVerifyDto? = resp.body()?.data?.let { Gson().fromJson<GaVerifyDto>(it, type) }
                // A success response without data or without recoveryCodes still succeeds, with an
                // empty list.
                Result.success(data?.recoveryCodes ?: emptyList())
            } else Result.failure(Exception(resp.body()?.msg ?: L10n.t("repo_verify_fail")))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    override suspend fun disableGa(code: String): Result<Unit> {
        val token = getToken() ?: return Result.failure(Exception(L10n.t("repo_not_logged_in")))
        return try {
            val resp = backendApi.gaDisable(token, code)
            // Needs a valid current code; on success the result carries no data.
            if (resp.isSuccessful && resp.body()?.isSuccess == true) Result.success(Unit)
            else Result.failure(Exception(resp.body()?.msg ?: L10n.t("ga_err_disable")))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
