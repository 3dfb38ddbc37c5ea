/*
 * Renders a form for setting or changing a security password. It reads every field value and
 * status from the view model's state and sends each edit and the submit back through the view
 * model's setters. The securityPwdSet flag picks the mode: when it is true, an old-password field
 * is added and the title and button labels switch to their edit texts. After a successful submit
 * that produced a message, the screen clears the message and calls onBack.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.components.GoldOutlinedButton
import com.dravidex.app.ui.components.GoldTextField
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.green
import com.dravidex.app.ui.theme.red
import kotlinx.coroutines.delay

@Composable
fun SecurityPwdScreen(onBack: () -> Unit, viewModel: SecurityPwdViewModel = hiltViewModel()) {
    // Collecting the state flow makes the screen recompose each time the view model emits a new
    // state.
    val s by viewModel.state.collectAsState()
    // On success, keep the message visible briefly before leaving the screen.
    LaunchedEffect(s.msg, s.success) {
        if (s.msg != null && s.success) {
            delay(1500)
            // The key change from clearMsg only takes effect at the next recomposition, so onBack
            // on the next line still runs.
            viewModel.clearMsg()
            onBack()
        }
    }
    Column(Modifier.fillMaxSize().background(VickoinTheme.colors.bg)) {
        TopAppBar(
            title = { Text(if (s.securityPwdSet) L10n.t("secpwd_title_edit") else L10n.t("secpwd_title_set"), color = gold, fontWeight = FontWeight.Bold) },
            navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, null, tint = gold) } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg))
        // Vertical scrolling keeps every field and button reachable on short screens or with the
        // keyboard open.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            GoldCard(Modifier.fillMaxWidth()) {
                Text(L10n.t("secpwd_tips"), style = MaterialTheme.typography.bodySmall)
            }
            GoldCard(Modifier.fillMaxWidth()) {
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The login password field is shown in both set and edit modes.
                    GoldTextField(s.loginPassword, viewModel::setLoginPassword, L10n.t("secpwd_login_pwd"), password = true, keyboardType = KeyboardType.Password)
                    // The old password field is shown only when a security password already
                    // exists.
                    if (s.securityPwdSet) GoldTextField(s.oldPwd, viewModel::setOldPwd, L10n.t("secpwd_old_pwd"), password = true, keyboardType = KeyboardType.Password)
                    GoldTextField(s.newPwd, viewModel::setNewPwd, L10n.t("secpwd_new_pwd_hint"), password = true, keyboardType = KeyboardType.Password)
                    GoldTextField(s.confirm, viewModel::setConfirm, L10n.t("secpwd_confirm_pwd_label"), password = true, keyboardType = KeyboardType.Password)
                }
            }
            // Failure messages are drawn in red, the success message in green until the screen
            // leaves.
            s.msg?.let { Text(it, color = if (s.success) green else red, style = MaterialTheme.typography.bodySmall) }
            // The submit button passes s.isSubmitting to its loading flag, so it follows the view
            // model's submit progress.
            GoldButton(if (s.securityPwdSet) L10n.t("secpwd_btn_change") else L10n.t("secpwd_btn_set"), viewModel::submit, Modifier.fillMaxWidth(), loading = s.isSubmitting)
            // This button leaves through onBack without submitting and without clearing any
            // message.
            GoldOutlinedButton(L10n.t("common_back"), onBack, Modifier.fillMaxWidth())
        }
    }
}
