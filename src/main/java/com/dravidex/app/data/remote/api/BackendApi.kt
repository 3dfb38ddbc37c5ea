/*
 * Declares the backend's HTTP endpoints for Retrofit as suspend functions, grouped by auth, market
 * data, user, wallet, positions, version, notices, sign-in, authenticator and settlement. Each
 * returns a retrofit2 Response around an ApiResponse envelope, so a non-2xx status comes back as a
 * value the caller must check rather than as a thrown error. Network failures still throw.
 * Signed-in endpoints take the token as an ordinary argument sent in the Token header; nothing is
 * stored here, so every call must pass it again. Nullable arguments left null are dropped from the
 * request, while non-null defaults, empty strings included, are always sent.
 */
package com.dravidex.app.data.remote.api

import com.dravidex.app.data.remote.dto.ApiResponse
import com.dravidex.app.data.remote.dto.AppVersionDto
import com.dravidex.app.data.remote.dto.AutoSettleDto
import com.dravidex.app.data.remote.dto.GaSetupDto
import com.dravidex.app.data.remote.dto.GaStatusDto
import com.dravidex.app.data.remote.dto.GaVerifyDto
import com.dravidex.app.data.remote.dto.KlineDto
import com.dravidex.app.data.remote.dto.LoginDto
import com.dravidex.app.data.remote.dto.MarketDto
import com.dravidex.app.data.remote.dto.MarketStatusDto
import com.dravidex.app.data.remote.dto.PositionDto
import com.dravidex.app.data.remote.dto.PriceDto
import com.dravidex.app.data.remote.dto.PriceHistoryDto
import com.dravidex.app.data.remote.dto.PricesDto
import com.dravidex.app.data.remote.dto.RechargeAddressDto
import com.dravidex.app.data.remote.dto.ReferralDto
import com.dravidex.app.data.remote.dto.RuleDto
import com.dravidex.app.data.remote.dto.SignCalendarDto
import com.dravidex.app.data.remote.dto.SignInDto
import com.dravidex.app.data.remote.dto.TransactionDto
import com.dravidex.app.data.remote.dto.UserDto
import com.dravidex.app.data.remote.dto.WalletDto
import com.dravidex.app.data.remote.dto.WsInfoDto
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

interface BackendApi {

    // ==================== 认证 ====================

    @FormUrlEncoded
    @POST("api/auth/login")
    suspend fun login(
        @Field("username") username: String,
        @Field("password") password: String
    ): Response<ApiResponse<LoginDto>>

    /**
     * Only username and password are always in the form body. mobile and referral_code default to
     * null, and Retrofit leaves null fields out entirely.
     */
    @FormUrlEncoded
    @POST("api/auth/register")
    suspend fun register(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("mobile") mobile: String? = null,
        @Field("referral_code") referralCode: String? = null
    ): Response<ApiResponse<LoginDto>>

    /**
     * Has no FormUrlEncoded annotation because Retrofit rejects a form-encoded method with no
     * fields. Sends neither a body nor a Token header.
     */
    @POST("api/auth/logout")
    suspend fun logout(): Response<ApiResponse<Unit>>

    /**
     * Sends the same credentials as login plus the authenticator code in a single form, and
     * returns the same LoginDto.
     */
    @FormUrlEncoded
    @POST("api/auth/gaLogin")
    suspend fun gaLogin(
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("code") code: String
    ): Response<ApiResponse<LoginDto>>

    // ==================== 市场行情 ====================

    @GET("api/market/index")
    suspend fun getMarketList(): Response<ApiResponse<List<MarketDto>>>

    @GET("api/market/detail")
    suspend fun getMarketDetail(
        @Query("coin_id") coinId: String
    ): Response<ApiResponse<MarketDto>>

    /**
     * coin_ids defaults to null, so the parameter is omitted. When given, it is a single string,
     * so several ids must be joined by the caller.
     */
    @GET("api/market/prices")
    suspend fun getPrices(
        @Query("coin_ids") coinIds: String? = null
    ): Response<ApiResponse<PricesDto>>

    @GET("api/market/price")
    suspend fun getRealtimePrice(
        @Query("coin_id") coinId: String
    ): Response<ApiResponse<PriceDto>>

