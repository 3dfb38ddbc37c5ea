/*
 * Profile screen snapshot; hasNewVersion and appUpdate are set together, only when a newer
 * downloadable version is found.
 */
package com.dravidex.app.ui.screens.profile

import com.dravidex.app.domain.model.AppVersion
import com.dravidex.app.domain.model.User

data class ProfileState(
    val user: User? = null,
    val referredUsers: List<User> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null,
    val hasNewVersion: Boolean = false,
    val appUpdate: AppVersion? = null
)
