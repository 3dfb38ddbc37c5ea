/*
 * Holds one wallet snapshot read from JSON, with Gson binding each property to the snake_case key
 * named in its SerializedName annotation. Money amounts are kept as strings, so any arithmetic
 * needs them parsed first, while vkPrice is a Double, the lock times are Long and the permission
 * flags are Boolean. The class only carries data and has no behaviour of its own.
 */
package com.dravidex.app.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Only userId and the parameters from commission onward have Kotlin defaults, so balance, frozen,
 * available, demoBalance and demoFrozen must be passed whenever the class is built in Kotlin code.
 * As a data class it gets equals, hashCode and copy over every property, so two snapshots are
 * equal only when each string amount matches as exact text, and "0" differs from "0.00".
 */
data class WalletDto(
    @SerializedName("user_id") val userId: Int = 0,
    @SerializedName("balance") val balance: String,
    @SerializedName("frozen") val frozen: String,
    @SerializedName("available") val available: String,
    @SerializedName("demo_balance") val demoBalance: String,
    @SerializedName("demo_frozen") val demoFrozen: String,
    @SerializedName("commission") val commission: String = "0",
    @SerializedName("interest") val interest: String = "0",
    // VK
    @SerializedName("vk_balance") val vkBalance: String = "0",
    @SerializedName("vk_frozen") val vkFrozen: String = "0",
    @SerializedName("vk_available") val vkAvailable: String = "0",
    @SerializedName("vk_principal") val vkPrincipal: String = "0",
    @SerializedName("vk_principal_in") val vkPrincipalIn: String = "0",
    @SerializedName("vk_principal_gain") val vkPrincipalGain: String = "0",
    @SerializedName("vk_promotion_principal") val vkPromotionPrincipal: String = "0",
    @SerializedName("vk_team_principal_total") val vkTeamPrincipalTotal: String = "0",
    @SerializedName("vk_price") val vkPrice: Double = 1.0,
    @SerializedName("can_transfer_out") val canTransferOut: Boolean = false,
    @SerializedName("vk_transfer_out_daily_remain") val vkTransferOutDailyRemain: String = "0",
    @SerializedName("security_pwd_set") val securityPwdSet: Boolean = false,
    // 收益
    @SerializedName("vk_profit_today") val vkProfitToday: String = "0",
    @SerializedName("vk_profit_total") val vkProfitTotal: String = "0",
    @SerializedName("vk_principal_profit_today") val vkPrincipalProfitToday: String = "0",
    @SerializedName("vk_principal_profit_total") val vkPrincipalProfitTotal: String = "0",
    @SerializedName("promo_principal_profit_today") val promoPrincipalProfitToday: String = "0",
    @SerializedName("promo_principal_profit_total") val promoPrincipalProfitTotal: String = "0",
    // 本金锁仓
    @SerializedName("vk_principal_locked_at") val vkPrincipalLockedAt: Long = 0,
    @SerializedName("vk_principal_redeemable_at") val vkPrincipalRedeemableAt: Long = 0,
    @SerializedName("vk_principal_is_locked") val vkPrincipalIsLocked: Boolean = false,
    // USDT
    @SerializedName("account_asset_usdt") val accountAssetUsdt: String = "0",
    @SerializedName("usdt_withdraw_min") val usdtWithdrawMin: String = "100",
    @SerializedName("usdt_withdraw_fee") val usdtWithdrawFee: String = "4.5",
)