    /**
     * Both defaults are always sent, so getKlines("x") requests coin_id=x&interval=1h&limit=500.
     */
    @GET("api/market/klines")
    suspend fun getKlines(
        @Query("coin_id") coinId: String,
        @Query("interval") interval: String = "1h",
        @Query("limit") limit: Int = 500
    ): Response<ApiResponse<List<KlineDto>>>

    @GET("api/market/history")
    suspend fun getPriceHistory(
        @Query("coin_id") coinId: String
    ): Response<ApiResponse<PriceHistoryDto>>

    /**
     * Uses the same default interval, "1h", as getKlines.
     */
    @GET("api/market/wsinfo")
    suspend fun getWsInfo(
        @Query("coin_id") coinId: String,
        @Query("interval") interval: String = "1h"
    ): Response<ApiResponse<WsInfoDto>>

    /**
     * coin_id defaults to an empty string rather than null, so the request still carries coin_id
     * with an empty value instead of omitting it.
     */
    @GET("api/market/status")
    suspend fun getMarketStatus(
        @Query("coin_id") coinId: String = ""
    ): Response<ApiResponse<MarketStatusDto>>

    // ==================== 用户 ====================

    @GET("api/user/info")
    suspend fun getUserInfo(
        @Header("Token") token: String
    ): Response<ApiResponse<UserDto>>

    /**
     * Both fields are nullable and default to null, so a call can change just one of them; the
     * other is left out of the form.
     */
    @FormUrlEncoded
    @POST("api/user/update")
    suspend fun updateUserInfo(
        @Header("Token") token: String,
        @Field("mobile") mobile: String? = null,
        @Field("avatar") avatar: String? = null
    ): Response<ApiResponse<UserDto>>

    @GET("api/user/referrals")
    suspend fun getReferrals(
        @Header("Token") token: String
    ): Response<ApiResponse<List<ReferralDto>>>

    /**
     * login_password and security_pwd are always sent. The confirmation and old password are added
     * only when non-null.
     */
    @FormUrlEncoded
    @POST("api/user/set_security_pwd")
    suspend fun setSecurityPwd(
        @Header("Token") token: String,
        @Field("login_password") loginPassword: String,
        @Field("security_pwd") securityPwd: String,
        @Field("security_pwd_confirm") securityPwdConfirm: String? = null,
        @Field("old_security_pwd") oldSecurityPwd: String? = null
    ): Response<ApiResponse<UserDto>>

    // ==================== 钱包 ====================

    @GET("api/wallet/info")
    suspend fun getWalletInfo(
        @Header("Token") token: String
    ): Response<ApiResponse<WalletDto>>

