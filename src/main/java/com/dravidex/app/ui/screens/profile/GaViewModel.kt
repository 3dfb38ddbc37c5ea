/*
 * Keeps one screen state in a private MutableStateFlow and publishes it read-only for the UI. Each
 * action launches a coroutine in viewModelScope, calls one UserRepository method and copies its
 * success or failure into the state. Setup runs in order: startSetup stores setupInfo, then verify
 * with the entered code clears it, marks the feature enabled and exposes recoveryCodes. A failure
 * with no exception message falls back to a localized L10n text.
 */
package com.dravidex.app.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.domain.repository.UserRepository
import com.dravidex.app.ui.i18n.L10n
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class GaViewModel @Inject constructor(
    private val userRepository: UserRepository,
) : ViewModel() {

    /**
     * Only this class writes the flow; state exposes it through asStateFlow, so collectors cannot
     * assign values.
     */
    private val _state = MutableStateFlow(GaState())
    val state: StateFlow<GaState> = _state.asStateFlow()

    fun loadStatus() {
        viewModelScope.launch {
            // Only the error is reset here; isLoading is left as it was, so a status refresh does
            // not set the loading flag.
            _state.value = _state.value.copy(error = null)
            userRepository.getGaStatus()
                .onSuccess { enabled ->
                    _state.value = _state.value.copy(isEnabled = enabled)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(error = e.message ?: L10n.t("ga_err_status"))
                }
        }
    }

    fun startSetup() {
        viewModelScope.launch {
            // Clearing recoveryCodes hides the codes from an earlier verification while a new
            // setup starts.
            _state.value = _state.value.copy(isLoading = true, error = null, recoveryCodes = null)
            userRepository.setupGa()
                .onSuccess { info ->
                    _state.value = _state.value.copy(isLoading = false, setupInfo = info)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = e.message ?: L10n.t("ga_err_keygen"),
                    )
                }
        }
    }

    fun verify(code: String) {
        viewModelScope.launch {
            // setupInfo is kept until success, so a wrong code leaves the setup details in place
            // for another try.
            _state.value = _state.value.copy(isLoading = true, error = null)
            userRepository.verifyGa(code)
                .onSuccess { codes ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        isEnabled = true,
                        setupInfo = null,
                        recoveryCodes = codes,
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = e.message ?: L10n.t("ga_err_code"),
                    )
                }
        }
    }

    fun disable(code: String) {
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            userRepository.disableGa(code)
                .onSuccess {
                    // Only the enabled flag changes here; setupInfo and recoveryCodes keep their
                    // current values.
                    _state.value = _state.value.copy(isLoading = false, isEnabled = false)
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = e.message ?: L10n.t("ga_err_disable"),
                    )
                }
        }
    }

    /**
     * Runs synchronously, with no coroutine or repository call.
     */
    fun clearError() { _state.value = _state.value.copy(error = null) }
}
