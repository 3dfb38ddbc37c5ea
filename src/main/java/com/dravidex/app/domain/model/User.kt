/*
 * User account with its own referral code; referredBy is nullable, and vkPrincipal starts at 0.0
 * with signedToday false.
 */
package com.dravidex.app.domain.model

data class User(
    val id: Long = 0,
    val username: String,
    val nickname: String,
    val referralCode: String,
    val referredBy: String? = null,
    val createdAt: Long = System.currentTimeMillis(),
    val vkPrincipal: Double = 0.0,
    val signedToday: Boolean = false
)
