/*
 * Drives the profile screen: on creation it starts a profile load and an update check in separate
 * coroutines, both writing copies into one state flow. The profile load publishes the current
 * user, then follows that user's referred users. The update check only ever switches the update
 * fields on. Logout is passed to the repository without touching state.
 */
package com.dravidex.app.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.domain.repository.ConfigRepository
import com.dravidex.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val configRepository: ConfigRepository
) : ViewModel() {

    private val _state = MutableStateFlow(ProfileState())
    val state: StateFlow<ProfileState> = _state.asStateFlow()
    private var loadJob: Job? = null

    init {
        loadProfile()
        checkAppUpdate()
    }

    fun loadProfile() {
        // A reload replaces the earlier collector instead of adding one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true)
            val user = userRepository.getCurrentUser()
            _state.value = _state.value.copy(user = user, isLoading = false)
            
            user?.let {
                userRepository.getReferredUsers(it.referralCode).collect { users ->
                    _state.value = _state.value.copy(referredUsers = users)
                }
            }
        }
    }
    
    private fun checkAppUpdate() {
        viewModelScope.launch {
            // Only the success path is handled, so a failed lookup leaves the update fields unset.
            configRepository.getAppVersion()
                .onSuccess { version ->
                    val currentVersionCode = 7
                    // For example, versionCode 8 with a non-blank apkUrl flags an update, while
                    // versionCode 7 or a blank apkUrl changes nothing.
                    if (version.versionCode > currentVersionCode && version.apkUrl.isNotBlank()) {
                        _state.value = _state.value.copy(
                            hasNewVersion = true,
                            appUpdate = version
                        )
                    }
                }
        }
    }

    fun logout() {
        viewModelScope.launch {
            userRepository.logout()
        }
    }
}
