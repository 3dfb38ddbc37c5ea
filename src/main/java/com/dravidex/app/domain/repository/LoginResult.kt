/*
 * Login outcome: a signed-in user, or a username awaiting a second-factor code.
 */
package com.dravidex.app.domain.repository

import com.dravidex.app.domain.model.User

sealed class LoginResult {
    data class Success(val user: User) : LoginResult()
    data class TwoFactorRequired(val username: String) : LoginResult()
}
