/*
 * Shows whether Google Authenticator is bound to the account and lets the user start binding or
 * turn it off. On first composition it asks GaViewModel to load the status, then redraws from the
 * model's state, which carries isLoading, isEnabled and an optional error. When GA is not bound,
 * the screen offers a button that hands navigation to the caller. When GA is bound, it opens a
 * local dialog that collects a six-digit code and passes it to model.disable. The dialog's
 * visibility and the typed code live only in this composable, not in the model.
 */
package com.dravidex.app.ui.screens.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Security
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel

import com.dravidex.app.ui.components.GhostButton
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldTextField
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme

/**
 * Renders the account security screen.
 */
@Composable
fun AccountSecurityScreen(
    onBack: () -> Unit,
    onNavigateToGaSetup: () -> Unit,
    model: GaViewModel = hiltViewModel(),
) {
    // Each state.value read below subscribes this composable, so any change to isLoading,
    // isEnabled or error recomposes the screen.
    val state = model.state.collectAsState()
    // Uses remember, not rememberSaveable, so an open dialog and its digits are kept across
    // recompositions but lost on a configuration change such as rotation.
    var showDisableDialog by remember { mutableStateOf(false) }
    // Only the confirm action clears this, so after cancel or dismiss, reopening the dialog shows
    // the digits typed before.
    var disableCode by remember { mutableStateOf("") }

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition triggered by state changes.
    LaunchedEffect(Unit) { model.loadStatus() }

    // The Scaffold's inner padding is applied before the extra 16dp so the content starts below
    // the top bar rather than under it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = securityTitle,
                navigationIcon = { IconButton(onClick = onBack, content = securityBackIcon) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg),
            )
        },
        containerColor = VickoinTheme.colors.bg,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(VickoinTheme.colors.bg)
                .padding(padding)
                .padding(16.dp),
        ) {
            // GA card
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.medium,
                colors = CardDefaults.cardColors(containerColor = VickoinTheme.colors.surface),
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Decorative only; the null description lets screen readers skip it, since the
                    // title text below names the card.
                    Icon(
                        imageVector = Icons.Default.Security,
                        contentDescription = null,
                        tint = VickoinTheme.colors.gold,
                        modifier = Modifier.size(48.dp),
                    )
                    Text(
                        text = L10n.t("google_auth"),
                        style = MaterialTheme.typography.titleMedium,
                        color = VickoinTheme.colors.label,
                    )
                    Spacer(Modifier.height(4.dp))

                    // The loading text appears only while GA is not known to be enabled. During a
                    // reload of an enabled account, the bound branch stays on screen.
                    if (state.value.isLoading && !state.value.isEnabled) {
                        // Initial loading state — show a simple loading text
                        Text(
                            text = L10n.t("ga_loading"),
                            color = VickoinTheme.colors.textSecondary,
                        )
                    } else if (!state.value.isEnabled) {
                        // Also shown once loading ends with isEnabled false, including after a
                        // failed load where the error text appears under the card.
                        Text(
                            text = L10n.t("ga_not_bound"),
                            color = VickoinTheme.colors.textSecondary,
                        )
                        Spacer(Modifier.height(12.dp))
                        // This screen does not navigate itself; moving to the setup flow is left
                        // entirely to the caller's callback.
                        GoldButton(
                            text = L10n.t("bind_now"),
                            onClick = onNavigateToGaSetup,
                            modifier = Modifier.fillMaxWidth(),
                            leadingIcon = Icons.Default.QrCode2,
                        )
                    } else {
                        Text(
                            text = L10n.t("ga_bound"),
                            color = VickoinTheme.colors.up,
                        )
                        Spacer(Modifier.height(12.dp))
                        // Only opens the dialog; no request is made until the user confirms with a
                        // full code.
                        GhostButton(
                            text = L10n.t("ga_disable"),
                            onClick = { showDisableDialog = true },
                            modifier = Modifier.fillMaxWidth(),
                        )
                    }
                }
            }

            // Error display
            if (state.value.error != null) {
                Spacer(Modifier.height(16.dp))
                // Every read of state.value in one composition sees the same snapshot, so the null
                // check above still applies to this non-null assertion.
                Text(
                    text = state.value.error!!,
                    style = MaterialTheme.typography.bodyMedium,
                    color = VickoinTheme.colors.down,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth(),
                )
            }

            Spacer(Modifier.height(16.dp))

            // Description
            Text(
                text = L10n.t("account_security_desc"),
                style = MaterialTheme.typography.bodySmall,
                color = VickoinTheme.colors.textSecondary,
                textAlign = TextAlign.Start,
            )
        }
    }

    // Disable GA dialog
    if (showDisableDialog) {
        // The dialog is drawn after the Scaffold and appears above it. A back press or a tap
        // outside calls onDismissRequest, which hides the dialog but keeps disableCode.
        AlertDialog(
            onDismissRequest = {
                showDisableDialog = false
            },
            title = { Text(L10n.t("ga_disable")) },
            text = {
                Column {
                    Text(
                        text = L10n.t("ga_disable_prompt"),
                        color = VickoinTheme.colors.textSecondary,
                    )
                    Spacer(Modifier.height(12.dp))
                    // Each edit is accepted whole or rejected whole: typing a seventh digit or
                    // pasting "123 456" leaves the field unchanged, while pasting "123456" is
                    // taken. An empty string passes the check, so the field can be cleared.
                    GoldTextField(
                        value = disableCode,
                        onValueChange = { if (it.length <= 6 && it.all { c -> c.isDigit() }) disableCode = it },
                        label = L10n.t("ga_dynamic_code"),
                        keyboardType = KeyboardType.NumberPassword,
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        model.disable(disableCode)
                        showDisableDialog = false
                        disableCode = ""
                    },
                    enabled = disableCode.length == 6,
                ) {
                    // The confirm button is enabled only at exactly six digits. Clicking it calls
                    // model.disable, then closes the dialog and clears the code without waiting.
                    // Any outcome shows up only through model.state, as isEnabled or error.
                    Text(L10n.t("ga_disable"), color = VickoinTheme.colors.down)
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showDisableDialog = false
                }) {
                    // Does the same as onDismissRequest: it hides the dialog and leaves the typed
                    // code in place.
                    Text(L10n.t("cancel"), color = VickoinTheme.colors.textSecondary)
                }
            },
            containerColor = VickoinTheme.colors.surface,
        )
    }
}

/**
 * A top-level lambda, so the top bar gets the same title content instance on every recomposition.
 */
private val securityTitle: @Composable () -> Unit = { Text(L10n.t("account_security_title"), color = VickoinTheme.colors.textPrimary) }

/**
 * Content slot for the IconButton; the localized description makes the back action announceable.
 */
private val securityBackIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.ArrowBack, contentDescription = L10n.t("common_back"), tint = VickoinTheme.colors.textPrimary)
}

private val disableGoogleButtonContent: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Lock, null, modifier = Modifier.size(18.dp))
    Spacer(Modifier.width(8.dp))
    Text(L10n.t("ga_disable_google"))
}

private val confirmDisableButtonContent: @Composable RowScope.() -> Unit = {
    Text(L10n.t("ga_confirm_disable"), color = VickoinTheme.colors.down)
}

private val cancelButtonContent: @Composable RowScope.() -> Unit = {
    Text(L10n.t("common_cancel"), color = VickoinTheme.colors.textSecondary)
}

private val disableDialogTitle: @Composable () -> Unit = { Text(L10n.t("ga_disable_google"), color = VickoinTheme.colors.textPrimary) }
