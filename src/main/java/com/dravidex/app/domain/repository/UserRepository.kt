package com.dravidex.app.domain.repository

import com.dravidex.app.domain.model.User
import kotlinx.coroutines.flow.Flow

/**
 * With GA enabled, login succeeds without a user; the caller must call loginWithGa with the same
 * username and password plus the code. An empty referralCode registers without a referrer.
 * verifyGa returns the backup codes that setupGa's secret is paired with.
 */
interface UserRepository {

    /**
     * 用户注册
     * @param referralCode 推荐人的 Referral Code（可为空）
     */
    suspend fun register(
        username: String,
        password: String,
        nickname: String,
        referralCode: String = ""
    ): Result<User>

    /**
     * 用户登录
     * 当 GA 已启用时返回 TwoFactorRequired，需要调用 loginWithGa 完成登录
     */
    suspend fun login(username: String, password: String): Result<LoginResult>

    /**
     * GA 两步验证登录
     */
    suspend fun loginWithGa(username: String, password: String, code: String): Result<User>

    /**
     * 获取当前登录用户
     */
    suspend fun getCurrentUser(): User?

    /**
     * 根据ID获取用户
     */
    suspend fun getUserById(userId: Long): User?

    /**
     * 登出
     */
    suspend fun logout()

    /**
     * 获取指定推荐码下的下级用户列表
     */
    fun getReferredUsers(referralCode: String): Flow<List<User>>

    /**
     * 查询当前用户 GA 状态
     */
    suspend fun getGaStatus(): Result<Boolean>

    /**
     * 启用 GA：生成密钥
     */
    suspend fun setupGa(): Result<GaSetupInfo>

    /**
     * 启用 GA：验证一次性代码并返回备份代码
     */
    suspend fun verifyGa(code: String): Result<List<String>>

    /**
     * 关闭 GA：验证一次性代码
     */
    suspend fun disableGa(code: String): Result<Unit>

}
