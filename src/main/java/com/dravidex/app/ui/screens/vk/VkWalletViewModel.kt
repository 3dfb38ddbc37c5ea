/*
 * Keeps the VK wallet screen's state in one StateFlow and changes it only by copying the current
 * value. loadData fetches wallet info, hourly klines and transactions one after another inside a
 * single coroutine. The dialog methods store the open dialog type and its input in that same
 * state. submitDialog then reads them, validates them, calls the matching repository operation and
 * reloads all data after a success.
 */
package com.dravidex.app.ui.screens.vk

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.domain.repository.CoinRepository
import com.dravidex.app.domain.repository.VkWalletRepository
import com.dravidex.app.ui.i18n.L10n
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class VkWalletViewModel @Inject constructor(
    private val vkWalletRepository: VkWalletRepository,
    private val coinRepository: CoinRepository
) : ViewModel() {

    /**
     * _state is the only mutable source, and each update is built with copy() on its current
     * value, so fields not named keep their previous values.
     */
    private val _state = MutableStateFlow(VkWalletState())
    val state: StateFlow<VkWalletState> = _state.asStateFlow()

    init { loadData() }

    fun loadData() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            // A numeric string that fails to parse becomes 0.0, so "abc" shows as a zero balance.
            // On failure, isLoading is cleared and the error message goes into dialogMsg with
            // isSuccess false.
            vkWalletRepository.getInfo()
                .onSuccess { info ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        vkPrice = info.vkPrice,
                        usdtBalance = info.balance.toDoubleOrNull() ?: 0.0,
                        vkBalance = info.vkBalance.toDoubleOrNull() ?: 0.0,
                        vkFrozen = info.vkFrozen.toDoubleOrNull() ?: 0.0,
                        vkPrincipal = info.vkPrincipal.toDoubleOrNull() ?: 0.0,
                        vkPrincipalIn = info.vkPrincipalIn.toDoubleOrNull() ?: 0.0,
                        vkPrincipalGain = info.vkPrincipalGain.toDoubleOrNull() ?: 0.0,
                        vkPromotionPrincipal = info.vkPromotionPrincipal.toDoubleOrNull() ?: 0.0,
                        canTransferOut = info.canTransferOut,
                        transferOutDailyRemain = info.vkTransferOutDailyRemain.toDoubleOrNull() ?: 0.0
                    )
                }
                .onFailure { _state.value = _state.value.copy(isLoading = false, dialogMsg = it.message, isSuccess = false) }

            // Runs after getInfo completes, even when getInfo failed. Failures of this call and of
            // getTransactions leave the earlier klines and transactions in place.
            coinRepository.getKlines("vickoin", "1h", 100)
                .onSuccess { _state.value = _state.value.copy(klines = it) }

            vkWalletRepository.getTransactions()
                .onSuccess { _state.value = _state.value.copy(transactions = it) }
        }
    }

    fun openDialog(type: VkDialogType) {
        // Clears amount, address and message so a newly opened dialog never shows the previous
        // dialog's input.
        _state.value = _state.value.copy(activeDialog = type, dialogAmount = "", dialogAddress = "", dialogMsg = null)
    }

    fun closeDialog() {
        // Amount and address are left as they are here; openDialog clears them the next time a
        // dialog opens.
        _state.value = _state.value.copy(activeDialog = null, dialogMsg = null)
    }

    fun setDialogAmount(v: String) { _state.value = _state.value.copy(dialogAmount = v) }
    fun setDialogAddress(v: String) { _state.value = _state.value.copy(dialogAddress = v) }
    fun clearDialogMsg() { _state.value = _state.value.copy(dialogMsg = null) }

    fun submitDialog() {
        val dialog = _state.value.activeDialog ?: return
        val amount = _state.value.dialogAmount.toDoubleOrNull()
        // Empty, non-numeric, zero or negative input such as "", "x", "0" or "-3" stops here;
        // "2.5" passes as 2.5.
        if (amount == null || amount <= 0.0) {
            _state.value = _state.value.copy(dialogMsg = L10n.t("wallet_err_valid_qty"), isSuccess = false); return
        }
        // Only deposits and withdrawals take an address; it is captured before launching
        val needsAddress = dialog == VkDialogType.DEPOSIT || dialog == VkDialogType.WITHDRAW
        // Dialogs without an address get "", and the repository calls that need no address do not
        // use it.
        val address = if (needsAddress) _state.value.dialogAddress else ""
        if (needsAddress && address.isBlank()) {
            _state.value = _state.value.copy(dialogMsg = L10n.t("vk_err_fill_addr"), isSuccess = false); return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isSubmitting = true, dialogMsg = null)
            val result = when (dialog) {
                VkDialogType.EXCHANGE_TO_VK  -> vkWalletRepository.exchange("to_vk", amount)
                VkDialogType.EXCHANGE_TO_USDT -> vkWalletRepository.exchange("to_usdt", amount)
                VkDialogType.TRANSFER_IN      -> vkWalletRepository.transferIn(amount)
                VkDialogType.TRANSFER_OUT     -> vkWalletRepository.transferOut(amount)
                VkDialogType.DEPOSIT          -> vkWalletRepository.deposit(amount, address)
                VkDialogType.WITHDRAW         -> vkWalletRepository.withdraw(amount, address)
            }
            // isSubmitting is cleared before the result is examined, so it resets whether the call
            // succeeded or failed.
            _state.value = _state.value.copy(isSubmitting = false)
            result.onSuccess {
                // Closes the dialog but keeps the success text in dialogMsg. loadData then starts
                // its own coroutine to refresh balances and lists.
                _state.value = _state.value.copy(activeDialog = null, dialogMsg = L10n.t("wallet_success"), isSuccess = true)
                loadData()
            }.onFailure {
                // Uses the exception's own message when there is one and falls back to the generic
                // failed text otherwise; the dialog stays open so the user can retry.
                _state.value = _state.value.copy(dialogMsg = it.message ?: L10n.t("wallet_err_failed"), isSuccess = false)
            }
        }
    }
}
