/*
 * Sign-in and sign-up forms that keep what the user types in rememberSaveable fields and hand it
 * to callbacks; the forms never call a repository or view model themselves. A shared AuthState
 * from the caller supplies the error line and the loading flag, so both screens show the same
 * error and busy state for whichever request is running. Both screens wrap their fields in
 * AuthForm, which draws the gold title and lays the caller's content out below it in a scrolling
 * column. The two screens switch between each other only through the onRegisterClick and
 * onLoginClick callbacks, so typed values stay with the screen they were typed on.
 */
package com.dravidex.app.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldTextField
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.red

@Composable
fun LoginScreen(
    state: AuthState,
    onLogin: (username: String, password: String) -> Unit,
    onRegisterClick: () -> Unit
) {
    // rememberSaveable keeps the typed text across configuration changes; the values are passed to
    // onLogin untrimmed, so any trimming is left to the callback.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    AuthForm(title = L10n.t("auth_login_title")) {
        GoldTextField(username, { username = it }, L10n.t("auth_username"), Modifier.fillMaxWidth())
        GoldTextField(password, { password = it }, L10n.t("auth_password"), Modifier.fillMaxWidth(), password = true, keyboardType = KeyboardType.Password)
        // The error line is added only while state.error is non-null, so it takes no space when
        // there is no error.
        state.error?.let { Text(it, color = red, style = MaterialTheme.typography.bodySmall) }
        // The button is disabled while isLoading is true, so a second tap cannot send a duplicate
        // request while one is running.
        GoldButton(L10n.t("auth_login_button"), { onLogin(username, password) }, Modifier.fillMaxWidth(), enabled = !state.isLoading, loading = state.isLoading)
        // Only the callback runs here; the username and password typed on this screen are not
        // passed to the register screen.
        TextButton(onClick = onRegisterClick, content = ComposableSingletonsAuthScreens.noAccountLabel)
    }
}

@Composable
fun RegisterScreen(
    state: AuthState,
    onRegister: (username: String, password: String, nickname: String, referralCode: String) -> Unit,
    onLoginClick: () -> Unit
) {
    // Nickname and referral code are not checked here and may be sent as empty strings.
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var nickname by rememberSaveable { mutableStateOf("") }
    var referralCode by rememberSaveable { mutableStateOf("") }
    AuthForm(title = L10n.t("auth_register_title")) {
        GoldTextField(username, { username = it }, L10n.t("auth_username"), Modifier.fillMaxWidth())
        GoldTextField(password, { password = it }, L10n.t("auth_password"), Modifier.fillMaxWidth(), password = true, keyboardType = KeyboardType.Password)
        GoldTextField(nickname, { nickname = it }, L10n.t("auth_nickname"), Modifier.fillMaxWidth())
        GoldTextField(referralCode, { referralCode = it }, L10n.t("auth_referral_code"), Modifier.fillMaxWidth())
        state.error?.let { Text(it, color = red, style = MaterialTheme.typography.bodySmall) }
        // All four values go to onRegister exactly as typed, in the order username, password,
        // nickname, referral code.
        GoldButton(L10n.t("auth_register_button"), { onRegister(username, password, nickname, referralCode) }, Modifier.fillMaxWidth(), enabled = !state.isLoading, loading = state.isLoading)
        TextButton(onClick = onLoginClick, content = ComposableSingletonsAuthScreens.hasAccountLabel)
    }
}

@Composable
private fun AuthForm(title: String, content: @Composable () -> Unit) {
    // The background is set before verticalScroll, so it fills the whole screen; the padding comes
    // after it, so the padding scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(VickoinTheme.colors.bg)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 48.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(title, color = gold, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineMedium)
        // The caller's content follows the title, and every child gets the same 16.dp spacing from
        // spacedBy.
        content()
    }
}
