/*
 * Renders a withdrawal form driven entirely by the state flow of WithdrawViewModel. Each input
 * sends its edits to a view-model setter, and the screen redraws from the collected state, so the
 * form keeps no field values of its own. A local toast string shows short messages at the bottom
 * of the screen. When the state reports success, the screen shows that message, waits, clears the
 * success through the view model and then navigates back.
 */
package com.dravidex.app.ui.screens.wallet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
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
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.VickoinTheme
import com.dravidex.app.ui.theme.black
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.red

/**
 * onBack serves both the app-bar arrow and the automatic exit after a successful withdrawal.
 * viewModel defaults to the instance supplied by Hilt for the current navigation entry.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun WithdrawScreen(
    onBack: () -> Unit,
    viewModel: WithdrawViewModel = hiltViewModel()
) {
    // Every field below reads from this snapshot, which recomposes the screen whenever the view
    // model emits a new state.
    val state by viewModel.state.collectAsState()
    // Held only in composition, so a pending toast is lost if the screen leaves composition.
    var toast by remember { mutableStateOf<String?>(null) }
    // Keyed on toast, so each new message restarts the 1800 ms timer. Setting toast back to null
    // relaunches the effect, which then does nothing. Assigning an equal string while one is
    // showing does not restart the timer, because the state value does not change.
    LaunchedEffect(toast) { if (toast != null) { kotlinx.coroutines.delay(1800); toast = null } }
    // Runs whenever successMsg changes. A null value does nothing, and a non-null one starts the
    // toast-then-exit sequence.
    LaunchedEffect(state.successMsg) {
        // This shares the toast's 1800 ms delay, so the toast clears at about the moment of
        // navigation. If the screen leaves composition during the delay, the coroutine is
        // cancelled and neither clearSuccess nor onBack runs.
        state.successMsg?.let { toast = it; kotlinx.coroutines.delay(1800); viewModel.clearSuccess(); onBack() }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(L10n.t("withdraw")) },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = VickoinTheme.colors.bg)
            )
        },
        containerColor = VickoinTheme.colors.bg
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // The spinner sits above the cards without hiding them, so the form stays visible and
            // editable while loading.
            if (state.isLoading) Box(modifier = Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = gold) }
            // Nothing is drawn while error is null.
            state.error?.let { Text(it, color = red, style = MaterialTheme.typography.bodyMedium) }

            GoldCard(modifier = Modifier.fillMaxWidth()) {
                Text(L10n.t("withdraw_coin"), style = MaterialTheme.typography.labelLarge, color = VickoinTheme.colors.textSec)
                Spacer(Modifier.height(8.dp))
                // This is display only. No control on this screen changes the coin.
                Text(state.coin, style = MaterialTheme.typography.titleMedium, color = VickoinTheme.colors.text)
            }

            GoldCard(modifier = Modifier.fillMaxWidth()) {
                Text(L10n.t("withdraw_network"), style = MaterialTheme.typography.labelLarge, color = VickoinTheme.colors.textSec)
                Spacer(Modifier.height(8.dp))
                // Remembered inside this card's content, so the open or closed state belongs to
                // this menu alone.
                var netExpanded by remember { mutableStateOf(false) }
                Box {
                    OutlinedButton(
                        onClick = { netExpanded = true },
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        colors = ButtonDefaults.outlinedButtonColors(containerColor = VickoinTheme.colors.card, contentColor = VickoinTheme.colors.text),
                        border = androidx.compose.foundation.BorderStroke(1.dp, VickoinTheme.colors.cardBr)
                    ) {
                        // Button content lays out as a row, so weight(1f) lets the label take the
                        // spare width and keeps the arrow at the right edge.
                        Text(state.network, modifier = Modifier.weight(1f))
                        Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                    }
                    DropdownMenu(expanded = netExpanded, onDismissRequest = { netExpanded = false }) {
                        // Each item calls setNetwork before closing the menu. The button label
                        // changes only once the view model emits the new network. An empty
                        // networks list opens an empty menu.
                        state.networks.forEach { n -> DropdownMenuItem(text = { Text(n) }, onClick = { viewModel.setNetwork(n); netExpanded = false }) }
                    }
                }
            }

            GoldCard(modifier = Modifier.fillMaxWidth()) {
                Text(L10n.t("withdraw_address"), style = MaterialTheme.typography.labelLarge, color = VickoinTheme.colors.textSec)
                Spacer(Modifier.height(8.dp))
                // This is a controlled field: it shows only state.address, so if setAddress
                // rejects or rewrites the input, the text follows that result.
                OutlinedTextField(value = state.address, onValueChange = viewModel::setAddress, modifier = Modifier.fillMaxWidth())
            }

            GoldCard(modifier = Modifier.fillMaxWidth()) {
                Text(L10n.t("withdraw_amount"), style = MaterialTheme.typography.labelLarge, color = VickoinTheme.colors.textSec)
                Spacer(Modifier.height(8.dp))
                // The raw text goes to setAmount with the default keyboard, so any parsing or
                // validation is left to the view model.
                OutlinedTextField(value = state.amount, onValueChange = viewModel::setAmount, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Each pair maps a percentage to its label. MAX sends 100, the same as a
                    // full-balance request. For example, tapping 50% calls setAmountPct(50).
                    listOf(25 to "25%", 50 to "50%", 75 to "75%", 100 to "MAX").forEach { (pct, label) ->
                        OutlinedButton(onClick = { viewModel.setAmountPct(pct) }, modifier = Modifier.weight(1f), contentPadding = PaddingValues(10.dp), shape = RoundedCornerShape(12.dp)) {
                            Text(label, color = gold, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                }
            }

            GoldCard(modifier = Modifier.fillMaxWidth()) {
                Text(L10n.t("wallet_sec_pwd_label"), style = MaterialTheme.typography.labelLarge, color = VickoinTheme.colors.textSec)
                Spacer(Modifier.height(8.dp))
                OutlinedTextField(
                    value = state.securityPwd,
                    onValueChange = viewModel::setSecurityPwd,
                    modifier = Modifier.fillMaxWidth(),
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
                )
            }

            // submit takes no arguments and works from the view model's current state. While
            // isSubmitting is true, the button shows its loading state.
            GoldButton(
                text = L10n.t("withdraw_submit"),
                onClick = viewModel::submit,
                modifier = Modifier.fillMaxWidth(),
                loading = state.isSubmitting
            )
        }
    }
    // This is drawn after the Scaffold in the same parent, so it layers over the screen content at
    // the bottom centre.
    toast?.let { msg ->
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
            // Modifier order matters here. The first padding is an outer margin, the background
            // fills the pill shape, and the last padding is inner space around the text.
            Text(msg, color = black, style = MaterialTheme.typography.bodyMedium,
                modifier = Modifier.padding(bottom = 32.dp).background(gold, RoundedCornerShape(20.dp)).padding(horizontal = 20.dp, vertical = 10.dp))
        }
    }
}
