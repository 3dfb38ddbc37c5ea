package com.dravidex.app.ui.screens.auth

// ------------------------------------------------------------------ //
//  Auth State (Login / Register / 2FA share one instance)
// ------------------------------------------------------------------ //

data class AuthState(
    val isLoggedIn: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    // Set when the backend asks for a Google Authenticator code; DraviDexNavHost navigates on it.
    val twoFactorUsername: String? = null
)
