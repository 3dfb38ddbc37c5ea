/*
 * Fetches project rules from the configuration repository when the view model is created, and
 * publishes progress, results or an error message through a read-only state flow; calling load
 * again retries.
 */
package com.dravidex.app.ui.screens.rules

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.dravidex.app.domain.repository.ConfigRepository
import com.dravidex.app.ui.i18n.L10n

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ProjectRulesViewModel @Inject constructor(
    private val configRepository: ConfigRepository,
) : ViewModel() {

    /**
     * Starts in the loading state so the first emission shows progress before the launched request
     * updates it.
     */
    private val _state = MutableStateFlow(ProjectRulesState(loading = true))
    val state: StateFlow<ProjectRulesState> = _state.asStateFlow()

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // Clears any earlier error but keeps the previous rules while reloading.
            _state.value = _state.value.copy(loading = true, error = null)
            configRepository.getProjectRules("rule")
                .onSuccess { _state.value = _state.value.copy(loading = false, rules = it, error = null) }
                .onFailure { _state.value = _state.value.copy(loading = false, error = it.message ?: L10n.t("common_load_failed")) }
        }
    }
}
