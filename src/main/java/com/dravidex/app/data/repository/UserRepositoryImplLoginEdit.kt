/*
 * Writes a login result into preferences: the caller's userId and LoginDto's token, under keys
 * that UserRepositoryImpl holds.
 */
package com.dravidex.app.data.repository

import androidx.datastore.preferences.core.MutablePreferences

import com.dravidex.app.data.remote.dto.LoginDto

/**
 * 应用登录数据到 DataStore。
 */
internal class UserRepositoryImplLoginEdit(
    private val impl: UserRepositoryImpl,
    private val userId: Long,
    private val data: LoginDto
) : suspend (MutablePreferences) -> Unit {
    /**
     * Matches DataStore's edit transform shape; run inside one edit, both keys commit together.
     */
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs[impl.currentUserIdKey] = userId
        prefs[impl.tokenKey] = data.token
    }
}
