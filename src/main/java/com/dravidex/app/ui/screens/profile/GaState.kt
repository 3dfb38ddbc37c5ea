/*
 * Immutable screen snapshot that GaViewModel replaces with copies; the defaults describe an idle,
 * disabled state with no error.
 */
package com.dravidex.app.ui.screens.profile

import com.dravidex.app.domain.repository.GaSetupInfo

data class GaState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val isEnabled: Boolean = false,
    val setupInfo: GaSetupInfo? = null,
    val recoveryCodes: List<String>? = null,
)
