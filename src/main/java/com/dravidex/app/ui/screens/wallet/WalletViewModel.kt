/*
 * Loads wallet figures from the injected repository into one immutable WalletState, which the UI
 * reads as a read-only StateFlow. The first load starts when the ViewModel is created, and load
 * can be called again to refresh. Each load marks the state as loading, then replaces it with a
 * copy built from the repository result. Every state write in this class happens inside a
 * viewModelScope coroutine.
 */
package com.dravidex.app.ui.screens.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.domain.repository.VkWalletRepository
import com.dravidex.app.ui.i18n.L10n
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

// ── ViewModel ────────────────────────────────────────────────────────────────

@HiltViewModel
class WalletViewModel @Inject constructor(
    private val repo: VkWalletRepository,
) : ViewModel() {

    /**
     * Mutable backing flow that starts from the WalletState defaults (zero balances, vkPrice 1.0,
     * canTransferOut true) until the first load finishes.
     */
    private val _state = MutableStateFlow(WalletState())
    /**
     * Read-only view for observers, who receive the current state on collection and every
     * replacement after it.
     */
    val state: StateFlow<WalletState> = _state.asStateFlow()

    /**
     * Starts the first fetch when Hilt creates the ViewModel, so the screen does not have to call
     * load itself.
     */
    init { load() }

    /**
     * Each call launches its own coroutine, and that coroutine writes the state when its
     * repository result arrives.
     */
    fun load() {
        // Being tied to viewModelScope, the coroutine is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            // Only isLoading changes here, so the earlier balances and any earlier error stay
            // visible while the request runs.
            _state.value = _state.value.copy(isLoading = true)
            // Amount fields arrive as strings; any that fail to parse become 0.0, while vkPrice,
            // the timestamps and flags are copied as given, and an earlier error goes. On failure
            // the previous balances stay and only error is set, falling back to a localized
            // message when the exception has none.
            repo.getInfo()
                .onSuccess { dto ->
                    _state.value = _state.value.copy(
                        isLoading                = false,
                        error                    = null,
                        usdtAvailable            = dto.available.toDoubleOrNull() ?: 0.0,
                        usdtBalance              = dto.balance.toDoubleOrNull() ?: 0.0,
                        vkAvailable              = dto.vkAvailable.toDoubleOrNull() ?: 0.0,
                        vkPrincipal              = dto.vkPrincipal.toDoubleOrNull() ?: 0.0,
                        vkPromotionPrincipal     = dto.vkPromotionPrincipal.toDoubleOrNull() ?: 0.0,
                        vkTeamPrincipalTotal     = dto.vkTeamPrincipalTotal.toDoubleOrNull() ?: 0.0,
                        demoBalance              = dto.demoBalance.toDoubleOrNull() ?: 0.0,
                        vkPrice                  = dto.vkPrice,
                        canTransferOut           = dto.canTransferOut,
                        vkPrincipalProfitToday   = dto.vkPrincipalProfitToday.toDoubleOrNull() ?: 0.0,
                        vkPrincipalProfitTotal   = dto.vkPrincipalProfitTotal.toDoubleOrNull() ?: 0.0,
                        promoProfitToday         = dto.promoPrincipalProfitToday.toDoubleOrNull() ?: 0.0,
                        promoProfitTotal         = dto.promoPrincipalProfitTotal.toDoubleOrNull() ?: 0.0,
                        vkPrincipalLockedAt      = dto.vkPrincipalLockedAt,
                        vkPrincipalRedeemableAt  = dto.vkPrincipalRedeemableAt,
                        accountAssetUsdt         = dto.accountAssetUsdt.toDoubleOrNull() ?: 0.0,
                        securityPwdSet           = dto.securityPwdSet
                    )
                }
                .onFailure { _state.value = _state.value.copy(isLoading = false, error = it.message ?: L10n.t("common_load_failed")) }
        }
    }
}
