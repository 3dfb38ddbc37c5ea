/*
 * Second step of a two-factor log-in. It shows which username is being verified, limits the input
 * to at most six digits and passes the code to onVerify. Error text and loading state come from
 * the AuthState it is given, and the top bar's back arrow calls onBack. The code is kept in
 * rememberSaveable, so it survives a configuration change but starts empty each time the screen is
 * first opened.
 */
package com.dravidex.app.ui.screens.auth

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldTextField
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.red

@Composable
fun TwoFactorLoginScreen(
    username: String,
    state: AuthState,
    onVerify: (code: String) -> Unit,
    onBack: () -> Unit
) {
    var code by rememberSaveable { mutableStateOf("") }
    // The Scaffold's inner padding is applied before the extra 24.dp, so the content starts below
    // the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = ComposableSingletonsTwoFactorLoginScreen.title,
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletonsTwoFactorLoginScreen.backIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg)
            )
        },
        containerColor = VickoinTheme.colors.bg
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The username is passed as a format argument to the localized description.
            Text(L10n.t("auth_ga_desc", username), color = VickoinTheme.colors.textSecondary, style = MaterialTheme.typography.bodyMedium)
            // Authenticator codes are six digits; anything else typed is dropped.
            GoldTextField(code, { code = it.filter(Char::isDigit).take(6) }, L10n.t("auth_ga_code"), Modifier.fillMaxWidth(), keyboardType = KeyboardType.NumberPassword)
            // This is the shared AuthState error, so it shows whatever the latest verify attempt
            // reported.
            state.error?.let { Text(it, color = red, style = MaterialTheme.typography.bodySmall) }
            // The code is not checked for length here; a code shorter than six digits is passed to
            // onVerify as it is.
            GoldButton(L10n.t("auth_verify_button"), { onVerify(code) }, Modifier.fillMaxWidth(), enabled = !state.isLoading, loading = state.isLoading)
        }
    }
}
