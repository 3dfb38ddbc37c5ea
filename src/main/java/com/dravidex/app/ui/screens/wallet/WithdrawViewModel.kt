/*
 * Runs a USDT withdrawal screen through one state flow. On creation it loads balance, minimum, fee
 * and whether a security password is set. The setters copy user edits into that state. submit
 * checks the form locally before asking the repository to withdraw. Errors and success messages
 * stay in the state until cleared.
 */
package com.dravidex.app.ui.screens.wallet

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dravidex.app.domain.repository.VkWalletRepository
import com.dravidex.app.ui.i18n.L10n
import dagger.hilt.android.lifecycle.HiltViewModel

import java.math.BigDecimal
import java.math.RoundingMode
import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class WithdrawViewModel @Inject constructor(
    private val repo: VkWalletRepository,
) : ViewModel() {

    private val _state = MutableStateFlow(WithdrawState())
    val state: StateFlow<WithdrawState> = _state.asStateFlow()

    /**
     * Loading starts on construction, so a new instance shows isLoading before the first result
     * arrives.
     */
    init { load() }

    fun load() {
        _state.value = _state.value.copy(isLoading = true, error = null)
        viewModelScope.launch {
            // On success, any value that fails to parse falls back to the same default as
            // WithdrawState; for example, an unparsable fee stays 4.5.
            repo.getInfo()
                .onSuccess { info ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        available = info.available.toDoubleOrNull() ?: 0.0,
                        usdtWithdrawMin = info.usdtWithdrawMin.toDoubleOrNull() ?: 100.0,
                        usdtWithdrawFee = info.usdtWithdrawFee.toDoubleOrNull() ?: 4.5,
                        securityPwdSet = info.securityPwdSet,
                    )
                }
                .onFailure { _state.value = _state.value.copy(isLoading = false, error = it.message ?: L10n.t("wallet_load_failed")) }
        }
    }

    /**
     * Setters store input exactly as typed; nothing is validated until submit.
     */
    fun setAmount(v: String) { _state.value = _state.value.copy(amount = v) }
    fun setAddress(v: String) { _state.value = _state.value.copy(address = v) }
    fun setSecurityPwd(v: String) { _state.value = _state.value.copy(securityPwd = v) }
    fun setNetwork(v: String) { _state.value = _state.value.copy(network = v) }

    /**
     * Sets the amount to [pct] percent of what can be withdrawn once the fee is paid, cut to
     * 2 decimals: 100 % of 104.5 available with fee 4.5 gives "100.00".
     */
    fun setAmountPct(pct: Int) {
        val s = _state.value
        // Clamped at zero, so a balance below the fee gives "0.00" instead of a negative amount.
        val max = BigDecimal.valueOf(s.available).subtract(BigDecimal.valueOf(s.usdtWithdrawFee)).max(BigDecimal.ZERO)
        // Dividing by 100 always ends, so the exact divide cannot throw. DOWN truncates: 33% of
        // 10.01 is 3.3033, cut to "3.30".
        val amount = max.multiply(BigDecimal(pct)).divide(BigDecimal(100)).setScale(2, RoundingMode.DOWN).toPlainString()
        _state.value = s.copy(amount = amount)
    }
    fun clearError() { _state.value = _state.value.copy(error = null) }
    fun clearSuccess() { _state.value = _state.value.copy(successMsg = null) }

    fun submit() {
        val s = _state.value
        // Checks run in this order and stop at the first failure, so only one error is shown at a
        // time.
        if (!s.securityPwdSet) {
            _state.value = s.copy(error = L10n.t("wallet_sec_pwd_needed"))
            return
        }
        val amt = s.amount.toDoubleOrNull()
        if (amt == null || amt <= 0) {
            _state.value = s.copy(error = L10n.t("wallet_err_valid_qty"))
            return
        }
        // The minimum applies to the amount alone, not to amount plus fee.
        if (amt < s.usdtWithdrawMin) {
            _state.value = s.copy(error = L10n.t("wallet_withdraw_min_hint", "%.2f".format(s.usdtWithdrawMin)))
            return
        }
        if (s.address.isBlank()) {
            _state.value = s.copy(error = L10n.t("wallet_err_address"))
            return
        }
        if (s.securityPwd.isBlank()) {
            _state.value = s.copy(error = L10n.t("wallet_sec_pwd_required"))
            return
        }
        // The fee is added on top: with fee 4.5, withdrawing 100 needs at least 104.5 available.
        val total = amt + s.usdtWithdrawFee
        if (s.available < total) {
            _state.value = s.copy(error = L10n.t("wallet_withdraw_insufficient", "%,.2f".format(total), "%.2f".format(s.usdtWithdrawFee)))
            return
        }
        _state.value = s.copy(isSubmitting = true, error = null)
        viewModelScope.launch {
            // Only amount, address and password are passed; coin and network are not.
            repo.withdraw(amt, s.address, s.securityPwd)
                .onSuccess {
                    // Form fields are kept after success, and the message stays until
                    // clearSuccess.
                    _state.value = _state.value.copy(isSubmitting = false, successMsg = L10n.t("wallet_withdraw_submitted"))
                }
                .onFailure { _state.value = _state.value.copy(isSubmitting = false, error = it.message ?: L10n.t("wallet_err_failed")) }
        }
    }
}
