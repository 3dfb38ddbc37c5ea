/*
 * Looks up users by id, username or referral code and exposes live user lists. A user's referredBy
 * holds another user's referralCode, which is how getUserByReferralCode and getReferredUsers
 * relate.
 */
package com.dravidex.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dravidex.app.data.local.entity.UserEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UserDao {

    /**
     * Returns null when no user has the code. If several users share it, LIMIT 1 picks one without
     * a defined order.
     */
    @Query("SELECT * FROM users WHERE referralCode = :referralCode LIMIT 1")
    suspend fun getUserByReferralCode(referralCode: String): UserEntity?

    @Query("SELECT * FROM users WHERE referredBy = :referralCode")
    fun getReferredUsers(referralCode: String): Flow<List<UserEntity>>

    /**
     * REPLACE overwrites a user with a clashing key, and the method returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertUser(user: UserEntity): Long

    @Update
    suspend fun updateUser(user: UserEntity)

    @Query("SELECT * FROM users WHERE id = :userId")
    suspend fun getUserById(userId: Long): UserEntity?

    @Query("SELECT * FROM users WHERE username = :username LIMIT 1")
    suspend fun getUserByUsername(username: String): UserEntity?

    @Query("SELECT * FROM users ORDER BY createdAt ASC")
    fun getAllUsers(): Flow<List<UserEntity>>
}
