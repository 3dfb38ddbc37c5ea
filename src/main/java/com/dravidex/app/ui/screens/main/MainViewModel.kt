/*
 * Drives the main screen's daily sign-in dialog and app-update dialog through one MainState flow.
 * On creation it starts two independent coroutines: one reads this month's sign calendar to decide
 * whether to offer the sign-in dialog, and one fetches the latest app version. signIn updates the
 * same state with progress and a localized result message. The dismiss methods only hide the
 * dialogs.
 */
package com.dravidex.app.ui.screens.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dravidex.app.domain.repository.ConfigRepository
import com.dravidex.app.domain.repository.VkWalletRepository
import com.dravidex.app.ui.i18n.L10n
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import java.util.Calendar
import javax.inject.Inject

@HiltViewModel
class MainViewModel @Inject constructor(
    private val repo: VkWalletRepository,
    private val configRepository: ConfigRepository
) : ViewModel() {

    /**
     * Every change replaces the whole state with a copy, so the screen only observes complete
     * snapshots through the read-only state.
     */
    private val _state = MutableStateFlow(MainState())
    val state: StateFlow<MainState> = _state.asStateFlow()

    init {
        // The two checks finish in either order; each copy changes only its own fields, so neither
        // result overwrites the other.
        checkSignState()
        checkAppUpdate()
    }

    /** 检查今日签到状态（从服务端获取） */
    private fun checkSignState() {
        viewModelScope.launch {
            val cal = Calendar.getInstance()
            val year = cal.get(Calendar.YEAR)
            // Calendar.MONTH is zero-based, so January (0) is sent as 1.
            val month = cal.get(Calendar.MONTH) + 1
            repo.getSignCalendar(year, month).onSuccess { data ->
                val signed = data.signedToday
                // Only a successful response changes state; on failure showSignDialog keeps its
                // default of false.
                _state.value = _state.value.copy(
                    showSignDialog = !signed,
                    todaySigned = signed
                )
            }.onFailure {
                // 网络失败时默认不弹窗
            }
        }
    }

    /** 检查 app 版本更新（静默，失败不影响主流程） */
    private fun checkAppUpdate() {
        viewModelScope.launch {
            configRepository.getAppVersion().onSuccess { ver ->
                if (ver.versionCode > 7 && ver.apkUrl.isNotBlank()) {
                    _state.value = _state.value.copy(
                        showUpdateDialog = true,
                        appUpdate = ver
                    )
                }
            }.onFailure { /* 静默失败，不打扰用户 */ }
        }
    }

    /** 执行签到 */
    fun signIn() {
        val s = _state.value
        // Skips the request if today is already signed or a sign-in is running.
        if (s.todaySigned || s.signingIn) return
        viewModelScope.launch {
            // Clears any earlier message so the dialog does not show stale text while waiting.
            _state.value = _state.value.copy(signingIn = true, signMsg = null)
            repo.signIn()
                .onSuccess { result ->
                    // The dialog stays up to show the result; its single button then closes it.
                    _state.value = _state.value.copy(
                        signingIn = false,
                        signMsg = L10n.t("signin_succeeded", result.continueDays),
                        signSuccess = true,
                        todaySigned = true
                    )
                }
                .onFailure { e ->
                    _state.value = _state.value.copy(
                        signingIn = false,
                        signMsg = e.message ?: L10n.t("signin_err_failed"),
                        signSuccess = false
                    )
                }
        }
    }

    fun dismissDialog() {
        // todaySigned and signSuccess are kept, so signIn stays blocked after a successful
        // sign-in.
        _state.value = _state.value.copy(showSignDialog = false, signMsg = null)
    }

    fun dismissUpdateDialog() {
        // appUpdate is kept; only the dialog is hidden.
        _state.value = _state.value.copy(showUpdateDialog = false)
    }
}
