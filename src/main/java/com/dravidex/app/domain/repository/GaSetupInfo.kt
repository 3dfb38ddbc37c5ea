/*
 * Carries the two-factor setup values that setupGa returns.
 */
package com.dravidex.app.domain.repository

data class GaSetupInfo(
    val secret: String,
    val otpauth: String,
    val account: String,
    val issuer: String
)
