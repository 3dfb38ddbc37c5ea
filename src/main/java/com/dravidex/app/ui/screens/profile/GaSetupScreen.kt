/*
 * Runs a two-step authenticator setup: it asks GaViewModel to start setup, shows the returned QR,
 * account and secret next to a code field, and after verification shows recovery codes that the
 * user must acknowledge. GaSetupScreen reads the view model's state flow and picks one of four
 * views in a fixed priority order, based on which fields are set. The view model holds setup data,
 * codes, errors and loading. The typed code and the acknowledgement checkbox are local Compose
 * state. The private content composables take plain values and callbacks, so they never touch the
 * view model.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldTextField
import com.dravidex.app.ui.screens.wallet.QrCodeImage

internal val gaSetupTitle: @Composable () -> Unit = { Text(L10n.t("ga_title"), color = VickoinTheme.colors.textPrimary) }

/**
 * Same slot-lambda form for a back arrow; the content description uses the common_back text so
 * screen readers announce it.
 */
internal val gaSetupBackIcon: @Composable () -> Unit = {
    Icon(
        Icons.Filled.ArrowBack, 
        contentDescription = L10n.t("common_back"), 
        tint = VickoinTheme.colors.textPrimary
    )
}

/**
 * By default hiltViewModel() gives a GaViewModel scoped to the current navigation entry, so its
 * state outlives recomposition and configuration changes while that entry lives.
 */
@Composable
fun GaSetupScreen(
    onBack: () -> Unit,
    onFinished: () -> Unit,
    viewModel: GaViewModel = hiltViewModel(),
) {
    // collectAsState recomposes the screen on each new state value, and the by delegate makes each
    // read of state see the latest one.
    val state by viewModel.state.collectAsState()
    // The entered code lives in the screen, not the view model. It is read when Verify is tapped
    // and passed to verify.
    val code = remember { mutableStateOf("") }

    // Keyed on Unit, the effect runs once when the screen enters composition, not on each
    // recomposition. The check skips startSetup when the view model already holds setup data or
    // recovery codes, so it is not called again over data already on screen.
    LaunchedEffect(Unit) { if (state.setupInfo == null && state.recoveryCodes == null) viewModel.startSetup() }

    @OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
    androidx.compose.material3.Scaffold(
        topBar = {
            androidx.compose.material3.TopAppBar(
                title = { Text(L10n.t("ga_setup")) },
                navigationIcon = { GaSetupBackButton(onBack) },
                colors = androidx.compose.material3.TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg),
            )
        },
        containerColor = VickoinTheme.colors.bg,
    ) { pad ->
        when {
            // Recovery codes are checked first, so once they exist they replace the setup form
            // even if setupInfo is still set. The !! is needed because state is a delegated
            // property, and Kotlin does not smart-cast through it.
            state.recoveryCodes != null -> RecoveryCodesContent(state.recoveryCodes!!, onFinished, Modifier.padding(pad))
            // setupInfo is checked before isLoading, so during verification the form stays visible
            // and only the button shows progress.
            state.setupInfo != null -> {
                val info = state.setupInfo!!
                SetupContent(
                    secret = info.secret,
                    otpauth = info.otpauth,
                    account = info.account,
                    code = code.value,
                    onCodeChange = GaSetupCodeFilter(code),
                    error = state.error,
                    isLoading = state.isLoading,
                    onVerify = GaSetupVerifyAction(viewModel, code),
                    modifier = Modifier.padding(pad),
                )
            }
            // Reached only with neither codes nor setup info. It shows a spinner while loading,
            // and otherwise the error view with state.error or the ga_load_failed fallback.
            state.isLoading -> Box(
                Modifier.fillMaxSize().padding(pad),
                contentAlignment = Alignment.Center,
            ) { androidx.compose.material3.CircularProgressIndicator(color = VickoinTheme.colors.primaryStrong) }
            else -> SetupErrorContent(
                error = state.error ?: L10n.t("ga_load_failed"),
                onRetry = GaSetupStartAction(viewModel),
                onBack = onBack,
                modifier = Modifier.padding(pad),
            )
        }
    }
}

/**
 * Shown when setup data is missing and nothing is loading. The ga_regenerate button calls onRetry,
 * which GaSetupScreen builds with GaSetupStartAction.
 */
