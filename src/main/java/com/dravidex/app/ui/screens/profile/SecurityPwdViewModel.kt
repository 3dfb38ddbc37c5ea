/*
 * Keeps the security-password form in one StateFlow. The setters change one field each, loadStatus
 * records whether a password already exists, and submit checks a snapshot of the form before
 * calling the repository. Each change replaces the whole SecurityPwdState.
 */
package com.dravidex.app.ui.screens.profile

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
class SecurityPwdViewModel @Inject constructor(
    private val vkWalletRepository: VkWalletRepository
) : ViewModel() {

    private val _state = MutableStateFlow(SecurityPwdState())
    val state: StateFlow<SecurityPwdState> = _state.asStateFlow()

    /**
     * Status is fetched at construction so submit knows whether to ask for the old password.
     */
    init { loadStatus() }

    fun loadStatus() {
        viewModelScope.launch {
            // On failure nothing changes, so securityPwdSet stays false. Copying from the current
            // value keeps anything typed meanwhile.
            vkWalletRepository.getInfo().onSuccess { info ->
                _state.value = _state.value.copy(securityPwdSet = info.securityPwdSet)
            }
        }
    }

    /**
     * Each setter copies only its own field and leaves messages and flags as they are.
     */
    fun setLoginPassword(v: String) { _state.value = _state.value.copy(loginPassword = v) }
    fun setOldPwd(v: String)        { _state.value = _state.value.copy(oldPwd = v) }
    fun setNewPwd(v: String)        { _state.value = _state.value.copy(newPwd = v) }
    fun setConfirm(v: String)       { _state.value = _state.value.copy(confirm = v) }
    fun clearMsg()                  { _state.value = _state.value.copy(msg = null) }

    fun submit() {
        // Both the checks and the request use this snapshot, so edits made while the call runs are
        // not sent.
        val s = _state.value
        if (s.loginPassword.isBlank()) {
            _state.value = s.copy(msg = L10n.t("secpwd_err_fill_login")); return
        }
        // The length must be 6 to 20 inclusive: 5 characters fails and 20 passes.
        if (s.newPwd.length < 6 || s.newPwd.length > 20) {
            _state.value = s.copy(msg = L10n.t("secpwd_err_len")); return
        }
        // Confirmation is optional. A blank confirm skips the match check and is sent as null.
        if (s.confirm.isNotBlank() && s.confirm != s.newPwd) {
            _state.value = s.copy(msg = L10n.t("secpwd_err_not_match")); return
        }
        // The old password is required only when one is already set.
        if (s.securityPwdSet && s.oldPwd.isBlank()) {
            _state.value = s.copy(msg = L10n.t("secpwd_err_fill_old")); return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isSubmitting = true, msg = null, success = false)
            // On failure the exception's message is shown, or a localized setup error when the
            // message is null.
            vkWalletRepository.setSecurityPwd(
                loginPassword = s.loginPassword,
                securityPwd   = s.newPwd,
                confirm       = s.confirm.ifBlank { null },
                oldSecurityPwd = if (s.securityPwdSet) s.oldPwd else null
            ).onSuccess {
                // Marks the password as set and empties every input, so the next submit asks for
                // the old password.
                _state.value = _state.value.copy(
                    isSubmitting = false, securityPwdSet = true,
                    loginPassword = "", oldPwd = "", newPwd = "", confirm = "",
                    msg = L10n.t("secpwd_success"), success = true
                )
            }.onFailure { e ->
                _state.value = _state.value.copy(isSubmitting = false, msg = e.message ?: L10n.t("secpwd_err_setup"), success = false)
            }
        }
    }
}
