/*
 * Keeps the sign-in screen's state as a StateFlow and keeps it in step with the repository's
 * monthly sign calendar and its sign-in call. The calendar for the state's default year and month
 * loads when the view model is created. changeMonth moves by whole months and reloads, while
 * signIn posts a sign-in and merges the result into the shown days without reloading. Every update
 * replaces the state through copy, so fields that aren't named keep their values. message and
 * isSuccess carry a notice that clearMsg removes.
 */
package com.dravidex.app.ui.screens.signin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.domain.repository.VkWalletRepository
import com.dravidex.app.ui.i18n.L10n
import java.util.Calendar
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class SignInViewModel @Inject constructor(
    private val repo: VkWalletRepository
) : ViewModel() {

    private val _state = MutableStateFlow(SignInState())
    val state: StateFlow<SignInState> = _state.asStateFlow()

    init { loadCalendar() }

    /**
     * A call with no arguments reloads the month already shown. The month is 1-based, from 1 to
     * 12.
     */
    fun loadCalendar(year: Int = _state.value.year, month: Int = _state.value.month) {
        viewModelScope.launch {
            // Year and month are stored before the request finishes, so changeMonth's next step
            // starts from the requested month even if the load fails.
            _state.value = _state.value.copy(isLoading = true, year = year, month = month)
            repo.getSignCalendar(year, month)
                .onSuccess { cal ->
                    val today = Calendar.getInstance()
                    // Calendar.MONTH counts from 0, so 1 is added before comparing with the
                    // 1-based month.
                    val isCurrentMonth = year == today.get(Calendar.YEAR)
                        && month == today.get(Calendar.MONTH) + 1
                    _state.value = _state.value.copy(
                        isLoading = false,
                        signedDays = cal.signedDays.toSet(),
                        // Only update todaySigned for the CURRENT month — browsing another month must not touch it
                        todaySigned = if (isCurrentMonth) cal.signedToday else _state.value.todaySigned,
                        continueDays = cal.continueDays,
                        noPlugin = cal.year == 0
                    )
                }
                .onFailure { _state.value = _state.value.copy(isLoading = false, message = it.message ?: L10n.t("common_load_failed"), isSuccess = false) }
        }
    }

    fun signIn() {
        // The check uses the cached flag, so no request is sent once today is marked as signed.
        if (_state.value.todaySigned) {
            _state.value = _state.value.copy(message = L10n.t("signin_today_done"), isSuccess = false)
            return
        }
        viewModelScope.launch {
            _state.value = _state.value.copy(isLoading = true, message = null)
            repo.signIn()
                .onSuccess { r ->
                    // Pull day-of-month from API response
                    val signDate = r.signDate.takeIf { it.isNotBlank() }
                    // Characters 8 and 9 of a yyyy-MM-dd shaped date are the day of the month. A
                    // blank or non-numeric value leaves signedDays unchanged.
                    val dayOfMonth = signDate?.substring(8, 10)?.toIntOrNull()
                    val updated = if (dayOfMonth != null)
                        _state.value.signedDays + dayOfMonth
                    else
                        _state.value.signedDays
                    _state.value = _state.value.copy(
                        isLoading = false,
                        todaySigned = true,
                        signedDays = updated,
                        continueDays = r.continueDays,
                        message = L10n.t("signin_succeeded", r.continueDays),
                        isSuccess = true
                    )
                }
                .onFailure { _state.value = _state.value.copy(isLoading = false, message = it.message ?: L10n.t("signin_err_failed"), isSuccess = false) }
        }
    }

    fun changeMonth(delta: Int) {
        val cal = Calendar.getInstance()
        // Setting day 1 keeps the month add from spilling over when the current day is past the
        // end of a shorter month. For example, month 1 with delta -1 gives month 12 of the year
        // before.
        cal.set(_state.value.year, _state.value.month - 1, 1)
        cal.add(Calendar.MONTH, delta)
        loadCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1)
    }

    /**
     * Only the notice is cleared, and isSuccess stays as it was.
     */
    fun clearMsg() { _state.value = _state.value.copy(message = null) }
}
