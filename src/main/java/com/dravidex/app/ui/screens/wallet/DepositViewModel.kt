/*
 * Loads the deposit details from the repository when the view model is created and again on each
 * load call, and exposes them as DepositState. Those details are the address, memo, chain, coin,
 * confirmation count, minimum amount and recharge records.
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

@HiltViewModel
class DepositViewModel @Inject constructor(
    private val repo: VkWalletRepository
) : ViewModel() {

    private val _state = MutableStateFlow(DepositState())
    val state: StateFlow<DepositState> = _state.asStateFlow()

    init { load() }

    fun load() {
        // This runs before the coroutine starts, so a retry shows loading and hides the old error
        // at once.
        _state.value = _state.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            repo.getRechargeAddress()
                .onSuccess { r ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        address = r.masterAddress,
                        memo = r.memo,
                        chain = r.chain,
                        coin = r.coin,
                        minConfirm = r.minConfirm,
                        minAmount = r.minAmount,
                        records = r.records
                    )
                }
                .onFailure {
                    // Details from an earlier successful load stay as they were, and only the
                    // error is set. Localized text is used when the exception has no message.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = it.message ?: L10n.t("deposit_err_load")
                    )
                }
        }
    }
}