@Composable
private fun SetupErrorContent(
    error: String,
    onRetry: () -> Unit,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) = Column(modifier.fillMaxSize().background(VickoinTheme.colors.bg).padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center) {
    Icon(Icons.Filled.Warning, null, tint = VickoinTheme.colors.down, modifier = Modifier.size(48.dp))
    Spacer(Modifier.height(16.dp))
    Text(text = L10n.t("common_load_failed"), color = VickoinTheme.colors.textPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(8.dp))
    Text(text = error, color = VickoinTheme.colors.textSecondary, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
    Spacer(Modifier.height(24.dp))
    GoldButton(text = L10n.t("ga_regenerate"), onClick = onRetry, modifier = Modifier.fillMaxWidth())
    Spacer(Modifier.height(12.dp))
    // Modifier order matters here: clip before clickable keeps the press ripple inside the rounded
    // corners, and padding after clickable puts the 8 dp inside the touch area, enlarging the
    // target.
    Text(
        text = L10n.t("common_back"),
        color = VickoinTheme.colors.primaryStrong,
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.Bold,
        modifier = Modifier.clip(RoundedCornerShape(8.dp)).clickable { onBack() }.padding(8.dp),
    )
}

/**
 * Stateless form: every value comes in as a parameter and every edit leaves through onCodeChange
 * or onVerify. verticalScroll comes after padding, so content scrolls inside the 24 dp inset.
 */
@Composable
private fun SetupContent(
    secret: String,
    otpauth: String,
    account: String,
    code: String,
    onCodeChange: (String) -> Unit,
    error: String?,
    isLoading: Boolean,
    onVerify: () -> Unit,
    modifier: Modifier = Modifier,
) = Column(modifier.fillMaxSize().background(VickoinTheme.colors.bg).padding(24.dp).verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.CenterHorizontally) {
    Text(text = L10n.t("ga_scan_bind"), color = VickoinTheme.colors.textPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    Spacer(Modifier.height(8.dp))
    Text(text = L10n.t("ga_scan_desc_full"), color = VickoinTheme.colors.textSecondary, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
    Spacer(Modifier.height(24.dp))

    // QR
    androidx.compose.material3.Surface(modifier = Modifier.padding(8.dp), shape = MaterialTheme.shapes.medium, color = VickoinTheme.colors.surface, shadowElevation = 4.dp) {
        // The QR encodes the otpauth string unchanged, rendered at 220 dp inside the 16 dp
        // padding.
        QrCodeImage(content = otpauth, sizeDp = 220, modifier = Modifier.padding(16.dp))
    }

    Spacer(Modifier.height(16.dp))
    // The account, and below it the secret, are passed to L10n.t as extra arguments next to their
    // text keys, rather than joined to a label here.
    Text(text = L10n.t("ga_account", account), color = VickoinTheme.colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
    Spacer(Modifier.height(8.dp))
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        // weight(1f) gives the secret the row's remaining width, so a long secret wraps inside the
        // screen.
        Text(text = L10n.t("ga_secret", secret), color = VickoinTheme.colors.textPrimary, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
    }

    Spacer(Modifier.height(24.dp))
    // NumberPassword requests a numeric keyboard. The field only shows code and reports edits, so
    // typed digits appear only after the caller writes them back into its state.
    GoldTextField(value = code, onValueChange = onCodeChange, label = L10n.t("ga_input_code"), keyboardType = androidx.compose.ui.text.input.KeyboardType.NumberPassword, modifier = Modifier.fillMaxWidth())

    // The spacer and error text take space only when an error is set, so the button moves down
    // when one appears.
    if (error != null) {
        Spacer(Modifier.height(12.dp))
        Text(text = error, color = VickoinTheme.colors.down, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
    }
    Spacer(Modifier.height(24.dp))
    // isLoading goes to the button, which is how progress shows while the form stays up.
    GoldButton(text = L10n.t("ga_verify_open"), onClick = onVerify, modifier = Modifier.fillMaxWidth(), isLoading = isLoading)
}

/**
 * Shown after verification: it lists the codes and keeps Done disabled until the acknowledgement
 * box is ticked.
 */
@Composable
private fun RecoveryCodesContent(
    codes: List<String>,
    onFinished: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // ack is remembered only here, so it starts false each time this view enters composition and
    // is lost when it leaves.
    var ack by remember { mutableStateOf(false) }
    Column(modifier.fillMaxSize().background(VickoinTheme.colors.bg).padding(24.dp).verticalScroll(rememberScrollState()), horizontalAlignment = Alignment.Start) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(Icons.Filled.Warning, null, tint = VickoinTheme.colors.down, modifier = Modifier.size(28.dp))
            Spacer(Modifier.width(12.dp))
            Text(text = L10n.t("ga_enabled_full"), color = VickoinTheme.colors.textPrimary, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.height(16.dp))

        Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = VickoinTheme.colors.down.copy(alpha = 0.1f)), shape = MaterialTheme.shapes.medium) {
            Text(text = L10n.t("ga_recovery_note"), color = VickoinTheme.colors.textSecondary, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(16.dp))
        }

        Spacer(Modifier.height(16.dp))
        // Recovery codes in a 2-column grid
        codes.chunked(2).forEach { row ->
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // chunked(2) pairs the codes into rows; five codes give rows [1,2], [3,4], [5].
                // Each box has weight 1f, so a pair splits the width in half while a lone last
                // code fills its row.
                row.forEach { code ->
                    Box(Modifier.weight(1f).padding(4.dp).background(VickoinTheme.colors.surfaceVariant, RoundedCornerShape(8.dp)).padding(12.dp), contentAlignment = Alignment.Center) {
                        Text(text = code, color = VickoinTheme.colors.textPrimary, style = MaterialTheme.typography.bodyLarge, fontWeight = FontWeight.Bold, letterSpacing = 1.sp)
                    }
                }
            }
        }

        Spacer(Modifier.height(24.dp))
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // The checkbox only sets ack, which in turn decides whether Done is enabled.
            androidx.compose.material3.Checkbox(
                checked = ack,
                onCheckedChange = { ack = it },
                colors = androidx.compose.material3.CheckboxDefaults.colors(checkedColor = VickoinTheme.colors.primaryStrong),
            )
            Text(text = L10n.t("ga_ack_full"), color = VickoinTheme.colors.textPrimary, style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(Modifier.height(16.dp))
        // onFinished can fire only while ack is true; apart from it, the top bar back button is
        // the only way out of this view.
        GoldButton(text = L10n.t("common_done"), onClick = onFinished, modifier = Modifier.fillMaxWidth(), enabled = ack)
    }
}
