/*
 * Defines the Room row for a user account with its login name, nickname and referral codes.
 */
package com.dravidex.app.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room assign the key on insert.
 */
@Entity(tableName = "users")
data class UserEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val username: String,
    val password: String,
    val nickname: String,
    val referralCode: String,
    val referredBy: String? = null, // 被谁邀请
    val createdAt: Long = System.currentTimeMillis()
)
