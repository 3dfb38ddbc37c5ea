/*
 * Clears the stored userId and token from preferences; removing a key that is already absent
 * leaves preferences unchanged.
 */
package com.dravidex.app.data.repository

import androidx.datastore.preferences.core.MutablePreferences

/**
 * 登出时清除 DataStore 中的 userId 与 token。
 */
internal class UserRepositoryImplLogoutEdit(
    private val impl: UserRepositoryImpl
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) {
        prefs.remove(impl.currentUserIdKey)
        prefs.remove(impl.tokenKey)
    }
}
