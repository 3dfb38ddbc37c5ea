/*
 * Shows one wallet transaction as a card, with its localized type, optional remark and hash, and
 * creation time on the left, and its amount and colored status on the right. The type string and
 * numeric status are turned into labels here. An unknown type shows its raw string, and an unknown
 * status shows no status line.
 */
package com.dravidex.app.ui.screens.vk

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.dravidex.app.data.remote.dto.TransactionDto
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.Gold
import com.dravidex.app.ui.theme.Green
import com.dravidex.app.ui.theme.Red
import com.dravidex.app.ui.theme.TextGray
import com.dravidex.app.ui.theme.TextWhite

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun VkTransactionItem(tx: TransactionDto) {
    // The formatter is built again on each recomposition and uses the device's default locale and
    // time zone.
    val dateFmt = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    // Each known type maps to its own translation key, and any other value is shown as it stands.
    val typeLabel = when (tx.type) {
        "deposit" -> L10n.t("wallet_deposit_usdt")
        "interest" -> L10n.t("wallet_tx_interest")
        "exchange_out" -> L10n.t("wallet_exchange_to_usdt")
        "exchange_in" -> L10n.t("wallet_exchange_to_vk")
        "trade_profit" -> L10n.t("vk_tx_profit")
        "trade_loss" -> L10n.t("vk_tx_loss")
        "trade_draw" -> L10n.t("vk_tx_draw")
        "trade_open" -> L10n.t("vk_tx_open")
        "transfer_out" -> L10n.t("wallet_transfer_out")
        "transfer_in" -> L10n.t("wallet_transfer_in")
        "withdraw" -> L10n.t("wallet_withdraw_usdt")
        "recharge" -> L10n.t("wallet_recharge")
        else -> tx.type
    }
    val statusLabel = when (tx.status) {
        // Recharges have their own pending text, and every other type shares the pending-review
        // text.
        0 -> if (tx.type == "recharge") L10n.t("wallet_recharge_pending") else L10n.t("vk_status_pending_review")
        // Status 1 depends on the type: a withdraw reads as awaiting payment, while every other
        // type reads as done.
        1 -> if (tx.type == "recharge") L10n.t("vk_status_done") else if (tx.type == "withdraw") L10n.t("vk_status_pending_pay") else L10n.t("vk_status_done")
        2 -> L10n.t("vk_status_rejected")
        3 -> L10n.t("vk_status_paid")
        else -> ""
    }
    GoldCard(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The weight lets the left column take the leftover width, so the amount column keeps
            // its natural width.
            Column(Modifier.weight(1f)) {
                Text(typeLabel, color = TextWhite, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                // The remark is used without a null check, but the hash may be null.
                if (tx.remark.isNotBlank()) {
                    Text(tx.remark, color = TextGray, style = MaterialTheme.typography.bodySmall)
                }
                if (!tx.txHash.isNullOrBlank()) {
                    Text("tx: ${tx.txHash}", color = TextGray, style = MaterialTheme.typography.labelSmall)
                }
                // createTime is taken as seconds since the epoch, so 60 becomes 60000 ms.
                val timeMs = tx.createTime.toLong() * 1000L
                Text(dateFmt.format(Date(timeMs)), color = TextGray, style = MaterialTheme.typography.labelSmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                // An amount that does not parse shows as 0.0000, and "12.5" shows as 12.5000 under
                // the default locale.
                val amt = tx.amount.toDoubleOrNull() ?: 0.0
                Text(
                    String.format("%.4f", amt),
                    color = TextWhite,
                    style = MaterialTheme.typography.titleMedium
                )
                if (statusLabel.isNotBlank()) {
                    // Statuses 1 and 3 are green, 2 is red, and 0 is gold.
                    val statusColor = when (tx.status) {
                        1 -> Green
                        2 -> Red
                        3 -> Green
                        else -> Gold
                    }
                    Text(statusLabel, color = statusColor, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
    }
}
