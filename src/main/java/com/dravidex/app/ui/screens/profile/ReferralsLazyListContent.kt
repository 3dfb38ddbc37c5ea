/*
 * Builds the referrals screen's lazy list from a MyReferralsState holder. The list holds a card
 * with the user's referral code, a card with a registration link built from that code, and a title
 * with the referred-user count. It ends with either one row per referred user or an empty
 * placeholder. Copy and share buttons get function-object actions that call copyReferralLink and
 * shareReferralLink, which write to the system clipboard, raise a toast or launch a share chooser.
 * Each card keeps its own remembered copied flag, which copyReferralLink sets to swap the copy
 * icon for a check.
 */
package com.dravidex.app.ui.screens.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dravidex.app.ui.components.GoldButton
import com.dravidex.app.ui.components.GoldCard
import com.dravidex.app.ui.components.GoldOutlinedButton
import com.dravidex.app.ui.i18n.L10n
import com.dravidex.app.ui.theme.gold
import com.dravidex.app.ui.theme.textGray
import com.dravidex.app.ui.theme.textWhite

/** LazyColumn content of the referrals screen: code card, link card, list title and referred users. */
internal class ReferralsLazyListContent(
    private val state: State<MyReferralsState>,
) : (LazyListScope) -> Unit {
    /**
     * Emits the items in a fixed order: the first three are always present, and the tail of the
     * list depends on whether referredUsers is empty.
     */
    override fun invoke(scope: LazyListScope): Unit = with(scope) {
        item {
            val context = LocalContext.current
            // A null user falls back to an empty code rather than failing, so the card shows blank
            // text.
            val referralCode = state.value.user?.referralCode ?: ""
            // The flag is remembered per item, so it survives recomposition but stays separate
            // from the link card's flag; copying the code does not change the link button's icon.
            val showLinkCopied = remember { mutableStateOf(false) }
            GoldCard(modifier = Modifier.fillMaxWidth()) {
                ReferralCodeCardContent(referralCode, showLinkCopied, context)
            }
        }
        item {
            val context = LocalContext.current
            val referralCode = state.value.user?.referralCode ?: ""

            // Appends the code as the ref query parameter only when it has non-blank text. For
            // example, code AB12 yields a URL ending in register.html?ref=AB12, while an empty or
            // whitespace-only code yields the bare registration page.
            val promoLink = if (referralCode.isNotBlank()) {
                "https://referral.example/register.html?ref=$referralCode"
            } else {
                "https://referral.example/register.html"
            }

            val showLinkCopied = remember { mutableStateOf(false) }
            GoldCard(modifier = Modifier.fillMaxWidth()) {
                ReferralLinkCardContent(context, promoLink, showLinkCopied)
            }
        }
        // The localized title receives the referred-user count as a format argument, so it matches
        // the number of rows shown below.
        item {
            Text(
                text = L10n.t("referral_my_list", state.value.referredUsers.size),
                color = gold,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
            )
        }
        // Exactly one placeholder item replaces the rows when there are no referred users.
        if (state.value.referredUsers.isEmpty()) {
            item { ReferralsEmptyState() }
        } else {
            // Adds one list item per referred user, in list order, with no explicit keys.
            items(state.value.referredUsers) { user ->
                ReferredUserItem(user = user)
            }
        }
    }
}

/** My referral code with a copy button; the icon turns into a check once copied. */
@Composable
internal fun ReferralCodeCardContent(referralCode: String, showLinkCopied: MutableState<Boolean>, context: Context) {
    Text(L10n.t("referral_my_code"), color = textGray, style = MaterialTheme.typography.labelMedium)
    Spacer(Modifier.height(8.dp))
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(referralCode, color = gold, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
        // Passes the raw referral code, not the link, so this button puts the code itself on the
        // clipboard and sets this card's copied flag.
        IconButton(onClick = CopyReferralLinkAction(context, referralCode, showLinkCopied)) {
            // Reading showLinkCopied.value here makes the icon recompose into a check after the
            // action sets the flag.
            Icon(if (showLinkCopied.value) Icons.Filled.Check else Icons.Filled.ContentCopy, L10n.t("copy"), tint = gold)
        }
    }
}

/** My referral link with copy and share buttons. */
@Composable
internal fun ReferralLinkCardContent(context: Context, promoLink: String, showLinkCopied: MutableState<Boolean>) {
    Text(L10n.t("referral_my_link"), color = textGray, style = MaterialTheme.typography.labelMedium)
    Spacer(Modifier.height(8.dp))
    Text(promoLink, color = textWhite, style = MaterialTheme.typography.bodySmall)
    Spacer(Modifier.height(12.dp))
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        GoldButton(
            text = L10n.t("copy"),
            onClick = CopyReferralLinkAction(context, promoLink, showLinkCopied),
            modifier = Modifier.weight(1f),
            leadingIcon = if (showLinkCopied.value) Icons.Filled.Check else Icons.Filled.ContentCopy,
        )
        // Sharing leaves the copied flag alone; only the copy button changes its icon.
        GoldOutlinedButton(text = L10n.t("common_share"), onClick = ShareReferralLinkAction(context, promoLink), modifier = Modifier.weight(1f))
    }
}

/**
 * Shows a decorative icon with a null content description, so accessibility services skip it,
 * above a localized no-data label.
 */
@Composable
internal fun ReferralsEmptyState() {
    Column(Modifier.fillMaxWidth().padding(vertical = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Filled.PersonAdd, null, tint = textGray, modifier = Modifier.size(40.dp))
        Spacer(Modifier.height(8.dp))
        Text(L10n.t("no_data"), color = textGray, style = MaterialTheme.typography.labelLarge)
    }
}

internal fun copyReferralLink(context: Context, promoLink: String, showLinkCopied: MutableState<Boolean>) {
    // Looks up the platform clipboard through the given context; the cast assumes the service
    // returned is a ClipboardManager.
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // The clip's label is the localized link caption, and its text is whatever value the caller
    // passed, either the code or the link.
    clipboard.setPrimaryClip(ClipData.newPlainText(L10n.t("referral_my_link"), promoLink))
    // The flag is set before the toast so the caller's icon switches to a check on the next
    // recomposition; this function only ever sets it to true.
    showLinkCopied.value = true
    Toast.makeText(context, L10n.t("referral_link_copied"), Toast.LENGTH_SHORT).show()
}

internal fun shareReferralLink(context: Context, promoLink: String) {
    // Builds a plain-text send intent that carries the link as its body text and the localized
    // caption as its title.
    val shareIntent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_TITLE, L10n.t("referral_my_link"))
        putExtra(Intent.EXTRA_TEXT, promoLink)
    }
    // Wrapping the intent in a chooser makes the system show an app picker, titled with the
    // localized share label, each time rather than using a default app.
    context.startActivity(Intent.createChooser(shareIntent, L10n.t("common_share")))
}