    /**
     * type is omitted when null, but wallet_type is always sent, even when empty. Paging starts at
     * page 1 with 20 items, so getTransactions(t) sends wallet_type, page=1 and limit=20.
     */
    @GET("api/wallet/transactions")
    suspend fun getTransactions(
        @Header("Token") token: String,
        @Query("type") type: String? = null,
        @Query("wallet_type") walletType: String = "",
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<ApiResponse<List<TransactionDto>>>

    /**
     * Retrofit turns the Double amount into text with toString: 12.5 becomes "12.5", but 0.0001
     * becomes "1.0E-4". security_pwd defaults to an empty string and is still sent.
     */
    @FormUrlEncoded
    @POST("api/wallet/withdraw")
    suspend fun withdraw(
        @Header("Token") token: String,
        @Field("amount") amount: Double,
        @Field("address") address: String,
        @Field("security_pwd") securityPwd: String = ""
    ): Response<ApiResponse<TransactionDto>>

    /**
     * Unlike withdraw, exchange and the transfers, deposit carries no security_pwd field.
     */
    @FormUrlEncoded
    @POST("api/wallet/deposit")
    suspend fun deposit(
        @Header("Token") token: String,
        @Field("amount") amount: Double,
        @Field("address") address: String
    ): Response<ApiResponse<TransactionDto>>

    @GET("api/wallet/recharge_address")
    suspend fun getRechargeAddress(
        @Header("Token") token: String
    ): Response<ApiResponse<RechargeAddressDto>>

    /**
     * direction is a free-form string passed through unchanged. The amount and security_pwd behave
     * as in withdraw.
     */
    @FormUrlEncoded
    @POST("api/wallet/exchange")
    suspend fun exchange(
        @Header("Token") token: String,
        @Field("direction") direction: String,
        @Field("amount") amount: Double,
        @Field("security_pwd") securityPwd: String = ""
    ): Response<ApiResponse<TransactionDto>>

    /**
     * Takes the same field set as transferOut; the two differ only in the path called.
     */
    @FormUrlEncoded
    @POST("api/wallet/transfer_in")
    suspend fun transferIn(
        @Header("Token") token: String,
        @Field("amount") amount: Double,
        @Field("security_pwd") securityPwd: String = ""
    ): Response<ApiResponse<TransactionDto>>

    @FormUrlEncoded
    @POST("api/wallet/transfer_out")
    suspend fun transferOut(
        @Header("Token") token: String,
        @Field("amount") amount: Double,
        @Field("security_pwd") securityPwd: String = ""
    ): Response<ApiResponse<TransactionDto>>

    // ==================== 持仓 ====================

    @GET("api/trade/positions")
    suspend fun getPositions(
        @Header("Token") token: String,
        @Query("status") status: Int? = null,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 20
    ): Response<ApiResponse<List<PositionDto>>>

    /**
     * position_id is sent as an integer query parameter, whereas openPosition and closePosition
     * send ids in a form body.
     */
    @GET("api/trade/position_detail")
    suspend fun getPositionDetail(
        @Header("Token") token: String,
        @Query("position_id") positionId: Int
    ): Response<ApiResponse<PositionDto>>

    /**
     * direction is sent as an integer, not a string as in exchange. If not overridden, wallet_type
     * "USDT" and duration 60 are always included.
     */
    @FormUrlEncoded
    @POST("api/trade/open")
    suspend fun openPosition(
        @Header("Token") token: String,
        @Field("coin_id") coinId: String,
        @Field("direction") direction: Int,
        @Field("amount") amount: Double,
        @Field("wallet_type") walletType: String = "USDT",
        @Field("duration") duration: Int = 60
    ): Response<ApiResponse<PositionDto>>

    /**
     * Declares no typed payload, so the outcome is read from the envelope's code and msg.
     */
    @FormUrlEncoded
    @POST("api/trade/close")
    suspend fun closePosition(
        @Header("Token") token: String,
        @Field("position_id") positionId: Int
    ): Response<ApiResponse<Unit>>

    // ==================== 版本 ====================

    @GET("api/app/version")
    suspend fun getAppVersion(): Response<ApiResponse<AppVersionDto>>

    // ==================== 公告 ====================

    @GET("api/notice/list")
    suspend fun getProjectRules(
        @Query("type") type: String = "rule"
    ): Response<ApiResponse<List<RuleDto>>>

    // ==================== 签到 ====================

    /** 每日签到 */
    @POST("api/signin/do")
    suspend fun signIn(
        @Header("Token") token: String
    ): Response<ApiResponse<SignInDto>>

    /** 按年月获取签到日历 */
    @GET("api/signin/calendar")
    suspend fun signCalendar(
        @Header("Token") token: String,
        @Query("year") year: Int,
        @Query("month") month: Int
    ): Response<ApiResponse<SignCalendarDto>>

    // ==================== Google Authenticator ====================

    /** 获取GA配置状态 */
    @GET("api/auth/gaStatus")
    suspend fun gaStatus(
        @Header("Token") token: String
    ): Response<ApiResponse<GaStatusDto>>

    /** 初始化GA配置 */
    @POST("api/auth/gaSetup")
    suspend fun gaSetup(
        @Header("Token") token: String
    ): Response<ApiResponse<GaSetupDto>>

    /** 验证GA */
    @FormUrlEncoded
    @POST("api/auth/gaVerify")
    suspend fun gaVerify(
        @Header("Token") token: String,
        @Field("code") code: String
    ): Response<ApiResponse<GaVerifyDto>>

    /** 关闭GA */
    @FormUrlEncoded
    @POST("api/auth/gaDisable")
    suspend fun gaDisable(
        @Header("Token") token: String,
        @Field("code") code: String
    ): Response<ApiResponse<Unit>>

    // ==================== 自动结算 ====================

    /**
     * 触发后端自动结算。
     * 不带 Token，仅以 key 参数调用。
     */
    @GET("api/trade/auto_settle")
    suspend fun autoSettle(
        @Query("key") key: String = "YOUR_SETTLE_KEY"
    ): Response<ApiResponse<AutoSettleDto>>
}
