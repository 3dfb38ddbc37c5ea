/*
 * Immutable referrals-screen snapshot; the view model replaces it whole through copy.
 */
package com.dravidex.app.ui.screens.profile

import com.dravidex.app.domain.model.User

data class MyReferralsState(
    val user: User? = null,
    val referredUsers: List<User> = emptyList(),
    val isLoading: Boolean = false,
    val error: String? = null
)
