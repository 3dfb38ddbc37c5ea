/*
 * Renders the form body of a wallet action dialog as one column: the title, an amount field, an
 * optional hint, address field, security password field and status message, then a cancel and
 * confirm button pair. It holds no state of its own. Every shown value and every callback comes in
 * through the constructor, so the caller keeps the amount, address and password and must supply a
 * new instance with updated values for edits to appear. Each flag or nullable field decides on its
 * own whether its block is drawn.
 */
package com.dravidex.app.ui.screens.wallet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldOutlinedButton
import com.dravidex.app.ui.components.GoldTextField
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.Gold
import com.dravidex.app.ui.theme.Green
import com.dravidex.app.ui.theme.Red
import com.dravidex.app.ui.theme.TextGray

// Content of the wallet action dialog, placed inside a GoldCard.
internal class WalletActionDialogContent(
    private val title: String,
    private val amount: String,
    private val onAmountChange: (String) -> Unit,
    private val amountLabel: String,
    private val hint: String?,
    private val needAddress: Boolean,
    private val address: String,
    private val onAddressChange: (String) -> Unit,
    private val needSecurityPwd: Boolean,
    private val securityPwd: String,
    private val onSecurityPwdChange: (String) -> Unit,
    private val msg: String?,
    private val success: Boolean,
    private val onDismiss: () -> Unit,
    private val onConfirm: () -> Unit,
    private val isSubmitting: Boolean,
) {

    /**
     * Must be called from a composable scope. The instance is invoked like a function, for example
     * WalletActionDialogContent(...)().
     */
    @Composable
    operator fun invoke() {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text(
                    title,
                    style = MaterialTheme.typography.titleLarge,
                    color = Gold,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The field shows amount exactly as passed in and reports each edit through
                // onAmountChange. The Decimal keyboard only shapes the on-screen keys; nothing
                // here parses or checks the text.
                GoldTextField(
                    value = amount,
                    onValueChange = onAmountChange,
                    label = amountLabel,
                    keyboardType = KeyboardType.Decimal
                )
                // A null hint drops both the text and its 8dp spacer, so no gap is left. An empty
                // string still draws the spacer.
                if (hint != null) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(hint, style = MaterialTheme.typography.bodySmall, color = TextGray)
                }
                // When needAddress is false, the address and onAddressChange fields are simply not
                // used.
                if (needAddress) {
                    Spacer(modifier = Modifier.height(12.dp))
                    GoldTextField(
                        value = address,
                        onValueChange = onAddressChange,
                        label = L10n.t("wallet_address_label")
                    )
                }
                if (needSecurityPwd) {
                    Spacer(modifier = Modifier.height(12.dp))
                    // Like the other fields, the password is shown from securityPwd and changes
                    // only through the caller's onSecurityPwdChange.
                    GoldTextField(value = securityPwd, onValueChange = onSecurityPwdChange, label = L10n.t("wallet_security_pwd"), isPassword = true, keyboardType = KeyboardType.Password)
                }
                if (msg != null) {
                    Spacer(modifier = Modifier.height(8.dp))
                    // success only picks the colour: true draws msg in Green and false in Red. It
                    // has no effect when msg is null.
                    Text(msg, style = MaterialTheme.typography.bodySmall, color = if (success) Green else Red)
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Both buttons take weight 1f, so they split the row width left after the 12dp gap
                // equally.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                    GoldOutlinedButton(L10n.t("common_cancel"), onDismiss, modifier = Modifier.weight(1f))
                    // isSubmitting becomes the confirm button's loading state, while onConfirm is
                    // passed on unchanged. The cancel button gets no such flag.
                    GoldButton(L10n.t("common_confirm"), onConfirm, modifier = Modifier.weight(1f), isLoading = isSubmitting)
                }
            }
        }
}
