/*
 * Loads the signed-in user, then keeps the referred-user list current by collecting a repository
 * flow keyed by that user's referral code. Each step writes a copy into the single state value the
 * screen observes.
 */
package com.dravidex.app.ui.screens.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.domain.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class MyReferralsViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    private val _state = MutableStateFlow(MyReferralsState())
    val state: StateFlow<MyReferralsState> = _state.asStateFlow()
    private var loadJob: Job? = null

    init {
        load()
    }

    fun load() {
        // A reload replaces the earlier collector instead of adding one.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, error = null)
            val user = userRepository.getCurrentUser()
            // The user is published before collecting, because the collect below can suspend for
            // as long as the flow stays open.
            _state.value = _state.value.copy(user = user, isLoading = false)
            
            // With no current user, nothing is collected and referredUsers keeps its earlier
            // value.
            user?.let {
                userRepository.getReferredUsers(it.referralCode).collect { users ->
                    _state.value = _state.value.copy(referredUsers = users)
                }
            }
        }
    }
}
