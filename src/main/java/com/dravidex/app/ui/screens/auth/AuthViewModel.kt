/*
 * Holds the one AuthState used by the login, register and two-factor screens and moves it through
 * each sign-in step. Every action first rejects blank input without a coroutine, then launches on
 * viewModelScope: it waits for any log-out still running, sets isLoading, calls UserRepository and
 * maps the Result back into the state. A TwoFactorRequired result stores the username and password
 * and sets twoFactorUsername, and loginWithGa later sends that stored pair together with the code.
 * logout resets the state at once and keeps its job, so the next log-in waits until the old
 * session has been cleared.
 */
package com.dravidex.app.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.domain.repository.LoginResult
import com.dravidex.app.domain.repository.UserRepository
import com.dravidex.app.ui.i18n.L10n
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import javax.inject.Inject

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * Every update copies the current value, so fields that a step does not touch, such as
     * isLoggedIn, keep their values.
     */
    private val _state = MutableStateFlow(AuthState())
    val state: StateFlow<AuthState> = _state.asStateFlow()

    // LoginResult.TwoFactorRequired carries only the username, so the password is kept here
    // for loginWithGa.
    private var pendingUsername = ""
    private var pendingPassword = ""

    // A log-in started right after a log-out waits for it, so the old session's clearing cannot
    // remove the new one.
    private var logoutJob: Job? = null

    init {
        // 恢复已保存的会话
        viewModelScope.launch {
            // A non-null current user means a session is already stored; this only ever sets
            // isLoggedIn to true and never clears it.
            if (userRepository.getCurrentUser() != null) {
                _state.value = _state.value.copy(isLoggedIn = true)
            }
        }
    }

    fun login(username: String, password: String) {
        if (username.isBlank() || password.isBlank()) {
            // Blank input sets the error and returns before any coroutine starts, so isLoading
            // never changes for it.
            _state.value = _state.value.copy(error = L10n.t("auth_err_required")); return
        }
        viewModelScope.launch {
            // join returns at once when logoutJob is null or already finished.
            logoutJob?.join()
            // Any error left from the last attempt is cleared as the new request starts.
            _state.value = _state.value.copy(isLoading = true, error = null)
            // Only the username is trimmed; the password is sent as typed, so spaces in it are
            // kept.
            userRepository.login(username.trim(), password)
                .onSuccess { result ->
                    when (result) {
                        is LoginResult.Success ->
                            _state.value = _state.value.copy(isLoading = false, isLoggedIn = true)
                        is LoginResult.TwoFactorRequired -> {
                            // The name comes from the result, not from the argument, and it is
                            // what loginWithGa will send.
                            pendingUsername = result.username
                            pendingPassword = password
                            // isLoggedIn stays false; the log-in only finishes when loginWithGa
                            // succeeds.
                            _state.value = _state.value.copy(isLoading = false, twoFactorUsername = result.username)
                        }
                    }
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(isLoading = false, error = e.message ?: L10n.t("repo_login_failed"))
                }
        }
    }

    fun loginWithGa(code: String) {
        // Only blank codes are rejected here; the digits-only and six-digit limits come from the
        // screen's input filter.
        if (code.isBlank()) {
            _state.value = _state.value.copy(error = L10n.t("auth_err_required")); return
        }
        viewModelScope.launch {
            logoutJob?.join()
            _state.value = _state.value.copy(isLoading = true, error = null)
            // This relies on login having stored the pair; after logout both strings are empty and
            // are sent as such.
            userRepository.loginWithGa(pendingUsername, pendingPassword, code.trim())
                .onSuccess {
                    // Only the password is cleared on success; if verification fails, both stored
                    // values stay so another code can be tried.
                    pendingPassword = ""
                    _state.value = _state.value.copy(isLoading = false, isLoggedIn = true)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(isLoading = false, error = e.message ?: L10n.t("repo_2fa_fail"))
                }
        }
    }

    fun register(username: String, password: String, nickname: String, referralCode: String) {
        if (username.isBlank() || password.isBlank()) {
            _state.value = _state.value.copy(error = L10n.t("auth_err_required")); return
        }
        viewModelScope.launch {
            logoutJob?.join()
            _state.value = _state.value.copy(isLoading = true, error = null)
            // Nickname and referral code are trimmed like the username, while the password is sent
            // as typed.
            userRepository.register(username.trim(), password, nickname.trim(), referralCode.trim())
                .onSuccess { _state.value = _state.value.copy(isLoading = false, isLoggedIn = true) }
                .onFailure { e ->
                    _state.value = _state.value.copy(isLoading = false, error = e.message ?: L10n.t("repo_register_failed"))
                }
        }
    }

    /**
     * Called when the 2FA screen leaves; clearing the name lets a second attempt with the same
     * username change twoFactorUsername again, so DraviDexNavHost navigates again.
     */
    fun twoFactorClosed() {
        // Clearing error here as well keeps a failed code's message from showing on the login
        // screen after going back.
        _state.value = _state.value.copy(twoFactorUsername = null, error = null)
    }

    fun clearError() {
        _state.value = _state.value.copy(error = null)
    }

    /** Resets at once (DraviDexNavHost then opens on Login); the session is cleared in the background. */
    fun logout() {
        pendingUsername = ""
        pendingPassword = ""
        // A fresh AuthState has isLoggedIn false, no error and no twoFactorUsername.
        _state.value = AuthState()
        // Only the latest job is kept, so a log-in waits for the most recent log-out.
        logoutJob = viewModelScope.launch { userRepository.logout() }
    }
}
