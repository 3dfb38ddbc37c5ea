/*
 * Immutable snapshot of the security-password form: typed inputs, whether a password already
 * exists, submission progress and the latest message.
 */
package com.dravidex.app.ui.screens.profile

data class SecurityPwdState(
    val securityPwdSet: Boolean = false,
    val loginPassword:  String  = "",
    val oldPwd:         String  = "",
    val newPwd:         String  = "",
    val confirm:        String  = "",
    val isSubmitting:   Boolean = false,
    val msg:            String? = null,
    val success:        Boolean = false,
)
